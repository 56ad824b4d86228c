/*
 * Adapts the BCAD SDK for banners only. init stores the ids, configure and loadInterstitial do
 * nothing, and showInterstitial always returns false. Each banner is a 320x50 image BCADAdView
 * whose partnerID is appId. Every request is built with autorefresh 0: the first one in
 * createBanner and each one refreshBanner sends on a RefreshHandler tick.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import torvozo.android.sdk.BCADAdSize;
import torvozo.android.sdk.BCADAdType;
import torvozo.android.sdk.BCADAdView;
import torvozo.android.sdk.BCADAdViewListener;
import torvozo.android.sdk.BCADRequest;
import com.ads.adapter.AdAdapter;

public class TorvoZoAdapter extends AbstractAdAdapter implements AdAdapter {

	private static TorvoZoAdapter instance;

	private TorvoZoAdapter() {

	}

	public static TorvoZoAdapter getInstance() {
		if (instance == null)
			instance = new TorvoZoAdapter();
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
		BannerContainer container = null;

		// Built on the application context rather than the activity; the container itself uses the
		// activity.
		BCADAdView bannerView = new BCADAdView(activity.getApplicationContext(),
				BCADAdType.BCAD_TYPE_IMAGE, BCADAdSize.BCAD_SIZE_320x50);
		bannerView.partnerID = appId;

		container = new BannerContainer(activity, this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		container.setNativeBannerView(bannerView);

		BCADRequest req = new BCADRequest();
		req.autorefresh = 0;
		bannerView.loadRequest(req);

		TorvoZoAdListener listener = new TorvoZoAdListener();
		// The listener only logs load and leave events, and nothing in it triggers showFallback.
		bannerView.setListener(listener);

		return container;
	}

	@Override
	protected void loadInterstitial() {

	}

	@Override
	public boolean showInterstitial() {

		return false;
	}

	class TorvoZoAdListener implements BCADAdViewListener {

		@Override
		public void BCADAdViewDidLoadAd() {
			Log.e("BCAD", "BCADAdViewDidLoadAd");
		}

		@Override
		public void BCADAdViewWillLeaveApplication() {
			Log.e("BCAD", "BCADAdViewWillLeaveApplication");
		}

		@Override
		public void BCADAdViewWillLoadAd() {
			Log.e("BCAD", "BCADAdViewWillLoadAd");
		}

	}

	@Override
	public void refreshBanner(BannerContainer container) {
		// A fresh request is built on each refresh, with the same autorefresh value as the first
		// load.
		BCADRequest req = new BCADRequest();
		req.autorefresh = 0;
		((BCADAdView) container.getNativeBannerView()).loadRequest(req);
		Log.e("TORVOZO", "Refreshed successful");
	}

}
