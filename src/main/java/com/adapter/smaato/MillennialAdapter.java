/*
 * Adapts the Millennial Media SDK. The adapter itself is the interstitial's RequestListener and
 * fetches a new interstitial whenever an overlay closes. Each banner gets its own
 * MillennialBannerRequestListener bound to its container, and a failed banner request makes that
 * container show the fallback adapter's banner. Each RefreshHandler tick calls refreshBanner,
 * which requests a new ad for the native view.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ads.adapter.AdAdapter;
import com.millennialmedia.android.MMAd;
import com.millennialmedia.android.MMAdView;
import com.millennialmedia.android.MMException;
import com.millennialmedia.android.MMInterstitial;
import com.millennialmedia.android.MMSDK;
import com.millennialmedia.android.RequestListener;

public class MillennialAdapter extends AbstractAdAdapter implements AdAdapter, RequestListener {

	private static MillennialAdapter instance;

	private MMInterstitial interstitial;

	RefreshHandler refreshHandler = new RefreshHandler();

	private MillennialAdapter() {

	}

	public static MillennialAdapter getInstance() {
		if (instance == null)
			instance = new MillennialAdapter();
		return instance;
	}

	@Override
	public void init(Activity activity, String appId, String appSignature, String interstitialId,
			String extra) {
		setup(activity, appId, appSignature, interstitialId, extra);
	}

	@Override
	protected void configure() {
		interstitial = new MMInterstitial(activity);
		interstitial.setApid(interstitialId);
		interstitial.setListener(this);
	}

	@Override
	protected void loadInterstitial() {
		// Requires configure to have created the interstitial; setup orders the two calls so that
		// it has.
		interstitial.fetch();
	}

	@Override
	public BannerContainer createBanner(Activity activity) {
		MMAdView adView = new MMAdView(activity);
		// The banner takes appId as its apid.
		adView.setApid(appId);
		adView.setWidth(320);
		adView.setHeight(50);

		BannerContainer container = container = new BannerContainer(activity, this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		container.setNativeBannerView(adView);

		// The first request is made after the view is placed in the container. The listener
		// attached next holds the container, so a failed request can switch it to the fallback.
		adView.getAd();
		adView.setId(MMSDK.getDefaultAdId());
		adView.setListener(new MillennialBannerRequestListener(container));

		return container;
	}

	@Override
	public boolean showInterstitial() {
		// The result of display is returned as is, so an available ad can still yield false.
		if (interstitial != null && interstitial.isAdAvailable())
			return interstitial.display();

		return false;
	}

	@Override
	public void MMAdOverlayLaunched(MMAd arg0) {
		Log.i("MMSDK", "Millennial Media Ad (" + arg0.getApid() + ") Overlay Launched");
	}

	@Override
	public void MMAdRequestIsCaching(MMAd arg0) {
		Log.i("MMSDK", "Millennial Media Ad (" + arg0.getApid() + ") caching started");
	}

	@Override
	public void requestCompleted(MMAd arg0) {
		Log.i("MMSDK", "Millennial Media Ad (" + arg0.getApid() + ") caching completed successfully.");
	}

	@Override
	public void requestFailed(MMAd arg0, MMException arg1) {
		Log.i("MMSDK",
				String.format("Millennial Media Ad (" + arg0.getApid()
						+ ") fetch request failed with error: %d %s.", arg1.getCode(),
						arg1.getMessage()));
	}

	@Override
	public void MMAdOverlayClosed(MMAd arg0) {
		Log.i("MMSDK", "Millennial Media Ad (" + arg0.getApid() + ") Overlay closed");

		// Fetching on close keeps the next interstitial cached for showInterstitial.
		loadInterstitial();
	}

	@Override
	public void onSingleTap(MMAd arg0) {
		Log.i("MMSDK", "Millennial Media Ad (" + arg0.getApid() + ") single tap");
	}

	@Override
	public void refreshBanner(BannerContainer container) {
		// The cast holds because createBanner stores an MMAdView as the native view. refresh has
		// already restored it as the visible child if a fallback was showing.
		MMAdView adView = (MMAdView) container.getNativeBannerView();
		adView.getAd();
		Log.e("MMEDIA", "Refreshed successful");
	}

	/**
	 * Ties one banner's request results to its container. Only failures lead to any action.
	 */
	class MillennialBannerRequestListener implements RequestListener {

		BannerContainer container;

		public MillennialBannerRequestListener(BannerContainer layout) {
			this.container = layout;
		}

		@Override
		public void MMAdOverlayClosed(MMAd arg0) {

		}

		@Override
		public void MMAdOverlayLaunched(MMAd arg0) {

		}

		@Override
		public void MMAdRequestIsCaching(MMAd arg0) {

		}

		@Override
		public void onSingleTap(MMAd arg0) {

		}

		@Override
		public void requestCompleted(MMAd arg0) {
		}

		@Override
		public void requestFailed(MMAd arg0, MMException arg1) {
			// 14: request not filled
			if (arg1.getCode() == 14) {
				Log.e("MMSDK", "RequestNotFilled");
			}

			Log.e("MMSDK",
					String.format("Millennial Media Ad (" + arg0.getApid()
							+ ") fetch request failed with error: %d %s.", arg1.getCode(),
							arg1.getMessage()));

			// Switches to the fallback banner for every failure code, not just 14. If the
			// container is resumed, the next RefreshHandler tick restores the native view and
			// requests again.
			container.showFallback();
		}

	}
}
