/*
 * Picks the ad network that shows banners and interstitials, based on a JSON distribution.
 * initialize starts a background DistributionRequest, which saves the server's JSON in default
 * preferences. It then parses whatever JSON is already stored, or a built-in default when nothing
 * is stored or parsing fails. Parsing fills the static state used by the other methods: the banner
 * adapter, the adapter table and the rotator. getBanner and showInterstitial read that state, so
 * initialize must run first.
 */
package com.adsdk;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.ads.adapter.AdAdapter;
import com.adapter.rotation.RandomRotator;
import com.adapter.rotation.RotationEntry;
import com.adapter.smaato.AbstractAdAdapter;
import com.adapter.smaato.AdMobAdapter;
import com.adapter.smaato.AmazonAdapter;
import com.adapter.smaato.BannerContainer;
import com.adapter.smaato.TorvoZoAdapter;
import com.adapter.smaato.ChartboostAdapter;
import com.adapter.smaato.InMobiAdapter;
import com.adapter.smaato.MillennialAdapter;
import com.adapter.smaato.SmaatoAdapter;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdDistribution {
	
	public static String PROVIDER_ADMOB = "ADMOB";
	public static String PROVIDER_MMEDIA = "MMEDIA";
	public static String PROVIDER_INMOBI = "INMOBI";
	public static String PROVIDER_SMAATO = "SMAATO";
	public static String PROVIDER_INNERACTIVE = "INNERACTIVE";
	public static String PROVIDER_TORVOZO = "TORVOZO";
	public static String PROVIDER_MOBCLIX = "MOBCLIX";
	public static String PROVIDER_LEADBOLT = "LEADBOLT";
	public static String PROVIDER_CHARTBOOST = "CHARTBOOST";
	public static String PROVIDER_TAPIT = "TAPIT";
	public static String PROVIDER_AMAZON = "AMAZON";
  
	public static String VENDOR_GOOGLE = "Google";
    public static String VENDOR_SAMSUNG = "Samsung";
    public static String VENDOR_AMAZON = "Amazon";
    
	/**
	 * Built from the interstitial_dist entries; each call to next() returns a provider name that
	 * is used as a key into providers.
	 */
	private static RandomRotator distribution;
	
	/**
	 * Interstitial adapters keyed by the adprovider string exactly as it appears in the JSON, so
	 * lookups here are case-sensitive.
	 */
	private static Hashtable<String,AdAdapter>providers;
	
	/**
	 * Adapter that creates banners; it comes from banner_provider.provider.
	 */
	private static AdAdapter currentProvider;
	
	/**
	 * toString() gives the value sent as the storeType request parameter.
	 */
	public enum StoreType {
		GOOGLE { public String toString() { return "GOOGLE"; }},
		SAMSUNG { public String toString() { return "SAMSUNG"; }},
		AMAZON { public String toString() { return "AMAZON"; }},
		OTHER { public String toString() { return "OTHER"; }}
	};

	/**
	 * Used when nothing is stored or the stored JSON fails to parse. The IDs are placeholders.
	 * Parsing this gives an admob banner with an mmedia fallthru and rotation entries mmedia 0 and
	 * admob 100, which org.json getInt reads from the quoted numbers.
	 */
	private static void loadDefaultDistribution(Activity activity){
		
		providers = new Hashtable<String, AdAdapter>();
		
		String def = "{\"banner_provider\": " + 
				"{\"provider\": \"admob\"," + 
					"\"fallthru_provider\": \"mmedia\"," + 
					"\"banner_id\": \"YOUR_ADMOB_AD_UNIT_ID\"," + 
					"\"large_id\": \"YOUR_ADMOB_AD_UNIT_ID\"," + 
					"\"interstitial_id\": \"YOUR_ADMOB_AD_UNIT_ID\"," + 
					"\"refresh_rate\": 30}," + 
					"\"chartboost_details\": {\"appkey\": \"YOUR_CHARTBOOST_APP_KEY\",\"app_sign\": \"YOUR_CHARTBOOST_APP_SIGNATURE\"},"+
				"\"interstitial_dist\": [" +
					"{ " +
					  "\"adprovider\": \"mmedia\"," + 
					   "\"banner_id\": \"YOUR_MMEDIA_APID\"," + 
					   "\"large_id\": \"YOUR_MMEDIA_APID\"," + 
					   "\"interstitial_id\": \"YOUR_MMEDIA_APID\"," + 
					   "\"dist_percent\": \"0\"" + 
					"}," +
					"{ " +
					  "\"adprovider\": \"admob\"," + 
					   "\"banner_id\": \"YOUR_ADMOB_AD_UNIT_ID\"," + 
					   "\"large_id\": \"YOUR_ADMOB_AD_UNIT_ID\"," + 
					   "\"interstitial_id\": \"YOUR_ADMOB_AD_UNIT_ID\"," + 
					   "\"dist_percent\": \"100\"" + 
					"}" +
				"]}";
		
		parseDistribution(activity, def);
	}
	
	/**
	 * Returns false on any exception, such as a missing key or malformed JSON. Adapters
	 * initialized before the failure stay initialized.
	 */
	private static boolean parseDistribution(Activity activity, String distStr){
		Log.e("ADSDK",distStr);
		// Cleared first so that entries from an earlier parse do not remain.
		providers = new Hashtable<String, AdAdapter>();
		try {
			JSONObject json = new JSONObject(distStr);
			JSONObject bannerJson = json.getJSONObject("banner_provider");
			// Stored in a static field of AbstractAdAdapter, so one refresh rate applies to all
			// adapters.
			AbstractAdAdapter.refreshInterval = bannerJson.getInt("refresh_rate");
			String provider = bannerJson.getString("provider");
			String fallthru = bannerJson.getString("fallthru_provider");
			
			
			
			String bannerProviderPub = null;
			
			// Only smaato reads publisher_id; for other providers null is passed to init.
			if(provider.equalsIgnoreCase("smaato")){
				bannerProviderPub = bannerJson.getString("publisher_id");
			}
			String bannerId = bannerJson.getString("banner_id");
			String largeId = bannerJson.getString("large_id");
			String inters = bannerJson.getString("interstitial_id");
			
			currentProvider = providerFor(provider);
			currentProvider.init(activity, bannerId, largeId, inters, bannerProviderPub);
			
			JSONArray distJson = json.getJSONArray("interstitial_dist");
			RotationEntry[] dist = new RotationEntry[distJson.length()];
			for (int i = 0; i < dist.length; i++) {
				JSONObject ent = distJson.getJSONObject(i);
				String distProvider = ent.getString("adprovider");
				
				String provPub = null;
				
				if(distProvider.equalsIgnoreCase("smaato")){
					provPub = ent.getString("publisher_id");
				}
				String provBannerId = ent.getString("banner_id");
				String provLargeId = ent.getString("large_id");
				String provInters = ent.getString("interstitial_id");
				int distPercent = ent.getInt("dist_percent");
			  
				// The percent is passed to RotationEntry unchanged; nothing here checks that the
				// values add up to 100.
				dist[i] = new RotationEntry(distProvider,distPercent);
				
				AdAdapter adapter = providerFor(distProvider);
				adapter.init(activity, provBannerId, provLargeId, provInters, provPub);
				
				// Duplicate adprovider names overwrite the earlier adapter, while both rotation
				// entries remain.
				providers.put(distProvider, adapter);
				
			}
			// If fallthru does not exactly match an adprovider key, get returns null and null
			// becomes the fallback.
			currentProvider.setFallback(providers.get(fallthru));
			
			
			// chartboost_details is required; if it is missing, the whole parse fails even though
			// the other adapters are already set.
			JSONObject chartboostJson = json.getJSONObject("chartboost_details");
			String appkey = chartboostJson.getString("appkey");
			String app_sign = chartboostJson.getString("app_sign");
			
			ChartboostAdapter chartBoost = ChartboostAdapter.getInstance();
			chartBoost.init(activity, appkey, app_sign, "", "");
			
			// Assigned only after every step succeeds, so a failed parse never sets the rotator.
			distribution = new RandomRotator(dist);
			Log.e("ADSDK","distribution loaded");
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("ADSDK","distribution not loaded: ");
		}
		return false;
	}
	
	/**
	 * Reads the stored copy at call time, so JSON saved later by the request thread is only picked
	 * up by a later call.
	 */
	private static void loadDistribution(Activity activity){
		String dist = getStoredDistribution("DISTRIBUTION_V2", activity);
		
		if(dist!=null){
			
			if(!parseDistribution(activity, dist)){
				loadDefaultDistribution(activity);
			};
		}else{
			loadDefaultDistribution(activity);
		}
	}
	
	
	/**
	 * The network request runs on its own thread, and loading does not wait for it to finish.
	 */
	public static void initialize(Activity activity,String appName,StoreType storeType){
		
		requestDistribution(activity,appName,storeType);
		
		loadDistribution(activity);
	}
	
	/**
	 * storeType sends the enum's toString, for example "GOOGLE". cv is fixed at "v2".
	 */
	private static void requestDistribution(Activity activity,String appName,StoreType storeType){
		List<NameValuePair> params = new ArrayList<NameValuePair>(3);
		params.add(new BasicNameValuePair("package", activity.getPackageName()));
		params.add(new BasicNameValuePair("appName", appName));
		params.add(new BasicNameValuePair("storeType", storeType.toString()));
		params.add(new BasicNameValuePair("cv", "v2"));
		
		new DistributionRequest(activity, "ADS_DISTRIBUTION_V2", null, params).start();
	}
	
	private static String getStoredDistribution(String key, Activity activity) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(activity);
		return settings.getString(key, null);
	}

	public static void destroy(Activity activity){
		ChartboostAdapter.getInstance().startSession(activity);
	}
	
	/**
	 * Returns false when no distribution has been loaded; otherwise returns the result of the
	 * rotated adapter's showInterstitial.
	 */
	public static boolean showInterstitial(){
		boolean flag = false;
		if(distribution!=null){
			String provider = distribution.next();
			AdAdapter adapter = providers.get(provider);
			Log.e("ADSDK--DISTRIBUTION::", provider);
			flag = adapter.showInterstitial();
			
			
		}
		return flag;
	}
	
	public static BannerContainer getBanner(Activity activity){
		return currentProvider.createBanner(activity);
	}
	
	/**
	 * Matches names against the PROVIDER_ constants ignoring case. Any name without a branch here,
	 * such as "leadbolt" or a typo, gets the AdMob adapter.
	 */
	private static AdAdapter providerFor(String provider){
		if(provider.equalsIgnoreCase(PROVIDER_ADMOB)) return AdMobAdapter.getInstance();
		if(provider.equalsIgnoreCase(PROVIDER_MMEDIA)) return MillennialAdapter.getInstance();
		if(provider.equalsIgnoreCase(PROVIDER_CHARTBOOST)) return ChartboostAdapter.getInstance();
		if(provider.equalsIgnoreCase(PROVIDER_AMAZON)) return AmazonAdapter.getInstance();
		if(provider.equalsIgnoreCase(PROVIDER_TORVOZO)) return TorvoZoAdapter.getInstance();
		if(provider.equalsIgnoreCase(PROVIDER_INMOBI)) return InMobiAdapter.getInstance();
		if(provider.equalsIgnoreCase(PROVIDER_SMAATO)) return SmaatoAdapter.getInstance();
		return AdMobAdapter.getInstance();
	}
	
}
