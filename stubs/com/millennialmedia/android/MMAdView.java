// Stand-in for the Millennial Media SDK's banner view: no network; a request succeeds when the
// apid is a positive number. The listener is read, and called, on the main looper.
package com.millennialmedia.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MMAdView extends FrameLayout implements MMAd {

    private String apid;
    private RequestListener listener;

    public MMAdView(Context context) {
        super(context);
    }

    @Override
    public String getApid() {
        return apid;
    }

    public void setApid(String apid) {
        this.apid = apid;
    }

    /** Width in dp, kept as the view's minimum width. */
    public void setWidth(int width) {
        setMinimumWidth(dpToPx(width));
    }

    /** Height in dp, kept as the view's minimum height. */
    public void setHeight(int height) {
        setMinimumHeight(dpToPx(height));
    }

    public void setListener(RequestListener listener) {
        this.listener = listener;
    }

    public void getAd() {
        final MMException error = MMSDK.checkApid(apid);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (error == null) {
                    listener.requestCompleted(MMAdView.this);
                } else {
                    listener.requestFailed(MMAdView.this, error);
                }
            }
        });
    }

    private int dpToPx(int dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
