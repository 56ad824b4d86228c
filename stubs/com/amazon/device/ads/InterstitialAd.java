// Stand-in for the Amazon Mobile Ads SDK's interstitial: no network; it loads when a usable app
// key is registered, and showAd() dismisses it right away. Listener calls come on the main looper.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DefaultAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setListener(DefaultAdListener listener) {
        this.listener = listener;
    }

    public boolean loadAd() {
        final boolean filled = AdRegistration.hasAppKey();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loaded = filled;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onAdLoaded(InterstitialAd.this,
                            new AdProperties(AdProperties.AdType.INTERSTITIAL));
                } else {
                    listener.onAdFailedToLoad(InterstitialAd.this, new AdError(
                            AdError.ErrorCode.REQUEST_ERROR, "no usable app key registered"));
                }
            }
        });
        return true;
    }

    /** Shows a loaded ad once; the user is taken to have dismissed it at once. */
    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }
}
