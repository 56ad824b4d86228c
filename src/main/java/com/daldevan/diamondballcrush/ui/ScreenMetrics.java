package com.daldevan.diamondballcrush.ui;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The first activity's display metrics are kept for the process. getInstance is not synchronized,
 * and later calls ignore their argument.
 */
public class ScreenMetrics {
    private static ScreenMetrics instance;
    private Activity activity;
    float density;
    int boardSize = 9;
    int screenWidth, screenHeight;

    private ScreenMetrics(Activity activity) {
        this.activity = activity;
        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        screenWidth = displayMetrics.widthPixels;
        screenHeight = displayMetrics.heightPixels;
        density = displayMetrics.density;
    }

    public static ScreenMetrics getInstance(Activity activity) {
        if (instance == null) {
            instance = new ScreenMetrics(activity);
        }
        return instance;
    }

    /**
     * The screenHeight parameter shadows the field. With a height of 1440, baseSize 36 and density
     * 2, the result is 1440/14.4 + 36/3.6*2 = 100 + 20 = 120.
     */
    public float scaleSize(int baseSize, float screenHeight) {
        DensityUtils.pxToDp(activity, baseSize);
        return screenHeight / 14.4f + baseSize / 3.6f * density;
    }
}
