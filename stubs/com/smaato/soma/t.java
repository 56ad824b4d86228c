// Stand-in for the Smaato SDK's receive result: i() is its error code.
package com.smaato.soma;

public class t {

    private final p errorCode;

    t(p errorCode) {
        this.errorCode = errorCode;
    }

    public p i() {
        return errorCode;
    }
}
