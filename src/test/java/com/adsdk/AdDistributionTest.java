/*
 * Drives the game's ad layer under Robolectric against a local DistributionServer on port 8080.
 * Each test first tells the server which networks to hand out, which banner provider and fallback
 * to use, and the refresh seconds. It then starts the ads, waits until the answer is saved under
 * DISTRIBUTION_V2 in the default preferences, and checks banners, interstitials and log lines. The
 * helpers poll with 20-second limits, and idle steps the game host forward so that posted work and
 * layout run between checks.
 */
package com.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import adserver.DistributionServer;

import com.adapter.smaato.BannerContainer;
import com.adapter.smaato.RefreshHandler;
import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdRegistration;
import com.daldevan.diamondballcrush.GameHost;
import com.daldevan.diamondballcrush.GameLevel;
import com.daldevan.diamondballcrush.GameScreen;
import com.daldevan.diamondballcrush.R;
import com.google.android.gms.ads.AdView;
import com.inmobi.monetization.IMBanner;
import com.millennialmedia.android.MMAdView;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import torvozo.android.sdk.BCADAdSize;
import torvozo.android.sdk.BCADAdType;
import torvozo.android.sdk.BCADAdView;
import torvozo.android.sdk.BCADAdViewListener;
import torvozo.android.sdk.BCADRequest;

/** The ad layer as the game joins it, with the distribution served by the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AdDistributionTest {
    /**
     * AdMob ids the server hands out; unlike the default's ids, these make the AdMob banner fill,
     * as the admob test checks.
     */
    private static final String ADMOB_BANNER = "ca-app-pub-1234/1001";
    private static final String ADMOB_INTERSTITIAL = "ca-app-pub-1234/1002";

    private DistributionServer server;
    /**
     * The game's entry on the server; each test adds its networks and banner plan to it before
     * anything is asked.
     */
    private DistributionServer.Setup app;
    /**
     * A bare resumed activity used as the context for initialize, the preferences and idle.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        GameHost.prepare();
        // A new process's banner refresh loop: the static one still counts as started, but the
        // looper's queue that held it was emptied after the last test.
        Field loop = BannerContainer.class.getDeclaredField("refreshHandler");
        // refreshHandler is private and static, so it is opened by reflection and set with a null
        // target.
        loop.setAccessible(true);
        loop.set(null, new RefreshHandler());
        // The port is fixed, so stop must free it before the next test starts another server on
        // it.
        server = new DistributionServer("127.0.0.1", 8080);
        server.start();
        // Answers are keyed by package and store type GOOGLE, the same pair that initialize and
        // the hand-built request send.
        app = server.setup("com.daldevan.diamondballcrush", "GOOGLE");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void stop() {
        // @After also runs when a test fails, so the port is freed either way.
        server.stop();
    }

    @Test
    public void menuAsksTheServerAndTheGameShowsItsAnswerInTheShop() throws Exception {
        // mmedia gets 0 and admob 100, yet mmedia is named as the banner provider with admob as
        // fallback, refreshing every 30 seconds; the last assertion finds mmedia's first id, 203,
        // on the game's banner.
        app.network("admob", ADMOB_BANNER, ADMOB_BANNER, ADMOB_INTERSTITIAL, null, 100)
                .network("mmedia", "203", "204", "205", null, 0)
                .banners("mmedia", "admob", 30).chartboost("cbKey1", "cbSign1");
        // Launching the first screen is enough to send the request; awaitStored then blocks until
        // the answer is saved.
        Activity menu = GameHost.launch().get();
        JSONObject stored = new JSONObject(awaitStored(menu));
        assertEquals("mmedia", stored.getJSONObject("banner_provider").getString("provider"));

        // Nothing was stored when the menu started: level select has the default AdMob banner.
        Activity level = Robolectric.buildActivity(GameLevel.class).setup().get();
        assertTrue(banner(level).getNativeBannerView() instanceof AdView);

        // The game loads the stored answer and starts Chartboost's session (destroy).
        Activity game = Robolectric.buildActivity(GameScreen.class).setup().get();
        // One frame lets Chartboost log its cache callback before the log is read.
        idle();
        assertTrue(logs("CHARTBOOST").contains("didCacheInterstitial 'Default' CACHED"));
        // hintButton is private, so reflection reads it; clicking it opens the shop.
        Field hint = GameScreen.class.getDeclaredField("hintButton");
        hint.setAccessible(true);
        ((View) hint.get(game)).performClick();
        // Opening the shop showed the loaded interstitial; the next one loads when it closes.
        assertFalse(AdDistribution.showInterstitial());
        // A frame lets the closed interstitial's reload run, after which another one is ready.
        idle();
        assertTrue(AdDistribution.showInterstitial());
        // The game's banner is the Millennial view, carrying the first id given to mmedia.
        assertEquals("203", ((MMAdView) banner(game).getNativeBannerView()).getApid());
    }

    @Test
    public void requestFromALocaleWithAScriptIsAnsweredAndAFailedOneSaysSo() throws Exception {
        app.network("admob", ADMOB_BANNER, ADMOB_BANNER, ADMOB_INTERSTITIAL, null, 100)
                .banners("admob", "admob", 30);
        // Built by hand with the package, app name, store type and version, so that one request
        // can be sent twice under different conditions.
        DistributionRequest request = new DistributionRequest(activity, "ADS_DISTRIBUTION_V2",
                null, Arrays.<NameValuePair>asList(
                        new BasicNameValuePair("package", "com.daldevan.diamondballcrush"),
                        new BasicNameValuePair("appName", "CrazyBall"),
                        new BasicNameValuePair("storeType", "GOOGLE"),
                        new BasicNameValuePair("cv", "v2")));
        Locale locale = Locale.getDefault();
        // A default locale with a script subtag; the finally block puts the old locale back even
        // when the assertion fails, so later tests are not affected.
        Locale.setDefault(Locale.forLanguageTag("sr-Latn-RS"));
        try {
            assertTrue(request.sendRequest());
        } finally {
            Locale.setDefault(locale);
        }
        // With the server gone, the same request returns false rather than throwing.
        server.stop();
        assertFalse(request.sendRequest());
    }

    @Test
    public void storedDistributionThatDoesNotParseGivesTheDefault() {
        // Holds only a provider name; it is saved before initialize, so initialize finds it stored
        // and falls back to the default.
        store("{\"banner_provider\": {\"provider\": \"smaato\"}}");
        AdDistribution.initialize(activity, "CrazyBall", AdDistribution.StoreType.GOOGLE);
        // getBanner builds the container at once; the frame after it lets the banner's load
        // attempt run.
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        // The default's AdMob ids are placeholders: no banner fills, no interstitial loads.
        assertEquals(0, ((AdView) banner.getNativeBannerView()).getChildCount());
        assertFalse(AdDistribution.showInterstitial());
    }

    @Test
    public void admobInterstitialLoadsAgainWhenClosedAndItsBannerFills() throws Exception {
        app.network("admob", ADMOB_BANNER, ADMOB_BANNER, ADMOB_INTERSTITIAL, null, 100)
                .banners("admob", "admob", 30);
        distribute();
        assertInterstitialShowsAndLoadsAgainWhenClosed();
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        // One child: the served ids filled the AdView, unlike the default's ids in the test above.
        assertEquals(1, ((AdView) banner.getNativeBannerView()).getChildCount());
    }

    @Test
    public void amazonAppKeyLoadsItsInterstitialAndBanner() throws Exception {
        // Amazon is given one app key and two empty ids; the same key drives both its interstitial
        // and its banner.
        app.network("amazon", "amzKey42", "", "", null, 100).banners("amazon", "amazon", 30);
        distribute();
        assertInterstitialShowsAndLoadsAgainWhenClosed();
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        assertEquals(1, ((AdLayout) banner.getNativeBannerView()).getChildCount());
    }

    @Test
    public void amazonInterstitialThatFailedToLoadLoadsAgainWhenNextAskedFor() throws Exception {
        // With the key "no key" the first interstitial load fails.
        app.network("amazon", "no key", "", "", null, 100).banners("amazon", "amazon", 30);
        distribute();
        // The failure passes (the stand-in fails a load only for an unusable key).
        AdRegistration.setAppKey("amzKey42");
        // False: nothing is loaded yet, but this call is what starts the next load.
        assertFalse(AdDistribution.showInterstitial());
        idle();
        assertTrue(AdDistribution.showInterstitial());
    }

    @Test
    public void millennialInterstitialLoadsAgainAndAFailedBannerShowsTheFallback()
            throws Exception {
        // Millennial takes the interstitials with id 205, while its banner ids of "0" make the
        // banner fail and bring in the admob fallback.
        app.network("mmedia", "0", "0", "205", null, 100)
                .network("admob", ADMOB_BANNER, ADMOB_BANNER, ADMOB_INTERSTITIAL, null, 0)
                .banners("mmedia", "admob", 30);
        distribute();
        assertInterstitialShowsAndLoadsAgainWhenClosed();
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        // The container keeps the Millennial view as its native banner but shows the AdMob
        // fallback as its first child.
        assertTrue(banner.getNativeBannerView() instanceof MMAdView);
        assertTrue(banner.getChildAt(0) instanceof AdView);
    }

    @Test
    public void inmobiInterstitialLoadsAgainAndAFailedBannerStays() throws Exception {
        // The InMobi interstitial loads with imApp77, while the banner given "no id" fails.
        app.network("inmobi", "no id", "", "imApp77", null, 100)
                .network("admob", ADMOB_BANNER, ADMOB_BANNER, ADMOB_INTERSTITIAL, null, 0)
                .banners("inmobi", "admob", 30);
        distribute();
        assertInterstitialShowsAndLoadsAgainWhenClosed();
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        // The failed IMBanner stays the first child even though an admob fallback is named.
        assertTrue(banner.getChildAt(0) instanceof IMBanner);
    }

    @Test
    public void failedSmaatoBannerShowsTheFallbackUntilTheNextRefresh() throws Exception {
        app.network("smaato", "0", "0", "1102", "923", 100)
                .network("admob", ADMOB_BANNER, ADMOB_BANNER, ADMOB_INTERSTITIAL, null, 0)
                .banners("smaato", "admob", 45);
        distribute();
        // Smaato's interstitial is ready after one distribute, with no close-and-reload cycle.
        assertTrue(AdDistribution.showInterstitial());
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        assertTrue(banner.getChildAt(0) instanceof AdView);
        // Refreshes reach resumed containers only, every refresh_rate seconds.
        banner.resume();
        // At 44 seconds no refresh has run and the fallback still shows; at 45 it runs, and the
        // Smaato view is the first child again.
        shadowOf(Looper.getMainLooper()).idleFor(44, TimeUnit.SECONDS);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertSame(banner.getNativeBannerView(), banner.getChildAt(0));
    }

    @Test
    public void chartboostSessionFromDestroyShowsAndCachesTheNextInterstitial() throws Exception {
        // Chartboost takes the interstitials with empty ids, and its keys come from the chartboost
        // call; Smaato, with ids of "0", is the banner provider with chartboost as fallback.
        app.network("chartboost", "", "", "", null, 100)
                .network("smaato", "0", "0", "0", "923", 0)
                .banners("smaato", "chartboost", 30).chartboost("cbKey1", "cbSign1");
        distribute();
        // Chartboost has no banners: a failed banner keeps its own view.
        BannerContainer banner = AdDistribution.getBanner(activity);
        idle();
        assertSame(banner.getNativeBannerView(), banner.getChildAt(0));
        // destroy is what starts Chartboost's session, as in the menu test; its effects are logged
        // under the CHARTBOOST tag.
        AdDistribution.destroy(activity);
        idle();
        assertFalse(AdDistribution.showInterstitial());
        idle();
        // The log must hold a cache before the first show, then show, dismiss and close in that
        // order, and end with another cache for the next interstitial.
        List<String> said = logs("CHARTBOOST");
        int shown = said.indexOf("didShowInterstitial 'Default' REQUEST");
        assertTrue(said.indexOf("didCacheInterstitial 'Default' CACHED") < shown);
        assertEquals(Arrays.asList("didShowInterstitial 'Default' REQUEST",
                "didDismissInterstitial 'Default' REQUEST",
                "didCloseInterstitial 'Default' REQUEST"), said.subList(shown, shown + 3));
        assertEquals("didCacheInterstitial 'Default' CACHED", said.get(said.size() - 1));
    }

    @Test
    public void torvozoBannerLoadsItsAdCodeIntoItsWebViewAndTellsItsListener() throws Exception {
        // The first torvozo id, 7, ends up as partnerid in the ad code.
        app.network("torvozo", "7", "8", "9", null, 100).banners("torvozo", "torvozo", 30);
        distribute();
        // Torvozo gives no interstitial, so showInterstitial stays false.
        assertFalse(AdDistribution.showInterstitial());
        BannerContainer banner = AdDistribution.getBanner(activity);
        // The BCADAdView's first child is the WebView that receives the ad code.
        WebView web = (WebView) ((BCADAdView) banner.getNativeBannerView()).getChildAt(0);
        // Runs the page-loaded callbacks, so the view goes on to load its ad code.
        shadowOf(web).performSuccessfulPageLoadClientCallbacks();
        // The code asks for an image at 320x50 under partner 7.
        assertTrue(awaitAdCode(web).contains(
                "var bcads_vars={partnerid:7,get:'image',imgsize:'320x50',"));
        idle();
        // The BCAD log line shows that the listener heard the load finish.
        assertTrue(logs("BCAD").contains("BCADAdViewDidLoadAd"));
    }

    @Test
    public void torvozoTellsItsListenerOnTheMainThreadThatAnAdWillLoad() throws Exception {
        final List<Boolean> onMainThread = new ArrayList<Boolean>();
        // Built directly, without any distribution, to see which thread the listener is called on.
        BCADAdView view = new BCADAdView(activity, BCADAdType.BCAD_TYPE_IMAGE,
                BCADAdSize.BCAD_SIZE_320x50);
        view.setListener(new BCADAdViewListener() {
            public void BCADAdViewWillLoadAd() {
                onMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
            public void BCADAdViewDidLoadAd() {
            }
            public void BCADAdViewWillLeaveApplication() {
            }
        });
        // A default request, whose autorefresh of 0 turns refreshing off.
        view.loadRequest(new BCADRequest());
        // By the time the ad code is loaded, the will-load callback has fired.
        awaitAdCode((WebView) view.getChildAt(0));
        // Exactly one call, and it ran on the main looper.
        assertEquals(Arrays.asList(true), onMainThread);
    }

    /**
     * Polls every 20 ms for up to 20 seconds and runs a frame each time, so main-thread posts can
     * deliver the code; it fails with "no ad code loaded" on timeout.
     */
    private String awaitAdCode(WebView web) throws InterruptedException {
        ShadowWebView page = shadowOf(web);
        long end = System.currentTimeMillis() + 20000;
        while (page.getLastLoadData() == null) {
            assertTrue("no ad code loaded", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
        return page.getLastLoadData().data;
    }

    /** Starts the ads twice, as two starts of the app do: the first asks, the next one loads. */
    private void distribute() throws InterruptedException {
        AdDistribution.initialize(activity, "CrazyBall", AdDistribution.StoreType.GOOGLE);
        // Without this wait, the second initialize would find nothing stored and would load the
        // default.
        awaitStored(activity);
        AdDistribution.initialize(activity, "CrazyBall", AdDistribution.StoreType.GOOGLE);
        // One frame lets the ads built from the stored answer start loading.
        idle();
    }

    /**
     * Unlike awaitAdCode, this only sleeps and rereads the key; it never runs the looper.
     */
    private static String awaitStored(Activity activity) throws InterruptedException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        long end = System.currentTimeMillis() + 20000;
        while (prefs.getString("DISTRIBUTION_V2", null) == null) {
            assertTrue("no distribution stored", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return prefs.getString("DISTRIBUTION_V2", null);
    }

    private void store(String distribution) {
        // commit writes at once, so an initialize straight after it reads the value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("DISTRIBUTION_V2", distribution).commit();
    }

    private void assertInterstitialShowsAndLoadsAgainWhenClosed() {
        // The first true shows the loaded interstitial; after a frame, a second true shows that a
        // new one loaded once the first closed.
        assertTrue(AdDistribution.showInterstitial());
        idle();
        assertTrue(AdDistribution.showInterstitial());
    }

    private static BannerContainer banner(Activity activity) {
        // The container is the first child of the view with id adLayout.
        return (BannerContainer) ((ViewGroup) activity.findViewById(R.id.adLayout)).getChildAt(0);
    }

    private static List<String> logs(String tag) {
        // Keeps only the message text for the tag, in the order it was logged.
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** Lets a frame's time pass: layout waits for the next frame, and the looper's work with it. */
    private void idle() {
        // Every wait for asynchronous ad work goes through here, with the same step of 16.
        GameHost.run(activity, 16);
    }
}
