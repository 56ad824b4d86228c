// Stand-in for the Millennial Media SDK's static helpers: the default view id for ad views, and
// the apid check that the stand-in banner and interstitial share.
package com.millennialmedia.android;

import android.view.View;

public final class MMSDK {

    private static final int DEFAULT_AD_ID = View.generateViewId();

    private MMSDK() {
    }

    public static int getDefaultAdId() {
        return DEFAULT_AD_ID;
    }

    /** Null when the apid is a positive number, otherwise the error a request fails with. */
    static MMException checkApid(String apid) {
        if (apid != null && apid.matches("[0-9]+") && !apid.matches("0+")) {
            return null;
        }
        return new MMException(MMException.INVALID_APID, "apid is not a positive number: " + apid);
    }
}
