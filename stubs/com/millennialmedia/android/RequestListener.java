// Stand-in for the Millennial Media SDK's request listener, shared by banners and interstitials.
package com.millennialmedia.android;

public interface RequestListener {

    void MMAdRequestIsCaching(MMAd ad);

    void requestCompleted(MMAd ad);

    void requestFailed(MMAd ad, MMException error);

    void MMAdOverlayLaunched(MMAd ad);

    void MMAdOverlayClosed(MMAd ad);

    void onSingleTap(MMAd ad);
}
