/*
 * Sends one JSON hit to a promotion server off the UI thread and reports the outcome to the
 * AppPromotion that started it. doInBackground posts the first argument through JsonHttpPoster,
 * and onPostExecute hands the reply text to handleResponse, which branches on the hit type given
 * to the constructor. A get_hit reply fills the shared AppBean, while download_hit and later_hit
 * replies are reduced to a success flag. A null reply, which the poster returns on any failure,
 * counts as failure.
 */
package com.app.tracking;

import android.os.AsyncTask;
import android.util.Log;

import com.app.apppromotion.AppBean;
import com.app.apppromotion.AppPromotion;
import com.app.apppromotion.ReferenceHandler;

import org.json.JSONException;
import org.json.JSONObject;

/***------
 * marshall/unmarshall HTTP: sending Hit to server and handling response.
 * 
 *
 */
public class HitReportTask extends AsyncTask<JSONObject, Void, String> {


	private AppPromotion promotion = null;
	private String url = null;
	private String hitType = null;
	@Override
	protected String doInBackground(JSONObject... jsonObjects) {
		return post(jsonObjects);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResponse(result);
	}

	public HitReportTask(AppPromotion promotion, String url,String hitType) {
		super();
		this.promotion = promotion;
		this.url = url;
		this.hitType=hitType;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	/**
	 * Only the first object is sent; calling execute with no arguments throws
	 * ArrayIndexOutOfBoundsException.
	 */
	protected String post(JSONObject... jsonObjects) {
		String json = JsonHttpPoster.postJson(jsonObjects[0], url);
		return json;
	}

	protected void handleResponse(String response) {
		super.onPostExecute(response);
		try {
			// A get_hit reply of {"isSuccess":true,"Result":{...}} copies six fields into the bean
			// before serverResponse(true); a missing field throws JSONException, which reports
			// false instead.
			if (hitType.equalsIgnoreCase("get_hit")) {
				if (response == null) {
					// With no reply, the shared bean is cleared as well as failure being reported.
					ReferenceHandler.getReferenceHandler().setAppBean(null);
					promotion.serverResponse(false);
				} 
				else 
				{
					JSONObject jsonObj = new JSONObject(response);
					boolean success = jsonObj.getBoolean("isSuccess");
					if (success) 
					{
						// If no bean is held, the NullPointerException reaches the generic catch,
						// which only logs and calls back nothing.
						AppBean app = ReferenceHandler.getReferenceHandler()
								.getAppBean();
						jsonObj = jsonObj.getJSONObject("Result");
						app.setAppName(jsonObj.getString("app_name"));
						app.setAppPackage(jsonObj.getString("app_url"));
						app.setAppIcon(jsonObj.getString("app_icon"));
						app.setAppMessage(jsonObj.getString("app_message"));
						app.setSamsungUrl(jsonObj.getString("samsung_url"));
						app.setTotalAppCount(jsonObj.getString("count"));
						promotion.serverResponse(true);
					} 
					else
					{
						promotion.serverResponse(false);
					}

				}
			}
			
			
			else if(hitType.equalsIgnoreCase("download_hit")){
				if(response==null){
					promotion.serverHitResponse(false,"download_hit");
				}else{
					JSONObject jsonObj = new JSONObject(response);
					boolean success = jsonObj.getBoolean("isSuccess");
					if(success){
						promotion.serverHitResponse(true,"download_hit");
					}
					else{
						promotion.serverHitResponse(false,"download_hit");
					}
				}
				
			}
			
			
			else if(hitType.equalsIgnoreCase("later_hit")){
				if(response==null){
					promotion.serverHitResponse(false,"later_hit");
				}else{
					JSONObject jsonObj = new JSONObject(response);
					boolean success = jsonObj.getBoolean("isSuccess");
					if(success){
						promotion.serverHitResponse(true,"later_hit");
					}
					else{
						promotion.serverHitResponse(false,"later_hit");
					}
				}
				
			}
			
		} catch (JSONException e) {
			Log.e("Exception in Post execute", "" + e);
			// A reply that is not the expected JSON is a failed hit, as no reply is.
			if (hitType.equalsIgnoreCase("get_hit")) {
				promotion.serverResponse(false);
			} else {
				promotion.serverHitResponse(false, hitType);
			}
		} catch (Exception e) {
			Log.e("Exception in Post execute", "" + e);
		}
	}

	

}
