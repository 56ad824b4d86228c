/*
 * Wraps the Amazon ads SDK as a singleton that tracks its interstitial through an integer state.
 * loadInterstitial marks it loading, and the listener moves it to loaded or error.
 * showInterstitial shows only a loaded ad and retries after an error. configure registers appId as
 * the app key before the interstitial is built. Banners are AdLayout views inside a
 * BannerContainer, and refreshBanner asks that view for a new ad.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.amazon.device.ads.Ad;
import com.amazon.device.ads.AdError;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdProperties;
import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DefaultAdListener;
import com.amazon.device.ads.InterstitialAd;
import com.ads.adapter.AdAdapter;

import java.lang.ref.WeakReference;
import java.util.Vector;

public class AmazonAdapter extends AbstractAdAdapter implements AdAdapter {

	boolean enabled = true;

	private static AmazonAdapter instance;

	AmazonRefreshHandler refreshHandler;

	InterstitialAd interstitial;

	/**
	 * interstitialState holds the current interstitial state, idle (0) at first; the other three
	 * fields are the values it takes.
	 */
	int interstitialState = 0;
	int stateLoading = 1;
	int stateLoaded = 2;
	int stateError = 3;

	private AmazonAdapter() {

	}

	public static AmazonAdapter getInstance() {
		if (instance == null)
			instance = new AmazonAdapter();
		return instance;
	}

	@Override
	public void init(Activity activity, String appId, String appSignature, String interstitialId,
			String extra) {
		setup(activity, appId, appSignature, interstitialId, extra);
		// The handler is created after setup returns, so it does not exist during configure or the
		// first loadInterstitial.
		refreshHandler = new AmazonRefreshHandler();
	}

	@Override
	protected void configure() {
		AdRegistration.setAppKey(appId);
		interstitial = new InterstitialAd(activity);
		interstitial.setListener(new AmazonAdListener());
	}

	@Override
	public BannerContainer createBanner(Activity activity) {
		BannerContainer layout = new BannerContainer(activity, this);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(params);
		AdLayout adLayout = new AdLayout(activity);
		adLayout.loadAd();
		layout.setNativeBannerView(adLayout);

		return layout;
	}

	@Override
	public boolean showInterstitial() {
		// Shows only after onAdLoaded set stateLoaded; showing leaves that state until a dismissal
		// triggers a new load, and a call after a failed load triggers one.
		if (interstitial != null && interstitialState == stateLoaded) {
			interstitial.showAd();
			return true;
		}
		if (interstitialState == stateError) {
			loadInterstitial();
		}
		return false;
	}

	@Override
	protected void loadInterstitial() {
		if (interstitial != null) {
			interstitial.loadAd();
			// Setting stateLoading is what lets onAdFailedToLoad record an error, because a
			// failure in any other state is ignored.
			interstitialState = stateLoading;
		}
	}

	class AmazonAdListener extends DefaultAdListener {
		@Override
		public void onAdLoaded(Ad ad, AdProperties adProperties) {
			Log.i("AMZON AD SDK", adProperties.getAdType().toString() + " ad loaded successfully.");
			interstitialState = stateLoaded;
		}

		@Override
		public void onAdFailedToLoad(Ad ad, AdError error) {
			Log.w("AMZON AD SDK", "Ad failed to load. Code: " + error.getCode() + ", Message: "
					+ error.getMessage());
			// Only a failure during a load changes the state, for example loading (1) becomes
			// error (3). A failure report while idle (0) or loaded (2) leaves the state as it is.
			if (interstitialState == stateLoading) {
				interstitialState = stateError;
			}
		}

		@Override
		public void onAdDismissed(Ad ad) {
			Log.i("AMZON AD SDK", "Ad has been dismissed by the user.");

			// Reloading on dismissal puts the state back to loading, so the next ad can arrive
			// before the next show.
			loadInterstitial();
		}

	}

	/**
	 * Keeps weak references to banner layouts. On a REFRESH message it asks the AdLayout in each
	 * live layout for a new ad and posts REFRESH again with a delay.
	 */
	class AmazonRefreshHandler extends Handler {

		public static final int REFRESH = 4;

		/**
		 * Weak references let a layout be garbage collected after it leaves the UI. A cleared
		 * reference is skipped.
		 */
		private Vector<WeakReference<LinearLayout>> banners = new Vector<WeakReference<LinearLayout>>();

		public AmazonRefreshHandler() {

		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				for (int i = 0; i < banners.size(); i++) {
					WeakReference<LinearLayout> reference = banners.get(i);
					if (reference != null) {
						LinearLayout layout = reference.get();
						if (layout != null) {
							// Relies on the AdLayout being child 0, which is where
							// setNativeBannerView places it after clearing the layout.
							AdLayout adLayout = (AdLayout) layout.getChildAt(0);
							adLayout.loadAd();
						}
					}
					// The delay is in milliseconds: the default refreshInterval of 20 gives 20000
					// ms.
					sendEmptyMessageDelayed(REFRESH, refreshInterval * 1000);
				}
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void refreshBanner(BannerContainer container) {
		// The cast holds because createBanner stores an AdLayout as the native view. showFallback
		// does not change that field, so it still returns the AdLayout even while a fallback is
		// displayed.
		AdLayout adLayout = (AdLayout) container.getNativeBannerView();
		adLayout.loadAd();
		Log.e("AMAZON", "Refreshed successful");
	}
}
