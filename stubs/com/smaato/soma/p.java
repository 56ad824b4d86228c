// Stand-in for the Smaato SDK's request error code.
package com.smaato.soma;

public enum p {
    NO_ERROR,
    /** The publisher id or the adspace id is not a positive number. */
    INVALID_IDS
}
