/*
 * Background thread that posts the request parameters to the distribution service. It stores the
 * response body under "DISTRIBUTION_V2" in default preferences, where AdDistribution reads it
 * later. The URL query comes from AdRequestBuilder and the form body from the supplied parameters.
 * Nothing is returned to the caller except through the preference.
 */
package com.adsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class DistributionRequest extends Thread {
	Activity activity;
	Object payload;
	String requestType;
	List<NameValuePair> params;

	public DistributionRequest(Activity activity, String requestType,
			Object payload, List<NameValuePair> params) {
		super();
		this.activity = activity;
		this.payload = payload;
		this.requestType = requestType;
		this.params = params;
	}

	/**
	 * Catches any Throwable so that a failed request does not end the app's process.
	 */
	@Override
	public void run() {

		try {
			sendRequest();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false for a missing body, a non-200 status or any exception. Otherwise it returns
	 * true, including for an empty body, which is not saved.
	 */
	public boolean sendRequest() {
		ByteArrayOutputStream out = null;
		ObjectOutput outObj = null;
		InputStream is = null;
		ByteArrayOutputStream bAos = null;
		ByteArrayInputStream bIni = null;
		ObjectInput ois = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();

			String url = "http://ads.example:8080/AdControlServiceBridge/adbridgeservice";
			AdRequestBuilder builder = new AdRequestBuilder();
			url = builder.buildUrl(url, activity, requestType);
			Log.e("URL", url);

			HttpPost httpPost = new HttpPost(url);
			// The parameters travel in the URL-encoded POST body, while device and locale data
			// travel in the query.
			UrlEncodedFormEntity requestEnt = new UrlEncodedFormEntity(params);
			httpPost.setEntity(requestEnt);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			if (entity != null) { // if something was returned
				if (response.getStatusLine().getStatusCode() == 200) { // check
																		// the
																		// status
																		// first

				} else {
					httpClient.getConnectionManager().shutdown();
					return false;
				}
			} else {
				return false;
			}

			is = entity.getContent();
			bAos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int nrOfBytesRead = 0;
			// Reads in 1024-byte chunks until read returns -1, then saves the collected bytes
			// once.
			do {
				nrOfBytesRead = is.read(buffer, 0, buffer.length);
				if (nrOfBytesRead != -1) {
					bAos.write(buffer, 0, nrOfBytesRead);
				} else {
					if (bAos.size() > 0) {
						byte[] data = bAos.toByteArray();
						// new String(data) decodes with the platform default charset. A saved body
						// overwrites any earlier distribution.
						savePreference("DISTRIBUTION_V2", new String(data));
						activity.runOnUiThread(new Runnable() {
			                @Override
			                public void run() {
			                    
			                }
			            });
					}
					break;
				}
			} while (true);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes each stream that was opened; a failure here is only printed.
			try {

				if (out != null) {
					out.close();
				}

				if (outObj != null) {
					outObj.close();
				}

				if (is != null) {
					is.close();
				}

				if (bAos != null) {
					bAos.close();
				}

				if (bIni != null) {
					bIni.close();
				}

				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * commit writes synchronously, so the value is stored before sendRequest returns.
	 */
	public void savePreference(String key, String value) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.commit();
	}
}
