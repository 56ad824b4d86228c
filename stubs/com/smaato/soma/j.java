// Stand-in for the Smaato SDK's banner view: no network; c() requests a banner, which succeeds
// when the publisher and adspace ids are positive. Listeners hear the result on the main looper.
package com.smaato.soma;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class j extends FrameLayout implements c_2 {

    private final AdSettings adSettings = new AdSettings();
    private final List<d_2> listeners = new ArrayList<d_2>();

    public j(Context context) {
        super(context);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    /** Adds a listener for banner results. */
    public void a(d_2 listener) {
        listeners.add(listener);
    }

    /** The stand-in does not reload by itself. */
    public void setAutoReloadEnabled(boolean enabled) {
    }

    /** The stand-in does not reload by itself; the frequency is ignored. */
    public void setAutoReloadFrequency(int seconds) {
    }

    /** Requests a banner. */
    public void c() {
        final t result = new t(adSettings.hasValidIds() ? p.NO_ERROR : p.INVALID_IDS);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (d_2 listener : new ArrayList<d_2>(listeners)) {
                    listener.a(j.this, result);
                }
            }
        });
    }
}
