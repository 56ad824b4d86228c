// Stand-in for the Millennial Media SDK's request error: a numeric code and a message.
package com.millennialmedia.android;

public class MMException extends Exception {

    /** This stand-in's code for an apid that is not a positive number. */
    static final int INVALID_APID = 1;

    private final int code;

    MMException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
