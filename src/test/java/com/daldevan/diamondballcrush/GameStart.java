package com.daldevan.diamondballcrush;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.DistributionServer;

import com.app.apppromotion.Promotion;

import example.promotions.PromotionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app in its host with the stand-in servers it talks to: `mvn -q test -Dtest=GameStart`
 * starts the launcher activity, lets the menu's intro run and prints the path of a screenshot of
 * the menu (start), then starts the promotion and prints the path of one of its dialog (promotion).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class GameStart {
    @Test
    public void start() throws Exception {
        GameHost.prepare();
        DistributionServer server = new DistributionServer("127.0.0.1", 8080);
        server.start();
        try {
            // The app's ad setup, as its publisher enters it: AdMob banners, Millennial Media's
            // when one fails, interstitials shared between the two, a new banner every 30 s.
            server.setup("com.daldevan.diamondballcrush", "GOOGLE")
                    .network("admob", "ca-app-pub-1234/1001", "ca-app-pub-1234/1001",
                            "ca-app-pub-1234/1002", null, 50)
                    .network("mmedia", "203", "204", "205", null, 50)
                    .banners("admob", "mmedia", 30);
            Activity menu = GameHost.launch().get();
            GameHost.run(menu, 3000);
            // The menu's request is answered and its distribution stored for the next screens.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
            GameHost.until(menu, () -> prefs.getString("DISTRIBUTION_V2", null) != null);
            System.out.println("Screenshot: " + GameHost.screenshot(menu, "menu"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void promotion() throws Exception {
        GameHost.prepare();
        GameHost.clearStatic("com.squareup.picasso.Picasso", "singleton");
        PromotionServer server = new PromotionServer();
        server.start();
        try {
            Activity promotion = Robolectric.buildActivity(Promotion.class).setup().get();
            GameHost.until(promotion, () -> ShadowDialog.getLatestDialog() != null
                    && ShadowDialog.getLatestDialog().isShowing());
            // The dialog's top row: the promoted app's icon, which Picasso fills, and its name.
            Dialog dialog = ShadowDialog.getLatestDialog();
            ViewGroup main = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content))
                    .getChildAt(0);
            ImageView icon = (ImageView) ((ViewGroup) main.getChildAt(0)).getChildAt(0);
            GameHost.until(promotion, () -> icon.getDrawable() != null);
            System.out.println("Screenshot: "
                    + GameHost.screenshot(dialog.getWindow().getDecorView(), "promotion"));
        } finally {
            server.stop();
        }
    }
}
