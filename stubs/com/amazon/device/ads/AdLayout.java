// Stand-in for the Amazon Mobile Ads SDK's banner view: no network; a request succeeds when a
// usable app key is registered, and the banner then holds one empty creative view.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdLayout extends FrameLayout implements Ad {

    public AdLayout(Context context) {
        super(context);
    }

    /** On the main looper: the creative view is shown on success, removed on failure. */
    public boolean loadAd() {
        final boolean filled = AdRegistration.hasAppKey();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                if (filled) {
                    addView(new View(getContext()), new LayoutParams(LayoutParams.MATCH_PARENT,
                            LayoutParams.MATCH_PARENT));
                }
            }
        });
        return true;
    }
}
