// Stand-in for the Google Mobile Ads SDK's banner view: no network; a request succeeds when a size
// and a well-formed ad unit id are set, and the banner then holds one empty creative view.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** On the main looper: the creative view is shown on success, removed on failure. */
    public void loadAd(AdRequest request) {
        final boolean filled = request != null && adSize != null
                && AdRequest.isAdUnitId(adUnitId);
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
    }
}
