/*
 * Declares the operations every ad network adapter exposes: init with the ids, banner creation and
 * refresh, and interstitial display that reports whether it showed. It also covers setting a
 * fallback adapter whose banner can replace a failed one.
 */
package com.ads.adapter;

import android.app.Activity;

import com.adapter.smaato.BannerContainer;

public interface AdAdapter {

	public abstract void init(Activity activity, String appId, String appSignature,
			String interstitialId, String extra);

	public abstract BannerContainer createBanner(Activity activity);

	public abstract boolean showInterstitial();

	public abstract void setFallback(AdAdapter adapter);

	public abstract BannerContainer createFallbackBanner();

	public abstract void refreshBanner(BannerContainer container);
}
