// Stand-in for the Smaato SDK's checked exception for a request that cannot be made.
package com.smaato.soma.exceptions;

public class SomaRequestException extends Exception {

    public SomaRequestException(String message) {
        super(message);
    }

    public SomaRequestException(Throwable cause) {
        super(cause);
    }
}
