/*
 * Process-wide store of integer counters in the private AppPromotion_Status preferences file,
 * created once from the first Context passed in.
 */
package com.app.apppromotion;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefence {

	private static Prefence instance = null;
	private SharedPreferences preferences = null;
	private SharedPreferences.Editor editor = null;

	private Prefence(Context context) {

		preferences = context.getSharedPreferences("AppPromotion_Status",
				context.MODE_PRIVATE);
		editor = preferences.edit();

	}

	public static Prefence getPrefence(Context context) {
		if (instance == null) {
			instance = new Prefence(context);
		}
		return instance;
	}

	/**
	 * commit writes synchronously before returning; getInt returns 0 for any key never set.
	 */
	public void setInt(String key, int value) {
		editor.putInt(key, value);
		editor.commit();
	}

	public int getInt(String key) {
		return preferences.getInt(key, 0);
	}

}
