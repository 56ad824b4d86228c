// Stand-in for the Millennial Media SDK's interstitial: no network; it caches when the apid is a
// positive number, and a displayed one is closed right away. Listener calls come on the main
// looper.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MMInterstitial implements MMAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apid;
    private RequestListener listener;
    private boolean available;

    public MMInterstitial(Context context) {
    }

    @Override
    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void fetch() {
        final MMException error = MMSDK.checkApid(apid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                available = error == null;
                if (listener == null) {
                    return;
                }
                listener.MMAdRequestIsCaching(MMInterstitial.this);
                if (error == null) {
                    listener.requestCompleted(MMInterstitial.this);
                } else {
                    listener.requestFailed(MMInterstitial.this, error);
                }
            }
        });
    }

    public boolean isAdAvailable() {
        return available;
    }

    /** Displays a cached ad once: the overlay launches, then closes on the next looper turn. */
    public boolean display() {
        if (!available) {
            return false;
        }
        available = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.MMAdOverlayLaunched(MMInterstitial.this);
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.MMAdOverlayClosed(MMInterstitial.this);
                        }
                    }
                });
            }
        });
        return true;
    }
}
