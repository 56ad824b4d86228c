/*
 * Posts a JSON object to a URL as an application/json body and returns the reply body as text, or
 * null when the request fails. Each call builds its own HTTP client, sets a 10 second connection
 * timeout and shuts the client's connection manager down afterwards. readStream turns the response
 * stream into a string.
 */
package com.app.tracking;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

public class JsonHttpPoster {
	/**
	 * Synchronized on the class, so hits from concurrent tasks are sent one at a time.
	 */
	public synchronized static String postJson(JSONObject inData, String url) {
		String json = null;
		Log.e("befor Hit json", "" + inData);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// Only connecting is bounded at 10000 ms; no limit is set here on waiting for the
			// reply.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
					10000);

			HttpPost hitPost = new HttpPost(url);

			StringEntity se = new StringEntity(inData.toString());
			se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
					"application/json"));

			hitPost.setEntity(se);
			HttpResponse resp;
			resp = httpClient.execute(hitPost);
			// The status code is not checked, so an error page body is returned like any other
			// reply.
			if (resp != null) {
				json = readStream(resp.getEntity().getContent());
				Log.e("after Hit json", "" + json);
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e("Exception", "" + e);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.e("Exception", "" + e);
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("Exception", "" + e);
		}
		catch (Throwable e) {
			e.printStackTrace();
			Log.e("Exception", "" + e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return json;
	}

	 private static String readStream(InputStream is) {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	        StringBuilder sb = new StringBuilder();

	        String line = null;
	        try {
	            // Each line gets a trailing newline, so a one-line body {"a":1} comes back as
	            // {"a":1} plus a newline; a read error keeps what was read so far.
	            while ((line = reader.readLine()) != null) {
	                sb.append(line + "\n");
	            }
	        } catch (IOException e) {
	        	Log.e("convert Stream error",""+e);
	        } finally {
	            try {
	                is.close();
	            } catch (IOException e) {
	            	Log.e("closing stream error",""+e);
	            }
	        }
	        return sb.toString();
	    }


	
}
