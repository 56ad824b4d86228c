/*
 * Reads the display's pixel width, height and density once, from the first Activity passed in, and
 * derives the ball's per-frame speed from the density and the cell width. Later calls get the same
 * object, whatever Activity they pass.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

public class ScreenMetrics {
    private static ScreenMetrics instance;
    private Activity activity;
    float density;
    /**
     * Defaults to 9 and nothing in this class changes it.
     */
    int boardSize = 9;
    int screenWidth, screenHeight;

    private ScreenMetrics(Activity activity) {
        this.activity = activity;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    /**
     * This method is not synchronized, unlike BitmapCache.getInstance, and its first caller's
     * Activity fixes the metrics for the process.
     */
    public static ScreenMetrics getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenMetrics(activity);
        }
        return instance;
    }

    /**
     * The ball's speed per frame. With a cell width of 144, speedLevel 36 and density 2, the
     * result is 144/14.4 + 36/3.6*2 = 10 + 20 = 30.
     */
    public float ballSpeed(int speedLevel, float cellWidth) {
        DensityUtils.pxToDp(activity, speedLevel);
        return cellWidth / 14.4f + speedLevel / 3.6f * density;
    }
}
