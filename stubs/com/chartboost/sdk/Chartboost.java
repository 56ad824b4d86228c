// Stand-in for the Chartboost SDK's shared instance: no network; an interstitial caches once a
// session is started with an app id and signature made of letters and digits, and a shown one is
// closed right away. Delegate calls come on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class Chartboost {

    private static final String LOCATION = "Default";

    private static Chartboost shared;

    private String appId;
    private String appSignature;
    private ChartboostDelegate delegate;
    private boolean sessionStarted;
    private boolean cached;

    private Chartboost() {
    }

    public static synchronized Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /** Nothing to start: the stand-in has no views or timers. */
    public void onStart(Activity activity) {
    }

    public void onCreate(Activity activity, String appId, String appSignature,
            ChartboostDelegate delegate) {
        this.appId = appId;
        this.appSignature = appSignature;
        this.delegate = delegate;
        sessionStarted = false;
        cached = false;
    }

    public void startSession() {
        sessionStarted = true;
    }

    public void cacheInterstitial() {
        final boolean filled = sessionStarted && isKey(appId) && isKey(appSignature);
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null || !delegate.shouldRequestInterstitial(LOCATION)
                        || !delegate.shouldRequestInterstitialsInFirstSession()) {
                    return;
                }
                cached = filled;
                if (filled) {
                    delegate.didCacheInterstitial(LOCATION);
                } else {
                    delegate.didFailToLoadInterstitial(LOCATION);
                }
            }
        });
    }

    /** Shows the cached interstitial, then dismisses and closes it; fails when none is cached. */
    public void showInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate == null) {
                    return;
                }
                if (!cached) {
                    delegate.didFailToLoadInterstitial(LOCATION);
                    return;
                }
                if (!delegate.shouldDisplayInterstitial(LOCATION)) {
                    return;
                }
                cached = false;
                delegate.didShowInterstitial(LOCATION);
                post(new Runnable() {
                    @Override
                    public void run() {
                        delegate.didDismissInterstitial(LOCATION);
                        delegate.didCloseInterstitial(LOCATION);
                    }
                });
            }
        });
    }

    private static boolean isKey(String value) {
        return value != null && value.matches("[A-Za-z0-9]+");
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
