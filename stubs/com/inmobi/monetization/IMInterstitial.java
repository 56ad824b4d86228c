// Stand-in for the InMobi SDK's interstitial: no network; it becomes READY when its app id is
// letters and digits (not empty), and a shown one is dismissed right away. Listener calls come on
// the main looper.
package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IMInterstitial {

    public enum State {
        INIT, LOADING, READY, ACTIVE
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String appId;
    private IMInterstitialListener listener;
    private State state = State.INIT;

    public IMInterstitial(Context context, String appId) {
        this.appId = appId;
    }

    static boolean isAppId(String appId) {
        return appId != null && appId.matches("[A-Za-z0-9]+");
    }

    public void setIMInterstitialListener(IMInterstitialListener listener) {
        this.listener = listener;
    }

    public State getState() {
        return state;
    }

    public void loadInterstitial() {
        state = State.LOADING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean filled = isAppId(appId);
                state = filled ? State.READY : State.INIT;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onInterstitialLoaded(IMInterstitial.this);
                } else {
                    listener.onInterstitialFailed(IMInterstitial.this,
                            IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    /** Shows a READY ad: the screen opens, then is dismissed, each on its own looper turn. */
    public void show() {
        if (state != State.READY) {
            return;
        }
        state = State.ACTIVE;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onShowInterstitialScreen(IMInterstitial.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        state = State.INIT;
                        if (listener != null) {
                            listener.onDismissInterstitialScreen(IMInterstitial.this);
                        }
                    }
                });
            }
        });
    }
}
