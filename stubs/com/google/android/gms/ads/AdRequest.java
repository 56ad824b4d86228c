// Stand-in for the Google Mobile Ads SDK's ad request: carries nothing; it also holds the ad unit
// id check that the stand-in banner and interstitial share.
package com.google.android.gms.ads;

import java.util.regex.Pattern;

public final class AdRequest {

    /** Error code given to listeners when the request cannot be made from its input. */
    static final int ERROR_INVALID_REQUEST = 1;

    private static final Pattern AD_UNIT_ID = Pattern.compile("ca-app-pub-\\d+/\\d+");

    private AdRequest() {
    }

    /** True when the id has the shape of an ad unit id: ca-app-pub-DIGITS/DIGITS. */
    static boolean isAdUnitId(String adUnitId) {
        return adUnitId != null && AD_UNIT_ID.matcher(adUnitId).matches();
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
