/*
 * Decides on each call whether to ask the player for a store rating, using launch data kept in the
 * "apprater" preferences. A saved opt-out stops it at once. Otherwise it raises the launch count,
 * records the first launch time if none is stored, and returns a RatingRequest with store links
 * once both thresholds pass. setStoreUrls fills the shared static URL fields that showIfDue then
 * copies into the request.
 */
package com.daldevan.diamondballcrush.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.daldevan.diamondballcrush.model.RatingRequest;

public class RatingPrompt {

    /**
     * Static, so they hold the values from the most recent setStoreUrls call for every caller.
     */
    private static String packageName;
    private static String marketUrl;
    private static String webUrl;

    public static RatingRequest showIfDue(Context mContext, Typeface typeface, ScreenSizer screenSizer) {
        final SharedPreferences prefs = mContext.getSharedPreferences("apprater", 0);
        // Returns before touching the counter, so an opted-out player's launch data is never
        // updated again.
        if (prefs.getBoolean("dontshowagain", false)) { return null; }

        final SharedPreferences.Editor editor = prefs.edit();

        // Increment launch counter
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        Long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        // 0 means no first launch is stored yet, so this call records the current time as the
        // first launch.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // Prompt only after at least five launches and one day since the first launch
        if (launch_count >= 5 && (System.currentTimeMillis() >= date_firstLaunch + (1000 * 60 * 60 * 24))) {
            // On this path the editor is not committed: the new count and date stay pending in the
            // returned request until its receiver commits or drops them.
            setStoreUrls(mContext, editor, typeface, screenSizer);
            RatingRequest ratingRequest = new RatingRequest();
            ratingRequest.setMarketUrl(marketUrl);
            ratingRequest.setWebUrl(webUrl);
            ratingRequest.setEditor(editor);

            return ratingRequest;
        } else {
            // commit writes synchronously, so the next call reads the raised count.
            editor.commit();
        }

        return null;
    }

    /**
     * The flags are checked in order and the first true one picks the link pair. If none is set,
     * the static URLs keep their earlier values, which are null before any match.
     */
    public static void setStoreUrls(final Context mContext, final SharedPreferences.Editor editor, final Typeface typeface, ScreenSizer screenSizer) {
        packageName = mContext.getPackageName();
        if (GameFlags.googlePlay) {
            marketUrl = "market://details?id=" + packageName;
            webUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        } else if (GameFlags.amazon) {
            marketUrl = "amzn://apps/android?p=" + packageName;
            webUrl = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
        } else if (GameFlags.paused) {
            marketUrl = "market://details?id=" + packageName;
            webUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        } else if (GameFlags.started) {
            marketUrl = "market://details?id=" + packageName;
            webUrl = "https://play.google.com/store/apps/details?id=" + packageName;
        }
    }
}
