/*
 * Runs the app promotion flow under Robolectric against a local PromotionServer. The Promotion
 * activity, or AppPromotion with a store type, asks getApp, shows the answered app in a dialog,
 * opens a store link on Download, and posts hits for Later and for installs of the promoted app.
 * Each APPS row gives the name at index 0, the package at 1 and shown text at 2, and the server
 * records every request and hit. Prefence keeps a code that moves on after each app, so code 0
 * answers APPS[1] and code 1 answers APPS[2]. Requests run on AsyncTask's pool, so the helpers
 * alternate looper time with sleeps until a condition holds or 20 seconds pass.
 */
package com.app.apppromotion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldevan.diamondballcrush.GameHost;

import example.promotions.PromotionServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    /**
     * The game's own package, which must come back as app_url in the getApp request.
     */
    private static final String GAME = "com.daldevan.diamondballcrush";
    /**
     * The packages answered for code 0 and for code 1.
     */
    private static final String FIRST = PromotionServer.APPS[1][1];
    private static final String SECOND = PromotionServer.APPS[2][1];

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh server.
     */
    private final PromotionServer server = new PromotionServer();

    @Before
    public void startServer() throws Exception {
        GameHost.prepare();
        // Clearing Picasso's singleton makes the next icon load build a new one instead of reusing
        // one left by an earlier test.
        GameHost.clearStatic("com.squareup.picasso.Picasso", "singleton");
        server.start();
    }

    @After
    public void stopServer() {
        server.stop();
        // Waits out pending AsyncTask work, so no request from this test reaches the next test's
        // server.
        drain();
    }

    @Test
    public void promotionAsksGetAppAndShowsTheAppWithItsIcon() throws Exception {
        Activity promotion = Robolectric.buildActivity(Promotion.class).setup().get();
        Dialog dialog = awaitDialog(PromotionServer.APPS[1][0]);
        // The first request carries the game's package, the category google for the Promotion
        // activity, and code 0.
        JSONObject asked = server.asked().get(0);
        assertEquals(GAME, asked.getString("app_url"));
        assertEquals("google", asked.getString("app_category"));
        assertEquals("0", asked.getString("code"));
        assertNotNull(find(dialog, PromotionServer.APPS[1][2]));
        assertNotNull(find(dialog, "Download"));
        assertNotNull(find(dialog, "Later"));
        // The first ImageView found in the dialog is taken as the icon.
        ImageView icon = (ImageView) find(dialog.getWindow().getDecorView(),
                view -> view instanceof ImageView);
        // The icon loads in the background; once it has a drawable, the server must have served
        // the first app's icon.
        await(() -> icon.getDrawable() != null);
        assertTrue(server.icons().contains(FIRST));
        // The code moved from 0 to 1 after the answer.
        assertEquals(1, Prefence.getPrefence(promotion).getInt("code"));
    }

    @Test
    public void installedPromotedAppIsPassedOver() throws Exception {
        // Registers the first answer's package as installed before anything is asked.
        install(FIRST);
        Activity promotion = Robolectric.buildActivity(Promotion.class).setup().get();
        awaitDialog(PromotionServer.APPS[2][0]);
        // The installed app caused a second ask with code 1, which answered the second app and
        // left the code at 2.
        assertEquals("1", server.asked().get(1).getString("code"));
        assertEquals(2, Prefence.getPrefence(promotion).getInt("code"));
    }

    @Test
    public void withoutNetworkNothingIsAsked() {
        // Set before the activity starts, so the very first check already sees no connection.
        networkDown();
        Robolectric.buildActivity(Promotion.class).setup();
        // Gives any request that had started the time to reach the server before the checks.
        settle();
        assertTrue(server.asked().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void failedOrUnsuccessfulAnswerAsksAgain() throws Exception {
        // The server is down for the first ask, so that ask fails.
        server.stop();
        Context context = RuntimeEnvironment.getApplication();
        // Code set to APPS.length, past the served rows, so the answer stays unsuccessful even
        // once the server is back.
        Prefence.getPrefence(context).setInt("code", PromotionServer.APPS.length);
        Robolectric.buildActivity(Promotion.class).setup();
        // One second of looper time with nothing answering.
        idle(1000);
        server.start();
        // Two or more recorded asks show that asking goes on after a failure and again after an
        // unsuccessful answer.
        await(() -> server.asked().size() >= 2);
        for (JSONObject asked : server.asked()) {
            // Neither outcome moved the code on.
            assertEquals("" + PromotionServer.APPS.length, asked.getString("code"));
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void downloadOpensTheGooglePlayLink() {
        Activity promotion = Robolectric.buildActivity(Promotion.class).setup().get();
        Dialog dialog = awaitDialog(PromotionServer.APPS[1][0]);
        // The google store type gives a market details link.
        assertEquals("market://details?id=" + FIRST, download(promotion, dialog));
        // Download also dismisses the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void downloadOpensTheSamsungAndAmazonLinks() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Each initialize asks again with the saved code, so the three asks here get APPS[1],
        // APPS[2] and APPS[3].
        new AppPromotion(host, "samsung").initialize();
        Dialog dialog = awaitDialog(PromotionServer.APPS[1][0]);
        assertEquals("samsung", server.asked().get(0).getString("app_category"));
        assertEquals("samsungapps://ProductDetail/" + FIRST, download(host, dialog));

        // With checks on, starting an intent that no installed activity resolves fails; the amazon
        // cases depend on this.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // With only http links openable, amazon falls back to the web link.
        opens("http");
        new AppPromotion(host, "amazon").initialize();
        dialog = awaitDialog(PromotionServer.APPS[2][0]);
        assertEquals("http://www.amazon.com/gp/mas/dl/android?p=" + SECOND, download(host, dialog));

        // Once amzn links are openable, the amazon app link is used instead.
        opens("amzn");
        new AppPromotion(host, "amazon").initialize();
        dialog = awaitDialog(PromotionServer.APPS[3][0]);
        assertEquals("amzn://apps/android?p=" + PromotionServer.APPS[3][1], download(host, dialog));
    }

    @Test
    public void laterPostsALaterHit() throws Exception {
        Robolectric.buildActivity(Promotion.class).setup();
        Dialog dialog = awaitDialog(PromotionServer.APPS[1][0]);
        // Later dismisses the dialog and posts a hit.
        find(dialog, "Later").performClick();
        assertFalse(dialog.isShowing());
        await(() -> !server.hits().isEmpty());
        // The settle makes sure a second hit would already have arrived.
        settle();
        assertEquals(1, server.hits().size());
        assertEquals(FIRST, server.hits().get(0).getString("app_url"));
        // A Later hit carries code 2, the promoted package and nothing else.
        assertEquals("2", server.hits().get(0).getString("code"));
    }

    @Test
    public void installOfThePromotedAppPostsADownloadHit() throws Exception {
        Robolectric.buildActivity(Promotion.class).setup();
        awaitDialog(PromotionServer.APPS[1][0]);
        // The install of the promoted package posts a hit with code 1.
        packageAdded(FIRST);
        await(() -> !server.hits().isEmpty());
        assertEquals(FIRST, server.hits().get(0).getString("app_url"));
        assertEquals("1", server.hits().get(0).getString("code"));
    }

    @Test
    public void otherPackageOrNoNetworkPostsNothing() throws Exception {
        Robolectric.buildActivity(Promotion.class).setup();
        awaitDialog(PromotionServer.APPS[1][0]);
        // A package other than the promoted one posts nothing.
        packageAdded(SECOND);
        networkDown();
        // Without a connection even the promoted package posts nothing.
        packageAdded(FIRST);
        settle();
        assertTrue(server.hits().isEmpty());
    }

    @Test
    public void failedHitsAreSentAgain() throws Exception {
        Robolectric.buildActivity(Promotion.class).setup();
        Dialog dialog = awaitDialog(PromotionServer.APPS[1][0]);
        // The server is down before either hit is sent, so both fail first.
        server.stop();
        find(dialog, "Later").performClick();
        packageAdded(FIRST);
        idle(1000);
        server.start();
        // Both hits arrive once the server is back; their order is not fixed, so only the presence
        // of codes 1 and 2 is checked.
        await(() -> server.hits().size() >= 2);
        List<String> codes = new ArrayList<String>();
        for (JSONObject hit : server.hits()) {
            assertEquals(FIRST, hit.getString("app_url"));
            codes.add(hit.getString("code"));
        }
        assertTrue(codes.contains("1") && codes.contains("2"));
    }

    /** Hands the package-added broadcast to the receivers that the manifest registers for it. */
    private static void packageAdded(String pkg) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.fromParts("package", pkg, null));
        // Exactly one manifest receiver must match; it is built from its class name and called
        // directly, so the broadcast never passes through the system.
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(added, 0);
        assertEquals(1, receivers.size());
        for (ResolveInfo receiver : receivers) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance())
                    .onReceive(context, added);
        }
    }

    /** Installs an app that opens VIEW links of the scheme. */
    private static void opens(String scheme) {
        // A made-up app named com.example. plus the scheme.
        ComponentName app = new ComponentName("com.example." + scheme, "com.example.Open");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        // The activity is added first, then the filter is attached to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addActivityIfNotPresent(app);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addIntentFilterForActivity(app, filter);
    }

    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // Makes the package manager report the package as installed, which is what the promotion
        // checks.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The active network stays but is not connected. */
    private static void networkDown() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Wi-Fi marked available but DISCONNECTED, so NetworkUtil's two checks both read false.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.DISCONNECTED));
    }

    /** Taps Download and returns the link of the activity that it starts. */
    private static String download(Activity host, Dialog dialog) {
        find(dialog, "Download").performClick();
        // The data of the intent that the click started is the store link.
        return shadowOf(host).getNextStartedActivity().getDataString();
    }

    private static Dialog awaitDialog(String appName) {
        // The dialog must be showing and must hold the app's name, so a dialog left from an
        // earlier ask does not count.
        await(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog(), appName) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the looper run until every hit sent so far has had its answer. */
    private static void settle() {
        // Looper time first so hits get started, then a wait on the pool, then looper time again
        // so their results are delivered.
        idle(250);
        drain();
        idle(250);
    }

    private static void drain() {
        // AsyncTask runs its work on this pool, whose counts show when it is done.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 20000;
        // Waits until the completed count catches up with the task count; unlike await, it returns
        // quietly after 20 seconds.
        while (pool.getCompletedTaskCount() < pool.getTaskCount()
                && System.currentTimeMillis() < end) {
            sleep();
        }
    }

    private static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20000;
        // Each pass runs 250 ms of looper time and then sleeps 10 ms, so both main-thread posts
        // and background work move on; it fails after 20 seconds.
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(250);
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            // An interrupt fails the test rather than being swallowed.
            throw new AssertionError(e);
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static TextView find(Dialog dialog, String text) {
        // Matches a TextView whose text equals the string exactly, searching from the dialog's
        // decor view.
        return (TextView) find(dialog.getWindow().getDecorView(), view -> view instanceof TextView
                && text.equals(((TextView) view).getText().toString()));
    }

    /**
     * Depth-first with the parent tested before its children; returns the first match, or null
     * when none is found.
     */
    private static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
