// Stand-in for the InMobi SDK's request error codes: the one this stand-in reports.
package com.inmobi.monetization;

public enum IMErrorCode {
    INVALID_REQUEST
}
