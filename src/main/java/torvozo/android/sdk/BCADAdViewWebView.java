/*
 * Shows one banner ad in a WebView whose measured size is fixed to the ad size, and tracks the app
 * install once. The ad page is an HTML page carrying a script snippet with the partner, ad type,
 * size, a device identifier and the application ID. loadRequest starts a background task that does
 * nothing while the last ad is younger than expiry seconds. Otherwise the task builds the snippet
 * off the main thread and hands it to loadHtml on the main thread. Link taps go to an external
 * activity, and listener callbacks report load progress. trackApp runs a separate install-tracking
 * task whose outcome is kept in SharedPreferences and in stopTracking.
 */
package torvozo.android.sdk;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.List;

public class BCADAdViewWebView extends WebView {

	/**
	 * Inserted into the script without quotes, so it must already be a valid JavaScript literal
	 * such as a number.
	 */
	public String partnerID = "";
	public boolean autoLoadRequest = true;

	/**
	 * Read only when adSize is BCAD_SIZE_CUSTOM, and must have the form WIDTHxHEIGHT, for example
	 * "300x250".
	 */
	public String customAdSize = "320x50";

	public BCADAdView parentView = null;
	/**
	 * When true, ad dimensions are multiplied by the screen density; loadHtml also uses it to
	 * choose the viewport meta tag.
	 */
	public boolean enableDensitySize = true;

	private String applicationID = "";

	private BCADAdType adType = BCADAdType.BCAD_TYPE_IMAGE;
	private BCADAdSize adSize = BCADAdSize.BCAD_SIZE_320x50;

	private BCADRequest adRequest = new BCADRequest();
	/**
	 * Time of the last request that produced ad code; null means no ad has been requested yet, so
	 * the next request always proceeds.
	 */
	private Date adDate = null;
	private BCADAdViewListener adViewListener = null;

	/**
	 * A request with a positive autorefresh overwrites this, and the value is multiplied by 1000
	 * before it is compared with elapsed milliseconds.
	 */
	private int expiry = 30; // By default lib will only refresh ad each 30
								// seconds
	private boolean stopTracking = false; // If true, the library stops app
											// tracking

	private String TAG = "BCADAdViewWebView";

	/**
	 * Read once during field initialization, so it reflects the density at construction time.
	 */
	private final float dpiUnit = getResources().getDisplayMetrics().density;

	private Context _ctx;

	public BCADAdViewWebView(Context context, BCADAdType theType,
			BCADAdSize theSize) {
		super(context);
		// Kept for starting activities, reading preferences and querying system services from the
		// background tasks.
		_ctx = context;
		this.adType = theType;
		this.adSize = theSize;
		initWebView();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's measure specs and always reports the ad size, so layout parameters
		// cannot enlarge or shrink the view.
		setMeasuredDimensionAsAdSize();
	}

	/**  this is for Regular AdView Webview **/ 
	private void setMeasuredDimensionAsAdSize() {
		if (adSize == BCADAdSize.BCAD_SIZE_320x50) {
			// With density scaling on and a density of 2.0, this measures 640 by 100 pixels.
			setMeasuredDimension(convertPixel2Density(320),convertPixel2Density(50));
		} else if (adSize == BCADAdSize.BCAD_SIZE_CUSTOM) {
			// "300x250" splits into 300 and 250; a missing part or a non-number throws and falls
			// back to 320x50.
			String[] sizeParts = customAdSize.split("x");
			try {
				setMeasuredDimension(
						convertPixel2Density(Integer.parseInt(sizeParts[0])),
						convertPixel2Density(Integer.parseInt(sizeParts[1])));
			} catch (Exception e) {
				setMeasuredDimension(convertPixel2Density(320),convertPixel2Density(50));
				// Resetting adSize here also makes getAdSize and loadHtml use 320x50 from now on.
				adSize = BCADAdSize.BCAD_SIZE_320x50;
			}
		} else {
			setMeasuredDimension(convertPixel2Density(320),
					convertPixel2Density(50));
			adSize = BCADAdSize.BCAD_SIZE_320x50;
		}

	}	
	

	private int convertPixel2Density(int pixel) {
		if (enableDensitySize) {
			// Rounds up, so 50 at a density of 1.33 gives 67 pixels rather than 66.
			return (int) Math.ceil(pixel * dpiUnit);
		} else {
			return pixel;
		}
	}

	/**
	 * Produces the value sent as get in the script; every type other than text is sent as image.
	 */
	private String getAdType() {
		if (adType == BCADAdType.BCAD_TYPE_TEXT) {
			return "text";
		} else if (adType == BCADAdType.BCAD_TYPE_IMAGE) {
			return "image";
		} else {
			return "image";
		}
	}

	private String getAdSize() {
		if (adSize == BCADAdSize.BCAD_SIZE_320x50) {
			return "320x50";
		} else if (adSize == BCADAdSize.BCAD_SIZE_CUSTOM) {
			return customAdSize;
		} else {
			return "320x50";
		}
	}

	private void initWebView() {
		setWebViewClient(new WebViewClient() {
			// Every navigation from the ad opens an ACTION_VIEW activity instead; NEW_TASK is set
			// because _ctx need not be an Activity, and returning true keeps the WebView from
			// loading the URL itself.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				if (adViewListener != null) {
					adViewListener.BCADAdViewWillLeaveApplication();
				}
				_ctx.startActivity(i);
				return true;
			}

			// Fires once the HTML from loadHtml has finished loading; text ads also start the
			// parent's credit label.
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (adViewListener != null) {// Call this when Ad loaded
					adViewListener.BCADAdViewDidLoadAd();
				}
				if (parentView != null) {
					if (getAdType() == "text") {
						// Add the credit label on Text Ad
						parentView.addCreditLabelAnimation();
					}
				}
			}
		});
		// JavaScript must be on, because the ad markup is a script that loads a remote script.
		getSettings().setJavaScriptEnabled(true);
		getSettings().setLoadWithOverviewMode(true);
		getSettings().setUseWideViewPort(true);
		// A scale of 1 together with overview mode and a wide viewport lets the page size itself
		// to the view width.
		setInitialScale(1);
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		// Fully transparent, so the parent shows through the page's transparent body.
		setBackgroundColor(0x00000000);
	}

	private void loadHtml(String adCode) {
		String strHTML = "";
		String meta = "";
		// Below API level 19, with density scaling off, target-densitydpi=device-dpi maps CSS
		// pixels one to one onto device pixels, matching the unscaled measured size.
		if (!enableDensitySize && Build.VERSION.SDK_INT < 19) {
			meta = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi, width=device-width, initial-scale=1.0, user-scalable=no\">";// Disable
																																				// scaling
		} else {
			meta = "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">";// Keep
																													// the
																													// original
																													// way,
																													// webview
																													// will
																													// handle
																													// scale
		}
		if (adType == BCADAdType.BCAD_TYPE_TEXT) {
			// Text ads size the div to the ad size in CSS pixels so the link cell can centre the
			// text inside it.
			int thisWidth = 320;
			int thisHeight = 50;
			if (adSize == BCADAdSize.BCAD_SIZE_CUSTOM) {
				String[] sizeParts = customAdSize.split("x");
				thisWidth = Integer.parseInt(sizeParts[0]);
				thisHeight = Integer.parseInt(sizeParts[1]);
			}
			String css = "<style>"
					+ "body{padding:0;margin:0;background-color:transparent;color:#FFF;}"
					+ "div{width:" + thisWidth + "px;height:" + thisHeight
					+ "px;text-align:center;display:table;}"
					+ "a:link{color:#FFF;}"
					+ "a:visited{color:#FFF;}"
					+ "a{text-decoration:none;display:table-cell;text-align:center;vertical-align: middle;background-color:#000;}" + "</style>";
			strHTML = meta + css + "<div>" + adCode + "</div>";
			// loadData treats the string as URL-encoded data, so each '#' (as in color:#FFF) is
			// escaped to %23 so that it is not read as the start of a fragment that cuts off the
			// rest of the page.
			loadData(strHTML.replace("#", "%23"), "text/html", null);
		} else {// Build Image Ad
			String css = "<style>"
					+ "body{padding:0;margin:0;background-color:transparent;text-align:center;}"
					+ "a{background-color:#000;display:table-cell;"
					+ "}" + "</style>";
			strHTML = meta + css + "<div>" + adCode + "</div>";
			loadData(strHTML.replace("#", "%23"), "text/html", null);
		}
	}

	public void setListener(BCADAdViewListener listener) {
		adViewListener = listener;
	}

	/**
	 * Call this before loadRequest; tracking with an empty ID sets stopTracking for good, and
	 * later calls to trackApp then do nothing.
	 */
	public void setApplicationID(String id) {
		applicationID = id;
		trackApp();
	}

	/**
	 * Prefers the advertising ID and falls back to the hashed ODIN-1 value; if both fail, the
	 * result is null and is concatenated as the text "null".
	 */
	private String getIdentifyingId(Context ctx) {
		String identifyingId = null;
		identifyingId = getGoogleAdId(ctx);
		if (identifyingId == null) {// If cannot get Google Ad ID, fall back to
									// ODIN1
			identifyingId = ODIN.getODIN1(ctx);
		}
		return identifyingId;

	}
    private String getGoogleAdId(Context ctx) {
    	String adid = null ;
		try {
			// This call blocks and must not run on the main thread; here it is reached only from
			// doInBackground of the two tasks, and any failure leaves the result null.
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
			adid = info.getId();
		} catch (IOException ex) {
		} catch (GooglePlayServicesRepairableException ex) {

		} catch (GooglePlayServicesNotAvailableException ex) {

		} catch (Exception ex) {

		}
		return adid ;
    }

	/**
	 * Always returns true; whether an ad actually loads is reported only through the listener.
	 */
	public boolean loadRequest(BCADRequest requestObj) {
		// Start processing
		trackApp();
		new LoadRequestTask(requestObj).execute();
		return true;
	}

	private class LoadRequestTask extends AsyncTask<String, Void, String> {

		private BCADRequest request;

		public LoadRequestTask(BCADRequest request) {
			this.request = request;
		}

		@Override
		protected String doInBackground(String... params) {
			String adCode = null;
			trackApp();
			if (request != null) {
				// A non-null request replaces the stored one, and a null request reuses the
				// previous adRequest and expiry.
				adRequest = request;
				if (request.autorefresh > 0) {
					expiry = request.autorefresh;
				}
			}

			Date currDate = new Date();
			// With expiry 30 and a last ad 20 s ago, 20000 > 30000 is false, so null is returned
			// and onPostExecute loads nothing; at 31 s the request proceeds.
			if (adDate == null
					|| (currDate.getTime() - adDate.getTime()) > expiry * 1000) {
			} else {
				return adCode;
			}
			// The timestamp is set before the code is built, so another request within the window
			// is skipped even while this one is still running.
			adDate = currDate;
			if (adViewListener != null) {
				// doInBackground runs on a worker thread, so the callback is posted to the main
				// looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						adViewListener.BCADAdViewWillLoadAd();
					}
				});
			}
			String autoRefreshCode = "";
			if (adRequest.autorefresh > 0) {
				// The refresh interval is passed to the script only when it is positive.
				autoRefreshCode = "autorefresh:'" + adRequest.autorefresh + "',";
			}
			// Every value except partnerid is wrapped in single quotes without escaping, so these
			// values must not contain a quote.
			adCode = "<script type='text/javascript'>var bcads_vars={partnerid:"
					+ partnerID
					+ ",get:'"
					+ getAdType()
					+ "',imgsize:'"
					+ getAdSize()
					+ "',udid:'"
					+ getIdentifyingId(_ctx)
					+ "',appid:'"
					+ applicationID
					+ "',"
					+ autoRefreshCode
					+ "browser:'app_android'};</script>"
					+ "<script type='text/javascript' src='http://js.torvozo.net/bcads.js'></script>";

			return adCode;
		}

		@Override
		protected void onPostExecute(String adCode) {
			// No new ad code while the current ad has not expired
			if (adCode != null) {
				// Runs on the main thread, where the WebView may be touched.
				loadHtml(adCode);
			}
		}

	}

	private void trackApp() {
		if (!stopTracking) {

			// The task executes itself in its constructor, so creating it is enough to start it.
			new AppTrackingTask();
		}
	}

	private class AppTrackingTask extends AsyncTask<Void, Void, Void> {
		
		/**
		 * Each preferences file holds a single flag under a key equal to its own name: the first
		 * for the browser launch, the backup for the direct HTTP request.
		 */
		private final String SHARED_PREF_KEY = "TorvoZo_AppTracking_Prefs_key";
		private final String SHARED_PREF_KEY_BACKUP = "TorvoZo_AppTracking_BackUp_Prefs_key";
		PendingIntent startTrackingPI, endTrackingPI;
		String udid, ua;
		
		public AppTrackingTask() {
			execute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			boolean isServiceRespond = true; // Check if service returned 200
			if (applicationID != "") {

				// Process with Shared Prefs Method only
				SharedPreferences prefs = _ctx.getSharedPreferences(SHARED_PREF_KEY, 0);
				SharedPreferences.Editor editor = prefs.edit();
				String tracked = prefs.getString(SHARED_PREF_KEY, null);
				// Two pending intents are prepared: one opens the tracking URL in a viewer, and
				// one brings up AppTrackingActivity 500 ms later. If the app is not in the
				// foreground or is offline, nothing is stored and a later call tries again.
				if (tracked == null) {// First time user open -> Tracking
					udid = getIdentifyingId(_ctx);
					Intent i = new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("http://ads.torvozo.net/apptracking.php?appid="
									+ applicationID
									+ "&udid="
									+ udid));
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startTrackingPI = PendingIntent.getActivity(_ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);
					i = new Intent(_ctx, AppTrackingActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					endTrackingPI = PendingIntent.getActivity(_ctx, 0, i, PendingIntent.FLAG_IMMUTABLE);
					if (isAppOnForeground() == true && isOnline() == true) {
						// The flag is committed before sending, so this launch happens at most
						// once even when sending fails.
						editor.putString(SHARED_PREF_KEY,
								"APP_TRACKED");
						editor.commit();
						try {
							startTrackingPI.send();
						} catch (PendingIntent.CanceledException e) {
						}
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						try {
							endTrackingPI.send();
						} catch (PendingIntent.CanceledException e) {
						}

					}

				} else {
					// Backup Approach
					SharedPreferences prefs_backup = _ctx.getSharedPreferences(
							SHARED_PREF_KEY_BACKUP, 0);
					SharedPreferences.Editor editor_backup = prefs_backup
							.edit();
					String tracked_backup = prefs_backup.getString(
							SHARED_PREF_KEY_BACKUP, null);
					// Once the first method is marked done, later calls use a direct GET request
					// that also carries the URL-encoded user agent.
					if (tracked_backup == null) {
						udid = getIdentifyingId(_ctx);
						ua = getUserAgent();
						editor_backup.putString(
								SHARED_PREF_KEY_BACKUP, "APP_TRACKED");
						// Committed before the request, and removed again on failure by the null
						// put, so a failed attempt is retried on a later call.
						editor_backup.commit();
						try {
							URL url = new URL(
									"http://ads.torvozo.net/apptracking.php?appid="
											+ applicationID + "&udid="
											+ udid + "&ua=" + ua);
							HttpURLConnection connection = (HttpURLConnection) url
									.openConnection();
							connection.setDoInput(true);
							connection.connect();
							int response = connection.getResponseCode();
							connection.disconnect();
							// Only status 200 counts as success; any exception also counts as
							// failure.
							if (response == 200) {// OK
								isServiceRespond = true;
							} else {
								isServiceRespond = false;
							}
						} catch (Exception e) {
							isServiceRespond = false;
						}
						if (!isServiceRespond) {
							// Declare a fail for this attempt
							editor_backup.putString(
									SHARED_PREF_KEY_BACKUP, null);
							editor_backup.commit();

						} else {// Success, no worry any more
							// stopTracking lives only in memory, so a new view re-checks the
							// stored flags on its first call.
							stopTracking = true;
						}
					} else {// Already recorded with this method
						stopTracking = true;
					}
				}
			} else {
				stopTracking = true;
			}
			return null;
		}

		/**
		 * True only when a running process whose name equals this package has foreground
		 * importance; a null process list counts as background.
		 */
		private boolean isAppOnForeground() {
			ActivityManager activityManager = (ActivityManager) _ctx
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
					.getRunningAppProcesses();
			if (appProcesses == null) {
				return false;
			}
			final String packageName = _ctx.getPackageName();

			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
						&& appProcess.processName.equals(packageName)) {
					return true;
				}
			}
			return false;
		}

		private boolean isOnline() {
			ConnectivityManager cm = (ConnectivityManager) _ctx
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			// Requires an active network that is both available and connected; a null network
			// counts as offline.
			if (netInfo != null && netInfo.isAvailable() && netInfo.isConnected()) {
				return true;
			}
			return false;
		}
	}

	private String getUserAgent() {
		String ua = "";
		try {
			// URL-encoded so the user agent can be placed in a query string; returns an empty
			// string on any failure.
			ua = URLEncoder.encode(getSettings().getUserAgentString(), "UTF-8");
		} catch (Exception e) {
		}
		return ua;
	}

}
