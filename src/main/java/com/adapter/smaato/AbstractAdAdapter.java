/*
 * Holds the state shared by the ad network adapters. setup stores the activity and ids, then calls
 * the subclass hooks configure and loadInterstitial in that order, so the interstitial exists
 * before its first load. refreshInterval is static, so one value paces every banner refresh.
 */
package com.adapter.smaato;

import android.app.Activity;

import com.ads.adapter.AdAdapter;

public abstract class AbstractAdAdapter {

	public static int refreshInterval = 20;

	protected Activity activity;

	protected String extra = "";
	protected String appId = "";
	protected String interstitialId = "";
	protected String appSignature = "";

	protected AdAdapter fallback;

	protected void setup(Activity activity, String appId, String appSignature,
			String interstitialId, String extra) {
		this.activity = activity;
		this.extra = extra;
		this.appId = appId;
		this.interstitialId = interstitialId;
		this.appSignature = appSignature;
		configure();
		loadInterstitial();
	}

	protected abstract void configure();

	protected abstract void loadInterstitial();

	public void setFallback(AdAdapter adapter) {
		this.fallback = adapter;
	}

	/**
	 * Returns null when no fallback is set. The banner is built on the activity stored by setup,
	 * so setup must have run first.
	 */
	public BannerContainer createFallbackBanner() {
		return fallback != null ? fallback.createBanner(activity) : null;
	}

}
