/*
 * Adapts the InMobi SDK. configure initializes the SDK and builds an interstitial from
 * interstitialId. createBanner builds a 320x50 dp banner from appId. Both listeners forward their
 * events as numbered messages to one Handler, which logs request success and failure. After each
 * dismissed interstitial the listener requests a new one, so showInterstitial finds a READY ad
 * whenever the last load succeeded.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.ads.adapter.AdAdapter;
import com.inmobi.commons.InMobi;
import com.inmobi.monetization.IMBanner;
import com.inmobi.monetization.IMBannerListener;
import com.inmobi.monetization.IMErrorCode;
import com.inmobi.monetization.IMInterstitial;
import com.inmobi.monetization.IMInterstitialListener;

import java.util.Map;

public class InMobiAdapter extends AbstractAdAdapter implements AdAdapter {

	private static InMobiAdapter instance;

	private IMInterstitial interstitial;
	private InMobiInterstitialListener interstitialListener;
	private InMobiBannerListener bannerListener;
	/**
	 * Receives events from both listeners. The two listener classes use the same codes (101
	 * loaded, 102 failed, 103 to 105 screen events), so one switch serves both, and only the
	 * loaded and failed cases log anything.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case InMobiBannerListener.REQUEST_LOADED:
				Log.d("INMOBI", "Ad request succeeded");
				break;
			case InMobiBannerListener.REQUEST_FAILED:
				// msg.obj carries the IMErrorCode set by the failing listener; the other codes
				// carry no object.
				Log.e("INMOBI", "Ad request failed : " + ((IMErrorCode) msg.obj));
				break;
			case InMobiBannerListener.DISMISS_AD:
				break;
			case InMobiBannerListener.LEAVE_APPLICATiON:
				break;
			case InMobiBannerListener.SHOW_AD:
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private InMobiAdapter() {

	}

	public static InMobiAdapter getInstance() {
		if (instance == null)
			instance = new InMobiAdapter();
		return instance;
	}

	@Override
	public void init(Activity activity, String appId, String appSignature, String interstitialId,
			String extra) {
		setup(activity, appId, appSignature, interstitialId, extra);
	}

	@Override
	protected void configure() {
		// Initialized here with interstitialId, but createBanner initializes again with appId.
		InMobi.initialize(activity, interstitialId);

		interstitial = new IMInterstitial(activity, interstitialId);
		interstitialListener = new InMobiInterstitialListener();
		interstitial.setIMInterstitialListener(interstitialListener);
	}

	@Override
	protected void loadInterstitial() {
		// The null check covers a call made before configure has built the interstitial.
		if (interstitial != null)
			interstitial.loadInterstitial();
	}

	@Override
	public BannerContainer createBanner(Activity activity) {

		InMobi.initialize(activity, appId);

		// create banner object with ad size.
		IMBanner adView2 = new IMBanner(activity, appId, 15);

		// create layout param object
		LayoutParams layoutParams = createLayoutParams(320, 50);

		// set layout params
		adView2.setLayoutParams(layoutParams);

		// set ad banner listener
		bannerListener = new InMobiBannerListener();
		// Each call replaces bannerListener, so the field holds only the most recent banner's
		// listener. Every one of them posts to the same handler.
		adView2.setIMBannerListener(bannerListener);

		// start loading a banner ad. banner will appear once ad has been loaded
		// successfully
		adView2.loadBanner();

		// refreshInterval (20 by default) is passed to setRefreshInterval, and refreshBanner below
		// is empty, so RefreshHandler ticks issue no request for this banner.
		adView2.setRefreshInterval(refreshInterval);

		BannerContainer container = new BannerContainer(activity, this);
		container.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		container.setNativeBannerView(adView2);

		return container;
	}

	@Override
	public boolean showInterstitial() {
		// Only a READY interstitial is shown. A loading or failed one returns false without
		// starting a new load.
		if (interstitial != null && interstitial.getState().equals(IMInterstitial.State.READY)) {
			interstitial.show();
			return true;
		}
		return false;
	}

	/**
	 * Converts dp to pixels by multiplying by the display density and rounding half up. For
	 * 320x50, density 2.0 gives 640.5 to 640 by 100.5 to 100, and density 1.5 gives 480.5 to 480
	 * by 75.5 to 75.
	 */
	private LinearLayout.LayoutParams createLayoutParams(int width, int height) {

		// Reads resources from the activity stored by setup, not from the one passed to
		// createBanner.
		Resources r = activity.getResources();

		float den = r.getDisplayMetrics().density;

		width = (int) (width * den + 0.5f);
		height = (int) (height * den + 0.5f);

		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(width, height);

		return layout;
	}

	class InMobiBannerListener implements IMBannerListener {

		public static final int REQUEST_FAILED = 102;
		public static final int REQUEST_LOADED = 101;

		public static final int SHOW_AD = 103;
		public static final int DISMISS_AD = 104;
		public static final int LEAVE_APPLICATiON = 105;

		@Override
		public void onBannerInteraction(IMBanner arg0, Map<String, String> arg1) {
		}

		@Override
		public void onBannerRequestFailed(IMBanner arg0, IMErrorCode arg1) {
			Message msg = handler.obtainMessage(REQUEST_FAILED);
			msg.obj = arg1;
			handler.sendMessage(msg);
		}

		@Override
		public void onBannerRequestSucceeded(IMBanner arg0) {
			handler.sendEmptyMessage(REQUEST_LOADED);
		}

		@Override
		public void onDismissBannerScreen(IMBanner arg0) {
			handler.sendEmptyMessage(DISMISS_AD);
		}

		@Override
		public void onLeaveApplication(IMBanner arg0) {
			handler.sendEmptyMessage(LEAVE_APPLICATiON);
		}

		@Override
		public void onShowBannerScreen(IMBanner arg0) {
			handler.sendEmptyMessage(SHOW_AD);
		}
	}

	// Listener implementation for Interstitial Ad
	class InMobiInterstitialListener implements IMInterstitialListener {

		public static final int REQUEST_FAILED = 102;
		public static final int REQUEST_LOADED = 101;
		public static final int SHOW_AD = 103;
		public static final int DISMISS_AD = 104;
		public static final int LEAVE_APPLICATiON = 105;

		@Override
		public void onInterstitialInteraction(IMInterstitial arg0, Map<String, String> arg1) {
		}

		@Override
		public void onInterstitialFailed(IMInterstitial arg0, IMErrorCode arg1) {
			Message msg = handler.obtainMessage(REQUEST_FAILED);
			msg.obj = arg1;
			handler.sendMessage(msg);
		}

		@Override
		public void onInterstitialLoaded(IMInterstitial arg0) {
			handler.sendEmptyMessage(REQUEST_LOADED);
		}

		@Override
		public void onShowInterstitialScreen(IMInterstitial arg0) {
			handler.sendEmptyMessage(SHOW_AD);
		}

		@Override
		public void onDismissInterstitialScreen(IMInterstitial arg0) {
			handler.sendEmptyMessage(DISMISS_AD);

			// Requests the next interstitial right after posting the dismiss event, so one is
			// ready for the next showInterstitial.
			loadInterstitial();
		}

		@Override
		public void onLeaveApplication(IMInterstitial arg0) {
			handler.sendEmptyMessage(LEAVE_APPLICATiON);
		}

	}

	/**
	 * Empty, so BannerContainer.refresh only re-attaches the InMobi view.
	 */
	@Override
	public void refreshBanner(BannerContainer container) {
	}

}
