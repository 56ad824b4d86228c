// Stand-in for the Smaato SDK's interstitial: no network; c() loads, and is ready when the
// publisher and adspace ids are positive; a() shows a ready one, which then closes. Listener calls
// come on the main looper.
package com.smaato.soma.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smaato.soma.AdSettings;

public class b {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final AdSettings adSettings = new AdSettings();
    private c listener;
    private boolean ready;

    public b(Context context) {
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** Loads an interstitial. */
    public void c() {
        final boolean filled = adSettings.hasValidIds();
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready = filled;
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.b();
                } else {
                    listener.a();
                }
            }
        });
    }

    /** True when a loaded interstitial is ready to show. */
    public boolean d() {
        return ready;
    }

    /** Shows the ready interstitial: it will show, then will close on the next looper turn. */
    public void a() {
        if (!ready) {
            return;
        }
        ready = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.e();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.c();
                        }
                    }
                });
            }
        });
    }
}
