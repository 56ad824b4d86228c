/*
 * Picks a fixed set of thirteen size values from the screen's size class and density and stores
 * them in public fields for other code to read. updateLayout, run by the constructor, masks the
 * configuration's screen layout to its size class. It gets a density code from 1 to 5 from
 * getDensityBucket and passes the matching row of numbers to setSizes. Only two rows occur, and
 * each value in the second is 2 larger than in the first: 26 against 24, 15 against 13. Calling
 * updateLayout again recomputes every field.
 */
package com.daldevan.diamondballcrush.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

public class ScreenSizer {

    private AppManager appManager;
    private Activity activity;
    /**
     * The size fields stay 0 if updateLayout matches no size class, for example an undefined one;
     * the density switches always match because the bucket is always 1 to 5.
     */
    public int baseSize;
    public int smallSize;
    public int mediumSize;
    public int largeSize;
    public int mediumPad;
    public int smallPad;
    public int gapSize;


    public int tinySize;
    public int tinyPad;

    public int baseHeight;
    public int rowSize;

    public int columnSize;
    public int minSize;


    public ScreenSizer(AppManager manager, Activity appActivity){
        appManager=manager;
        activity=appActivity;
        updateLayout(activity);
    }


    /**
     * Copies each argument into the field at the same position; metrics is accepted but not read.
     */
    private void setSizes(DisplayMetrics metrics,int baseLevel, int smallLevel, int mediumLevel, int largeLevel, int mediumPadLevel, int smallPadLevel, int gapSizeLevel, int tinyLevel, int tinyPadLevel, int baseHeightLevel, int rowSizeLevel, int columnSizeLevel, int minSizeLevel ) {
            baseSize = baseLevel;
            smallSize = smallLevel;
            mediumSize = mediumLevel;
            largeSize = largeLevel;
            mediumPad = mediumPadLevel;
            smallPad = smallPadLevel;
            gapSize = gapSizeLevel;
            tinySize = tinyLevel;
            tinyPad = tinyPadLevel;
            baseHeight = baseHeightLevel;
            rowSize = rowSizeLevel;
            columnSize = columnSizeLevel;
            minSize = minSizeLevel;

    }

    public void updateLayout(Activity activity) {
        // screenLayout packs several settings into its bits; the mask keeps only the size bits so
        // the switch can compare against the SCREENLAYOUT_SIZE constants.
        int screenLayout = activity.getResources().getConfiguration().screenLayout;
        screenLayout &= Configuration.SCREENLAYOUT_SIZE_MASK;
        // These metrics are only logged in the normal and large branches; density comes separately
        // from the window's display in getDensityBucket.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        switch (screenLayout) {
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                // Small screens get the first row in every bucket, so density makes no difference
                // here.
                switch(getDensityBucket()){
                    case 1:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        break;
                    case 2:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        break;
                    case 3:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        break;
                    case 4:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        break;
                    case 5:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        break;
                }
                break;

            // Normal screens use the larger row only in bucket 4, for example a 480 dpi device,
            // which matches none of the four exact densities.
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                switch(getDensityBucket()){
                    case 1:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        // The error-level logs only record the pixel width and do not change any
                        // size.
                        Log.e("widthnormal1",""+metrics.widthPixels);
                        break;
                    case 2:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("widthnormal2",""+metrics.widthPixels);
                        break;
                    case 3:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("widthnormal3",""+metrics.widthPixels);
                        break;
                    case 4:
                        setSizes(metrics,26,15,18,30,22,15,19,16,15,26,20,18,16);
                        Log.e("widthnormal4",""+metrics.widthPixels);
                        break;
                    case 5:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("widthnormal5",""+metrics.widthPixels);
                        break;
                }
                break;

            // Large screens also get the first row for every density.
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                switch(getDensityBucket()){

                    case 1:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("width1",""+metrics.widthPixels);
                        break;
                    case 2:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("width2",""+metrics.widthPixels);
                        break;
                    case 3:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("width3",""+metrics.widthPixels);
                        break;
                    case 4:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("width4",""+metrics.widthPixels);
                        break;
                    case 5:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        Log.e("width5",""+metrics.widthPixels);
                        break;
                }
                break;

            // Extra-large screens use the larger row at every density except low.
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                switch(getDensityBucket()){
                    case 1:
                        setSizes(metrics,24,13,16,28,20,13,17,14,13,24,18,16,14);
                        break;
                    case 2:
                        setSizes(metrics,26,15,18,30,22,15,19,16,15,26,20,18,16);
                        break;
                    case 3:
                        setSizes(metrics,26,15,18,30,22,15,19,16,15,26,20,18,16);
                        break;
                    case 4:
                        setSizes(metrics,26,15,18,30,22,15,19,16,15,26,20,18,16);
                        break;
                    case 5:
                        setSizes(metrics,26,15,18,30,22,15,19,16,15,26,20,18,16);
                        break;
                }
                break;
        }
    }

    // 1 = ldpi, 2 = mdpi, 3 = hdpi, 5 = xhdpi, 4 = any other density
    private int getDensityBucket() {
        // Fills a fresh DisplayMetrics from the window's default display, using the activity kept
        // by the constructor.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int density = metrics.densityDpi;
        // Matches are exact: 120, 160, 240 and 320 dpi give 1, 2, 3 and 5; any other value, such
        // as 213 or 480, gives 4.
        if(density==DisplayMetrics.DENSITY_HIGH){
            return 3;
        }else if(density==DisplayMetrics.DENSITY_MEDIUM){
            return 2;
        }else if(density==DisplayMetrics.DENSITY_LOW){
            return 1;
        }else if(density==DisplayMetrics.DENSITY_XHIGH){
            return 5;
        }else{
            return 4;
        }
    }
}
