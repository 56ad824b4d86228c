/*
 * Wraps the Google Mobile Ads SDK as a lazily created singleton. init stores the ids, and
 * configure builds one interstitial whose listener requests a new ad each time the shown one
 * closes, so a loaded ad is normally waiting for showInterstitial. Banners are separate AdViews
 * wrapped in a BannerContainer.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ads.adapter.AdAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobAdapter extends AbstractAdAdapter implements AdAdapter {

	private static AdMobAdapter instance;

	InterstitialAd interstitial;

	private AdMobAdapter() {

	}

	/**
	 * Creates the instance on the first call and returns the same object afterwards, so the ids
	 * stored by init are shared by every caller.
	 */
	public static AdMobAdapter getInstance() {
		if (instance == null)
			instance = new AdMobAdapter();
		return instance;
	}

	@Override
	public void init(Activity activity, String appId, String appSignature, String interstitialId,
			String extra) {
		setup(activity, appId, appSignature, interstitialId, extra);
	}

	@Override
	protected void configure() {
		interstitial = new InterstitialAd(activity);
		interstitial.setAdUnitId(interstitialId);
		interstitial.setAdListener(new AdListener() {

			@Override
			public void onAdClosed() {
				super.onAdClosed();
				Log.e("ADMOB ADAPTOR", "Ad onAdClosed");
				// Reloading on close keeps the next interstitial ready for the following
				// showInterstitial call.
				loadInterstitial();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				Log.e("ADMOB ADAPTOR", "Ad Loaded");
			}

			@Override
			public void onAdFailedToLoad(int arg0) {
				super.onAdFailedToLoad(arg0);
				Log.e("ADMOB ADAPTOR", "ERROR" + arg0);
			}

		});
	}

	@Override
	public BannerContainer createBanner(Activity activity) {
		AdView adView = new AdView(activity);
		adView.setAdSize(AdSize.BANNER);
		// The banner takes appId as its ad unit.
		adView.setAdUnitId(appId);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		BannerContainer container = container = new BannerContainer(activity, this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		container.setNativeBannerView(adView);

		return container;
	}

	@Override
	public boolean showInterstitial() {
		// Returns false at once when no ad has loaded yet, so the caller can skip or try another
		// network.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
			return true;
		}
		return false;
	}

	@Override
	protected void loadInterstitial() {
		// Guards against a call made before configure has created the interstitial.
		if (interstitial != null) {
			AdRequest adRequest = new AdRequest.Builder().build();
			interstitial.loadAd(adRequest);

			Log.e("ADMOB ADAPTOR", "load request");
		}
	}

	/**
	 * Left empty, so a BannerContainer refresh tick issues no new request for AdMob banners.
	 */
	@Override
	public void refreshBanner(BannerContainer container) {

	}
}
