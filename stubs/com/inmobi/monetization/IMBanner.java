// Stand-in for the InMobi SDK's banner view: no network; a request succeeds when the banner's app
// id is letters and digits (not empty). Listener calls come on the main looper.
package com.inmobi.monetization;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class IMBanner extends FrameLayout {

    private final String appId;
    private IMBannerListener listener;

    public IMBanner(Context context, String appId, int adSize) {
        super(context);
        this.appId = appId;
    }

    public void setIMBannerListener(IMBannerListener listener) {
        this.listener = listener;
    }

    public void loadBanner() {
        final boolean filled = IMInterstitial.isAppId(appId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (filled) {
                    listener.onBannerRequestSucceeded(IMBanner.this);
                } else {
                    listener.onBannerRequestFailed(IMBanner.this, IMErrorCode.INVALID_REQUEST);
                }
            }
        });
    }

    /** The stand-in does not reload by itself; the interval is ignored. */
    public void setRefreshInterval(int seconds) {
    }
}
