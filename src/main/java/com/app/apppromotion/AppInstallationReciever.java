/*
 * Handles a package broadcast by checking whether the package it names is the app currently
 * promoted and, if so, reporting a download hit to the promotion server. Nothing is sent when the
 * network is unavailable, no promoted app is held, or the names differ. Any exception, such as
 * from an intent without data, is only logged.
 */
package com.app.apppromotion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.app.tracking.HitReportTask;
import com.app.tracking.NetworkUtil;

import org.json.JSONObject;

/*
 * Reports a download hit when the received package matches the promoted app.
 */

public class AppInstallationReciever extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			/* check network availability */
			if (NetworkUtil.isNetworkAvailable(context)) {

				AppBean appBean = ReferenceHandler.getReferenceHandler()
						.getAppBean();
				// For package broadcasts the data URI has the form package:<name>, so its
				// scheme-specific part is the package name.
				String packageName = intent.getData().getSchemeSpecificPart();
				Log.e("Package", "=" + packageName);
				if (appBean != null && appBean.getAppPackage() != null
						&& appBean.getAppPackage().equalsIgnoreCase(packageName)) {
					AppPromotion promotion = new AppPromotion(context, "");
					Log.e("package", "same");
					String url = "http://promo-server.example/appPromotions/index.php/addDownload";
					JSONObject json = new JSONObject();
					json.put("app_url", "" + packageName);
					json.put("code", "1");
					new HitReportTask(promotion, url, "download_hit")
							.execute(json);

				}

			}
		} catch (Exception ex) {
			Log.e("Exception ", "reciever=" + ex);
		}
	}
}
