/*
 * Builds the query string for a server request: time zone, locale and a hashed device identifier,
 * plus the request type passed in as cn. The device identifier is created once and kept in default
 * preferences under "DeviceID", so later requests reuse it.
 */
package com.adsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Locale;
import java.util.Random;

public class AdRequestBuilder {

	String requestType;
	private Context context;
	public String timeZone = null;
	public String locale = null;
	public String deviceId = null;
	public String adSource = null;

	/**
	 * Sets context before building the query, because reading the device ID uses it. All spaces
	 * are then removed from the finished query.
	 */
	public String buildUrl(String url, Context context, String requestType) {
		this.context = context;
		this.requestType = requestType;
		return url + buildQuery().replace(" ", "");
	}

	public String buildQuery() {
		fillDefaults();
		String query = "?mcc=" + "123" + "&tz=" + Uri.encode(timeZone) + "&loc="
				+ Uri.encode(locale) + "&di=" + deviceId + "&cn=" + Uri.encode(requestType);
		return query;
	}

	private void loadTimeZone() {
		this.timeZone = Calendar.getInstance().getTimeZone().getID();
	}

	private void loadLocale() {
		this.locale = Locale.getDefault().toString();
	}

	/**
	 * Fills only fields that are still null, so values set beforehand by the caller are kept.
	 */
	public void fillDefaults() {
		if (this.timeZone == null) {
			loadTimeZone();
		}

		if (this.locale == null) {
			loadLocale();
		}

		

		if (this.deviceId == null) {
			this.deviceId = getDeviceId();
		}
	}

	/**
	 * The first call creates and stores the ID; later calls return the stored value.
	 */
	public String getDeviceId() {
		String deviceId = loadPreference("DeviceID");
		if (deviceId == null) {
			deviceId = createDeviceId();
			if (deviceId != null)
				storePreference("DeviceID", deviceId);
		}
		return deviceId;

	}

	private void storePreference(String key, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	private String loadPreference(String key) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(context);
		return settings.getString(key, null);
	}

	private String createDeviceId() {
		String deviceId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		// Without ANDROID_ID a random long is used instead; because the result is stored, it still
		// stays stable after that.
		if (deviceId == null)
			deviceId = String.valueOf(new Random().nextLong());
		return sha1(deviceId);
	}

	/**
	 * Returns 40 uppercase hex characters, two per byte of the 20-byte digest. For example, byte
	 * 0x0A becomes "0A" and byte -1 becomes "FF".
	 */
	public static String sha1(String string) {
		MessageDigest digester = null;
		try {
			digester = MessageDigest.getInstance("SHA-1");
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		byte[] digest = null;
		try {

			digest = digester.digest(string.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		StringBuilder result = new StringBuilder();
		for (byte b : digest) {
			result.append(String.format("%02X", b));
		}
		return result.toString();
	}

}
