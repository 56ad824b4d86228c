// Stand-in for the InMobi SDK's entry point: nothing to set up, since each stand-in banner and
// interstitial checks the id it is built with.
package com.inmobi.commons;

import android.content.Context;

public final class InMobi {

    private InMobi() {
    }

    public static void initialize(Context context, String appId) {
    }
}
