/*
 * Hosts one network's banner view in a LinearLayout, driven by a shared static RefreshHandler.
 * Each container registers itself on construction. Each tick calls refresh, which puts the native
 * banner back if a fallback replaced it and asks the owning adapter to reload. Ticks have no
 * effect until resume has been called.
 */
package com.adapter.smaato;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.ads.adapter.AdAdapter;

public final class BannerContainer extends LinearLayout {
	private static RefreshHandler refreshHandler = new RefreshHandler();

	/**
	 * Starts as STOPED, and no method here sets STOPED again, so once resume is called every later
	 * tick refreshes.
	 */
	private ViewState state = ViewState.STOPED;

	private View bannerView;

	private BannerContainer fallbackView;

	private AdAdapter adapter;

	public BannerContainer(Context context, AdAdapter adapter) {
		super(context);
		this.adapter = adapter;
		refreshHandler.register(this);
	}

	public void resume() {
		state = ViewState.RESUMED;
	}

	public void refresh() {
		if (state == ViewState.RESUMED) {
			// After showFallback the first child is the fallback's view, so this restores the
			// native banner before it is reloaded.
			if (getChildAt(0) != bannerView) {
				removeAllViews();
				addView(bannerView);
			}

			adapter.refreshBanner(this);
		}
	}

	public void setNativeBannerView(View adView) {
		removeAllViews();
		bannerView = adView;
		addView(bannerView);
	}

	public View getNativeBannerView() {
		return bannerView;
	}

	public void showFallback() {
		// The fallback banner is created once and reused; a null from createFallbackBanner leaves
		// the current view in place.
		if (fallbackView == null)
			fallbackView = adapter.createFallbackBanner();

		if (fallbackView != null) {
			removeAllViews();
			fallbackView.removeAllViews();
			addView(fallbackView.getNativeBannerView());
		}
	}

	private enum ViewState {
		RESUMED, STOPED
	}

}
