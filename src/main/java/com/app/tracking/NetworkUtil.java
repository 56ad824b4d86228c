/*
 * Reduces the connectivity service's active network to a yes or no, and reads no active network as
 * no.
 */
package com.app.tracking;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Asks the connectivity service about the active network before a hit is sent.
 */
public class NetworkUtil {

	/**
	 * Needs the network to be both available and connected; isConnected drops the availability
	 * test.
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isAvailable() && info.isConnected();
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info != null && info.isConnected();
	}

	/**
	 * Gives null when there is no active network, which both callers check before anything else.
	 */
	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager.getActiveNetworkInfo();
	}
}
