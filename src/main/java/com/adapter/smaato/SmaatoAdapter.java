/*
 * Wires the Smaato SDK into the app's ad adapter interface through one lazily created shared
 * instance. init passes its arguments to the inherited setup. configure builds the interstitial,
 * attaches a logging listener and applies ids parsed from extra and interstitialId, and
 * loadInterstitial and showInterstitial act on that object. createBanner builds a 320x50 dp banner
 * view wrapped in a BannerContainer, whose listener switches to the fallback on any load error.
 */
package com.adapter.smaato;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.ads.adapter.AdAdapter;
import com.smaato.soma.b_2;
import com.smaato.soma.c_2;
import com.smaato.soma.d_2;
import com.smaato.soma.p;
import com.smaato.soma.t;

public class SmaatoAdapter extends AbstractAdAdapter implements AdAdapter{

	private static SmaatoAdapter instance;
	private BannerErrorListener bannerListener;
	private com.smaato.soma.interstitial.b interstitial;
	private InterstitialLogger interstitialListener;

	private SmaatoAdapter() {

	}

	/**
	 * Creates the shared instance on the first call and returns that same one afterwards.
	 */
	public static SmaatoAdapter getInstance() {
		if (instance == null)
			instance = new SmaatoAdapter();
		return instance;
	}

	@Override
	public void init(Activity activity, String appId, String appSignature,
					 String interstitialId, String extra) {
		setup(activity, appId, appSignature, interstitialId, extra);
	}

	@Override
	protected void configure() {
		interstitial = new com.smaato.soma.interstitial.b(activity);

		// Set the listener(watches for the preloaded Interstitial)
		interstitialListener = new InterstitialLogger();
		interstitial.a(interstitialListener);

		// A non-numeric extra or interstitialId throws NumberFormatException, which is only
		// printed; if extra fails, interstitialId is not applied either.
		try {
			// Set the pub- and adspace id to your Interstitial.
			interstitial.getAdSettings().a(Integer.parseInt(extra));
			interstitial.getAdSettings().b(Integer.parseInt(interstitialId));

		}catch (Exception e){
			e.printStackTrace();
		}

	}

	@Override
	protected void loadInterstitial() {
		// Does nothing until configure has created the interstitial.
		if(interstitial != null)
			interstitial.c();
	}

	/**
	 * Each callback only writes a fixed message to the error log and changes no adapter state.
	 */
	class InterstitialLogger implements com.smaato.soma.interstitial.c {

		@Override
		public void a() {
			Log.e("SMAATO","onFailedToLoadAd");
		}

		@Override
		public void b() {
			Log.e("SMAATO","onReadyToShow");
		}

		@Override
		public void c() {
			Log.e("SMAATO","onWillClose");
		}

		@Override
		public void d() {
			Log.e("SMAATO","onWillOpenLandingPage");
		}

		@Override
		public void e() {
			Log.e("SMAATO","onWillShow");
		}
	}


	/**
	 * Create a new ad view
	 *
	 * @param activity
	 */
	@Override
	public BannerContainer createBanner(Activity activity) {

		com.smaato.soma.j adView = new com.smaato.soma.j(activity);
		adView.setLayoutParams(createLayoutParams(320, 50));

		// Set the banner type simple banner
		adView.getAdSettings().a(b_2.DEFAULT);

		// Set the pub- and addspace id
		adView.getAdSettings().a(Integer.parseInt(extra));
		// Unlike configure, a non-numeric extra or appId here throws NumberFormatException to the
		// caller before any container is built.
		adView.getAdSettings().b(Integer.parseInt(appId));

		// Set the auto reload state
		adView.setAutoReloadEnabled(false);
		adView.setAutoReloadFrequency(refreshInterval);

		adView.c();
		BannerContainer container = new BannerContainer(activity, this);
		bannerListener = new BannerErrorListener(container);
		adView.a(bannerListener);

		container.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		container.setNativeBannerView(adView);
		return container;
	}

	/**
	 * Keeps the container so that a failed load can switch it to its fallback view.
	 */
	class BannerErrorListener implements d_2 {
		BannerContainer banner;

		public BannerErrorListener(BannerContainer banner){
			this.banner = banner;
		}

		@Override
		public void a(c_2 ad, t result) {
			// Any result other than NO_ERROR shows the fallback; a result without error leaves the
			// banner as it is.
			if (result.i() != p.NO_ERROR){
				banner.showFallback();
			}
		}
	}

	@Override
	public boolean showInterstitial() {
			boolean avail = false;
			// Returns false without calling a when configure has not run or d returns false.
			if (interstitial != null && interstitial.d()) {
				interstitial.a();
				avail = true;
			}
			return avail;
		}

	// Convert density independent pixels to pixels
	private LinearLayout.LayoutParams createLayoutParams(int dp_x, int dp_y) {
		// Rounds dp times density to the nearest pixel, so at density 1.5, 320x50 dp becomes
		// 480x75 px.
		float dpi = activity.getResources().getDisplayMetrics().density;
		int width = (int) (dp_x * dpi + 0.5f);
		int height = (int) (dpi * dp_y + 0.5f);
		return new LinearLayout.LayoutParams(width, height);
	}

	@Override
	public void refreshBanner(BannerContainer view) {
	}
}
