// Stand-in for the Smaato SDK's unchecked exception wrapping a failure inside the SDK.
package com.smaato.soma.exceptions;

public class SomaRuntimeException extends RuntimeException {

    public SomaRuntimeException(Throwable cause) {
        super(cause);
    }
}
