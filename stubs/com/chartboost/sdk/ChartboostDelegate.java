// Stand-in for the Chartboost SDK's delegate: the questions and notices the SDK sends the app.
// The stand-in Chartboost calls the interstitial ones; More Apps is never requested.
package com.chartboost.sdk;

public interface ChartboostDelegate {

    boolean shouldRequestInterstitial(String location);

    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitialsInFirstSession();

    boolean shouldRequestMoreApps();

    boolean shouldDisplayMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();

    void didShowMoreApps();

    void didShowInterstitial(String location);

    void didFailToLoadUrl(String location);

    void didFailToLoadMoreApps();

    void didFailToLoadInterstitial(String location);

    void didDismissMoreApps();

    void didDismissInterstitial(String location);

    void didCloseMoreApps();

    void didCloseInterstitial(String location);

    void didClickMoreApps();

    void didClickInterstitial(String location);

    void didCacheMoreApps();

    void didCacheInterstitial(String location);
}
