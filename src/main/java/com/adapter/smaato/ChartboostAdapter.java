/*
 * Adapts the Chartboost SDK, whose session starts in startSession rather than in init. configure
 * and loadInterstitial are empty, so init only stores the ids. startSession later obtains the
 * shared Chartboost object using the stored appId and appSignature and caches a first
 * interstitial. The delegate allows interstitial requests and display, declines the more-apps
 * features, and caches a new interstitial after each dismissal. No banner is offered.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.util.Log;

import com.ads.adapter.AdAdapter;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

public class ChartboostAdapter extends AbstractAdAdapter implements AdAdapter {

	private static ChartboostAdapter instance;
	String logTag = "CHARTBOOST";

	Chartboost chartboost;

	private ChartboostAdapter() {

	}

	public static ChartboostAdapter getInstance() {
		if (instance == null)
			instance = new ChartboostAdapter();
		return instance;
	}

	@Override
	public void init(Activity activity, String appId, String appSignature, String interstitialId,
			String extra) {
		setup(activity, appId, appSignature, interstitialId, extra);
	}

	@Override
	protected void configure() {

	}

	@Override
	public BannerContainer createBanner(Activity activity) {
		// Returns null, so callers must handle a missing banner from this adapter.
		return null;
	}

	@Override
	public boolean showInterstitial() {
		// chartboost is only set in startSession, so that method must have run before this call.
		chartboost.showInterstitial();

		return false;
	}

	@Override
	protected void loadInterstitial() {

	}

	/**
	 * The body runs once, because the null check turns later calls into no-ops and the activity
	 * from the first call stays in use. init must come first, since appId and appSignature are
	 * read from the fields that setup filled.
	 */
	public void startSession(Activity activity) {
		if (chartboost == null) {
			this.activity = activity;
			chartboost = Chartboost.sharedChartboost();
			chartboost.onStart(activity);
			chartboost.onCreate(activity, appId, appSignature, delegate);
			chartboost.startSession();

			chartboost.cacheInterstitial();
		}
	}

	/**
	 * Answers the SDK's permission queries and logs its events. Only the three interstitial
	 * questions return true; the more-apps questions return false.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override
		public boolean shouldRequestInterstitial(String location) {
			Log.i(logTag, "shouldRequestInterstitial " + location + "'?");
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Log.i(logTag, "shouldDisplayInterstitial " + location + "'?");
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			Log.i(logTag, "shouldRequestInterstitialsInFirstSession REQUEST");
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			Log.i(logTag, "shouldRequestMoreApps REQUEST");
			return false;
		}

		@Override
		public boolean shouldDisplayMoreApps() {
			Log.i(logTag, "shouldDisplayMoreApps REQUEST");
			return false;
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			Log.i(logTag, "shouldDisplayLoadingViewForMoreApps REQUEST");
			return false;
		}

		@Override
		public void didShowMoreApps() {
			Log.i(logTag, "didShowMoreApps REQUEST");
		}

		@Override
		public void didShowInterstitial(String location) {
			Log.i(logTag, "didShowInterstitial '" + location + "' REQUEST");
		}

		@Override
		public void didFailToLoadUrl(String location) {
			Log.i(logTag, "didFailToLoadUrl '" + location + "' REQUEST");
		}

		@Override
		public void didFailToLoadMoreApps() {
			Log.i(logTag, "didFailToLoadMoreApps REQUEST");
		}

		@Override
		public void didFailToLoadInterstitial(String location) {
			Log.i(logTag, "didFailToLoadInterstitial '" + location + "' REQUEST");
		}

		@Override
		public void didDismissMoreApps() {
			Log.i(logTag, "didDismissMoreApps REQUEST");
		}

		@Override
		public void didDismissInterstitial(String location) {
			// Cache the next interstitial once this one is dismissed.
			chartboost.cacheInterstitial();

			Log.i(logTag, "didDismissInterstitial '" + location + "' REQUEST");
		}

		@Override
		public void didCloseMoreApps() {
			Log.i(logTag, "didCloseMoreApps REQUEST");
		}

		@Override
		public void didCloseInterstitial(String location) {
			Log.i(logTag, "didCloseInterstitial '" + location + "' REQUEST");
		}

		@Override
		public void didClickMoreApps() {
			Log.i(logTag, "didClickMoreApps REQUEST");
		}

		@Override
		public void didClickInterstitial(String location) {
			Log.i(logTag, "didClickInterstitial '" + location + "' REQUEST");
		}

		@Override
		public void didCacheMoreApps() {
			Log.i(logTag, "didCacheMoreApps REQUEST");
		}

		@Override
		public void didCacheInterstitial(String location) {
			Log.i(logTag, "didCacheInterstitial '" + location + "' CACHED");
		}
	};

	/**
	 * Empty, and createBanner returns null, so there is no Chartboost banner for refresh to reach.
	 */
	@Override
	public void refreshBanner(BannerContainer container) {

	}
}
