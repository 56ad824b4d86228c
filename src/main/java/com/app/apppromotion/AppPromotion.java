/*
 * Fetches one app to promote from a remote endpoint and shows it in a dialog built in code, with
 * Download and Later buttons. initialize() posts this app's package name, the store type and a
 * stored rotation code through HitReportTask. serverResponse then either shows the dialog or
 * fetches again. showPromotionDialog sizes the view by screen density, advances the rotation code,
 * and fetches again if the promoted package is already installed. All promoted app data is read
 * from the shared AppBean held by ReferenceHandler, so that bean must be filled before
 * serverResponse(true) is called.
 */
package com.app.apppromotion;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.tracking.HitReportTask;
import com.app.tracking.NetworkUtil;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONObject;

public class AppPromotion {

	private Context context = null;
	private String storeType = null;
	private String packageName = null;
	private boolean isSuccess = false;
	private Dialog dialog;
	/**
	 * Holds this instance so the anonymous Later click listener can pass the outer AppPromotion to
	 * HitReportTask; inside the listener, this refers to the listener itself.
	 */
	private AppPromotion promotion = null;
	/**
	 * setStoreType sets at most one of these three flags; if storeString matches none of them, all
	 * stay false and the Download button opens nothing.
	 */
	private boolean isSamsungStore = false;
	private boolean isGoogleStore = false;
	private boolean isAmazonStore = false;

	public AppPromotion(Context context, String storeString) {
		this.context = context;
		this.storeType = storeString;
		// The host app's own package is what gets sent as app_url in the fetch request.
		packageName = context.getPackageName();
		promotion = this;
		setStoreType();
	}

	/**
	 * Matches case-insensitively, so "Google" still sets isGoogleStore and rewrites storeType to
	 * the lower-case value sent as app_category; a null store string throws NullPointerException
	 * here.
	 */
	private void setStoreType() {
		if (storeType.equalsIgnoreCase("google")) {
			isGoogleStore = true;
			storeType = "google";
		} else if (storeType.equalsIgnoreCase("samsung")) {
			isSamsungStore = true;
			storeType = "samsung";

		}else if (storeType.equalsIgnoreCase("amazon")) {
			isAmazonStore = true;
			storeType = "samsung";

		}

	}

	/**
	 * Does nothing when offline; the request carries the stored rotation code, which is 0 on first
	 * run, so the server can return a different app each time the code advances.
	 */
	public void initialize() {
		if (NetworkUtil.isConnected(context)) {

			try {
				JSONObject requestDetails = new JSONObject();
				requestDetails.put("app_url", packageName);
				requestDetails.put("app_category", storeType);
				requestDetails.put("code", "" + Prefence.getPrefence(context).getInt("code"));

				new HitReportTask(
						this,
						"http://promotions.example/appPromotions/index.php/getApp",
						"get_hit")
						.execute(requestDetails);

			} catch (Exception e) {
				Log.e("Exception ", "intialize=" + e);
			}

		}
	}

	/**
	 * Returns without doing anything unless the last serverResponse reported success.
	 */
	private void showPromotionDialog() {

		if (isSuccess) {

			dialog = new Dialog(context,
					android.R.style.Theme_Holo_Light_Dialog_MinWidth);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Not cancelable, so the dialog closes only through Download, Later or the
			// installed-app check below.
			dialog.setCancelable(false);

			// Creating main layout
			dialog.setContentView(getDialogViewForDensity());
			dialog.show();

			try {
				// getTotalAppCount is parsed as an int; a non-numeric value throws
				// NumberFormatException, which is swallowed and leaves both stored counts
				// unchanged.
				Prefence
						.getPrefence(context)
						.setInt(
								"total_app",
								Integer.parseInt(ReferenceHandler
										.getReferenceHandler().getAppBean()
										.getTotalAppCount()));

				// Rotation example: with total_app 5, code goes 0, 1, 2, 3, then 3 < 3 fails and
				// code resets to 0, so codes cycle through 0 to total_app - 2.
				if (Prefence.getPrefence(context).getInt("code") < Prefence
						.getPrefence(context).getInt("total_app") - 2) {
					Prefence.getPrefence(context).setInt("code",
							Prefence.getPrefence(context).getInt("code") + 1);

				} else {
					Prefence.getPrefence(context).setInt("code", 0);
				}

			} catch (NumberFormatException e) {
			}

			// Every installed app is scanned against the promoted package, compared
			// case-insensitively.
			PackageManager pm = context.getPackageManager();

			List<ApplicationInfo> packages = pm
					.getInstalledApplications(PackageManager.GET_META_DATA);

			// if the promoted app is already installed, fetch another one
			for (ApplicationInfo packageInfo : packages) {

				String installedPackage = packageInfo.packageName;

				// A null promoted package ends the scan at the first entry, so no refetch happens.
				if (ReferenceHandler.getReferenceHandler().getAppBean()
						.getAppPackage() != null) {

					if (installedPackage
							.equalsIgnoreCase(ReferenceHandler
									.getReferenceHandler().getAppBean()
									.getAppPackage())) {
						// The new fetch uses the code already advanced above, so it asks for the
						// next app in the rotation instead of the installed one.
						dialog.dismiss();
						initialize();
						break;

					}

				} else {
					break;
				}

			}

			return;
		}
	}

	/**
	 * Chooses layout sizes by display density bucket; the exact equality tests mean densities such
	 * as 2.625 or 3.5 fall to the last else branch. Button height is passed as raw pixels, not
	 * through getDp.
	 */
	private View getDialogViewForDensity() {
		View promotionDialog = null;

		float density = context.getResources().getDisplayMetrics().density;

		if (density < 1) {
			Log.e("ldpi=", "" + density);

			promotionDialog = getDialogView(getDp(5), getDp(45), getDp(45),
					getDp(10), getDp(5), 30);

		} else if (density == 1) {
			Log.e("mdpi=", "" + density);

			promotionDialog = getDialogView(getDp(8), getDp(70), getDp(70),
					getDp(20), getDp(10), 45);

		} else if (density < 2) {
			Log.e("hdpi=", "" + density);

			// At density 1.5, getDp(100) is 100 / 1.5 = 66 after truncation.
			promotionDialog = getDialogView(getDp(10), getDp(100), getDp(100),
					getDp(30), getDp(25), 65);

		} else if (density == 2) {
			Log.e("xhdpi=", "" + density);

			promotionDialog = getDialogView(getDp(15), getDp(180), getDp(180),
					getDp(50), getDp(35), 120);

		} else if (density == 3) {
			Log.e("xxhdpi=", "" + density);

			promotionDialog = getDialogView(getDp(20), getDp(350), getDp(350),
					getDp(60), getDp(40), 140);

		}else if (density == 4) {
			Log.e("xxxhdpi=", "" + density);

			promotionDialog = getDialogView(getDp(40), getDp(400), getDp(400),
					getDp(80), getDp(55), 150);

		} else {

			// At density 2.625, the icon becomes getDp(100) = 38 pixels and the button bar is 170
			// pixels tall.
			promotionDialog = getDialogView(getDp(10), getDp(100), getDp(100),
					getDp(30), getDp(25), 170);

		}

		return promotionDialog;
	}

	/**
	 * Builds a vertical root holding the icon and name row, a blue divider, the message, a grey
	 * divider and a two-button bar. A null name or message leaves its TextView empty, but a null
	 * AppBean throws here.
	 */
	private View getDialogView(int padLeftTop, int imageWidth,
			int imageHeight, int textMarginLeft, int msgZoneLeftPad, int btnHeight) {

		// Creating main layout
		LinearLayout.LayoutParams mainLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		LinearLayout main = new LinearLayout(context);
		main.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		main.setBackgroundColor(Color.WHITE);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setLayoutParams(mainLayout);

		// top app icon and title
		LinearLayout.LayoutParams appNameZone = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout appNameLayout = new LinearLayout(context);
		appNameLayout.setOrientation(LinearLayout.HORIZONTAL);
		appNameLayout.setGravity(Gravity.CENTER_VERTICAL);
		appNameLayout.setLayoutParams(appNameZone);
		appNameLayout.setBackgroundColor(Color.WHITE);
		appNameLayout.setPadding(padLeftTop, padLeftTop, padLeftTop, padLeftTop);
		main.addView(appNameLayout);

		// app icon
		LinearLayout.LayoutParams iconLayout = new LinearLayout.LayoutParams(
				imageWidth, imageHeight);
		iconLayout.setMargins(padLeftTop, 0, 0, 0);
		ImageView appIcon = new ImageView(context);
		appIcon.setLayoutParams(iconLayout);
		appNameLayout.addView(appIcon);

		// Icon failures are swallowed so the dialog still shows without an image; Picasso loads
		// the image into appIcon asynchronously.
		try {
			if (ReferenceHandler.getReferenceHandler().getAppBean()
					.getAppIcon() != null) {

				Picasso.with(context)
						.load(ReferenceHandler.getReferenceHandler()
								.getAppBean().getAppIcon()).into(appIcon);
			}
		} catch (Exception e) {

		}

		// app name or title
		LinearLayout.LayoutParams textLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textLayout.setMargins(textMarginLeft, 0, 0, 0);
		TextView appName = new TextView(context);
		appName.setTextColor(Color.parseColor("#40aed3"));
		appName.setTextSize(20);
		appName.setLayoutParams(textLayout);

		if (ReferenceHandler.getReferenceHandler().getAppBean().getAppName() != null) {
			appName.setText(ReferenceHandler.getReferenceHandler()
					.getAppBean().getAppName());
		}
		appNameLayout.addView(appName);

		// horizontal divider
		LinearLayout.LayoutParams dividerLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 2);
		View divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#40aed3"));
		divider.setLayoutParams(dividerLayout);
		main.addView(divider);

		// description text view
		LinearLayout.LayoutParams msgTextZone = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		msgTextZone.setMargins(0, textMarginLeft, 0, padLeftTop);
		LinearLayout msgTextLinear = new LinearLayout(context);
		msgTextLinear.setPadding(padLeftTop, padLeftTop, padLeftTop,
				padLeftTop);
		msgTextLinear.setOrientation(LinearLayout.HORIZONTAL);
		msgTextLinear.setGravity(Gravity.CENTER);
		msgTextLinear.setLayoutParams(msgTextZone);
		main.addView(msgTextLinear);

		LinearLayout.LayoutParams msgLayout = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView appMsg = new TextView(context);
		appMsg.setPadding(padLeftTop, padLeftTop, padLeftTop, padLeftTop);

		if (ReferenceHandler.getReferenceHandler().getAppBean()
				.getAppMessage() != null) {

			appMsg.setText(ReferenceHandler.getReferenceHandler()
					.getAppBean().getAppMessage());
		}
		appMsg.setGravity(Gravity.LEFT);
		appMsg.setTextColor(Color.BLACK);
		appMsg.setLayoutParams(msgLayout);
		msgTextLinear.addView(appMsg);

		// horizontal divider
		LinearLayout.LayoutParams dividerFooterLayout = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		dividerFooterLayout.setMargins(0, textMarginLeft, 0, 0);
		View footerDivider = new View(context);
		footerDivider.setBackgroundColor(Color.parseColor("#dadada"));
		footerDivider.setLayoutParams(dividerFooterLayout);
		main.addView(footerDivider);

		// button bar with download button
		LinearLayout.LayoutParams btnTextZone = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, btnHeight);

		LinearLayout btnBar = new LinearLayout(context);
		btnBar.setOrientation(LinearLayout.HORIZONTAL);
		// Weights 0.499 + 0.002 + 0.499 add up to the weightSum of 1, so the two buttons split the
		// bar evenly around a thin divider.
		btnBar.setWeightSum(1f);
		btnBar.setLayoutParams(btnTextZone);
		main.addView(btnBar);

		LinearLayout.LayoutParams btnTxtLayout = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.499f);
		Button downloadBtn = new Button(context);
		downloadBtn.setLayoutParams(btnTxtLayout);
		downloadBtn.setText("Download");
		downloadBtn.setTextColor(Color.BLACK);
		downloadBtn.setBackgroundDrawable(makeSelector());

		btnBar.addView(downloadBtn);

		downloadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Dismissing first closes the dialog even when the store launch below fails.
				dialog.dismiss();

				try {
					if (isGoogleStore) {
						if (ReferenceHandler.getReferenceHandler()
								.getAppBean().getAppPackage() != null) {
							// The package is trimmed so surrounding whitespace from the server
							// does not end up inside the market URI.
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("market://details?id="
													+ ReferenceHandler
															.getReferenceHandler()
															.getAppBean()
															.getAppPackage().trim())));

						}
					} else if (isSamsungStore) {
						// Samsung opens a full URL taken from the bean rather than one built from
						// the package name.
						if (ReferenceHandler.getReferenceHandler()
								.getAppBean().getSamsungUrl() != null) {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse(ReferenceHandler
													.getReferenceHandler()
													.getAppBean()
													.getSamsungUrl().trim())));

						}

					} else if (isAmazonStore) {
						if (ReferenceHandler.getReferenceHandler()
								.getAppBean().getAppPackage() != null) {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("amzn://apps/android?p="
													+ ReferenceHandler
															.getReferenceHandler()
															.getAppBean()
															.getAppPackage().trim())));

						}

					}

				} catch (Exception e) {

					// Amazon app store not installed: fall back to the web store
					  if (isAmazonStore) {
						// Only Amazon gets a fallback; a failed Google or Samsung launch is caught
						// and nothing else happens.
						if (ReferenceHandler.getReferenceHandler()
								.getAppBean().getAppPackage() != null) {
							context.startActivity(new Intent(
									Intent.ACTION_VIEW, Uri
											.parse("http://www.amazon.com/gp/mas/dl/android?p="
													+ ReferenceHandler
															.getReferenceHandler()
															.getAppBean()
															.getAppPackage().trim())));

						}

					}  
					
				}
			}

		});

		// vertical button divider
		LinearLayout.LayoutParams verticalBtnDividerLayout = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.002f);
		View verticalDivider = new View(context);
		verticalDivider.setBackgroundColor(Color.parseColor("#dadada"));
		verticalDivider.setLayoutParams(verticalBtnDividerLayout);
		btnBar.addView(verticalDivider);

		LinearLayout.LayoutParams cancelBtnTxtLayout = new LinearLayout.LayoutParams(
				0, LayoutParams.MATCH_PARENT, 0.499f);
		Button ignoreBtn = new Button(context);
		ignoreBtn.setLayoutParams(cancelBtnTxtLayout);
		ignoreBtn.setText("Later");
		ignoreBtn.setBackgroundDrawable(makeSelector());
		ignoreBtn.setTextColor(Color.BLACK);
		btnBar.addView(ignoreBtn);

		ignoreBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Later reports code "2" to addDownload for the promoted package; nothing is sent
				// when offline or when the bean or its package is null.
				dialog.dismiss();

				if (NetworkUtil.isConnected(context)) {
					AppBean appBean = ReferenceHandler.getReferenceHandler()
							.getAppBean();

					if (appBean != null) {
						if (appBean.getAppPackage() != null) {

							try {
								JSONObject requestDetails = new JSONObject();
								requestDetails.put("app_url", "" + appBean.getAppPackage());
								requestDetails.put("code", "2");

								new HitReportTask(
										promotion,
										"http://promotions.example/appPromotions/index.php/addDownload",
										"later_hit")
										.execute(requestDetails);

							} catch (Exception e) {
								Log.e("Exception ", "response later=" + e);
							}

						}
					}
				}

			}
		});

		return main;

	}

	/**
	 * StateListDrawable uses the first state set that matches, so the empty set, which matches
	 * every state, must be added last; otherwise focused and pressed would never show grey.
	 */
	public StateListDrawable makeSelector() {
		StateListDrawable res = new StateListDrawable();
		res.setExitFadeDuration(400);
		res.setAlpha(45);
		res.addState(new int[] { android.R.attr.state_focused },
				new ColorDrawable(Color.parseColor("#d7d6d6")));
		res.addState(new int[] { android.R.attr.state_pressed },
				new ColorDrawable(Color.parseColor("#d7d6d6")));
		res.addState(new int[] {}, new ColorDrawable(Color.WHITE));
		return res;
	}


	/**
	 * Acts only on failed hits: later_hit and download_hit are resent to addDownload with codes 2
	 * and 1 while online. A successful hit or any other type does nothing, and a hit that keeps
	 * failing is resent on each failure.
	 */
	public void serverHitResponse(boolean isSuccess,String responseType) {
		
		// failed hits are sent again
		if (!isSuccess) {
			
			 if(responseType.equalsIgnoreCase("later_hit")){
				 if (NetworkUtil.isConnected(context)) {
						AppBean appBean = ReferenceHandler.getReferenceHandler()
								.getAppBean();

						if (appBean != null) {
							if (appBean.getAppPackage() != null) {

								try {
									JSONObject requestDetails = new JSONObject();
									requestDetails.put("app_url", "" + appBean.getAppPackage());
									requestDetails.put("code", "2");

									new HitReportTask(
											promotion,
											"http://promotions.example/appPromotions/index.php/addDownload",
											"later_hit")
											.execute(requestDetails);

								} catch (Exception e) {
									Log.e("Exception ", "response later=" + e);
								}

							}
						}
					}
			 }else if(responseType.equalsIgnoreCase("download_hit")){
					if (NetworkUtil.isConnected(context)) {
						AppBean appBean = ReferenceHandler.getReferenceHandler()
								.getAppBean();

						if (appBean != null) {
							if (appBean.getAppPackage() != null) {

								try {
									JSONObject requestDetails = new JSONObject();
									requestDetails.put("app_url", "" + appBean.getAppPackage());
									requestDetails.put("code", "1");

									new HitReportTask(
											this,
											"http://promotions.example/appPromotions/index.php/addDownload",
											"download_hit")
											.execute(requestDetails);

								} catch (Exception e) {
									Log.e("Exception ", "response download=" + e);
								}

							}
						}
					}
			}

		}
	}

	/**
	 * Stores the outcome that showPromotionDialog checks; a failed fetch calls initialize() again,
	 * which keeps repeating while the device is connected and fetches keep failing.
	 */
	public void serverResponse(boolean isSuccess) {
		this.isSuccess = isSuccess;
		if (isSuccess) {
			showPromotionDialog();
		} else {
			initialize();
		}
	}

	/**
	 * Divides by density rather than multiplying, so higher densities give smaller values: at
	 * density 2, getDp(180) returns 90.
	 */
	private int getDp(int pixel) {
		float dpi = context.getResources().getDisplayMetrics().density;
		int dp = (int) (pixel / dpi);
		return dp;
	}

}
