/*
 * Turns the game's drawable resources into square bitmaps of one tile size and hands the right one
 * to the board for each ball type and factor pair. A single shared instance is built on first
 * request. Its constructor draws the nine plain ball, star and coin images once and keeps them.
 * getBitmap returns those stored bitmaps, and it draws the booster and multiplied-ball images
 * afresh on every call through drawToBitmap, using the context and tile size saved at
 * construction.
 */
package com.daldevan.diamondballcrush.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Pair;

import com.daldevan.diamondballcrush.R;

public class BitmapCache {
    /**
     * Set once by getInstance and never replaced, so the context and tile size of the first call
     * serve the whole process.
     */
    private static BitmapCache instance;
    private Context context;
    private int tileSize;

    private Bitmap ball1Bitmap;
    private Bitmap ball2Bitmap;
    private Bitmap ball3Bitmap;
    private Bitmap ball4Bitmap;
    private Bitmap ball5Bitmap;
    private Bitmap starBitmap;
    private Bitmap ball9Bitmap;
    private Bitmap ball10Bitmap;
    private Bitmap coinBitmap;

    private BitmapCache(Context context, int tileSize) {
        this.context = context;
        // Kept so that getBitmap can later draw images at the same size as the preloaded ones.
        this.tileSize = tileSize;

        // Pre-load common bitmaps here
        ball1Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball1, null), tileSize, tileSize);
        ball2Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball2, null), tileSize, tileSize);
        ball3Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball3, null), tileSize, tileSize);
        ball4Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball4, null), tileSize, tileSize);
        ball5Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball5, null), tileSize, tileSize);
        starBitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.star, null), tileSize, tileSize);
        ball9Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball9, null), tileSize, tileSize);
        ball10Bitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball10, null), tileSize, tileSize);
        coinBitmap = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.upper_coin, null), tileSize, tileSize);
    }

    /**
     * Synchronized, so two threads racing on the first call still create only one cache. Later
     * calls ignore their arguments: a different tileSize does not resize anything.
     */
    public static synchronized BitmapCache getInstance(Context context, int tileSize) {
        if (instance == null) {
            instance = new BitmapCache(context, tileSize);
        }
        return instance;
    }

    /**
     * Sets the drawable's bounds to fill a new ARGB_8888 bitmap of width by height, draws it
     * there, and returns a bitmap of that same size, so the image is stretched to the box whatever
     * its own size.
     */
    public Bitmap drawToBitmap(Drawable drawable, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Both values are unboxed to int, so a null item or a null element throws
     * NullPointerException. Returns null for any type and factor pair not listed below.
     */
    public Bitmap getBitmap(Pair<Integer, Integer> item) {
        // Stays null unless a case below matches.
        Bitmap tile = null;

        int ballType = item.first;
        int factor = item.second;

        // Factor 0 means a plain item. Types 1 to 5, 9 and 10 map to preloaded balls, -1 to the
        // star and -2 to the coin.
        if (factor == 0) {
            switch(ballType) {
                case 1: tile = ball1Bitmap;
                    break;
                case 2: tile = ball2Bitmap;
                    break;
                case 3: tile = ball3Bitmap;
                    break;
                case 4: tile = ball4Bitmap;
                    break;
                case 5: tile = ball5Bitmap;
                    break;
                case 9: tile = ball9Bitmap;
                    break;
                case 10: tile = ball10Bitmap;
                    break;
                // Types 22, 44 and 66 are drawn anew on each call and are not stored, so every
                // request returns a new bitmap.
                case 22: tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.x2, null), tileSize, tileSize);
                    break;
                case 44: tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.x4, null), tileSize, tileSize);
                    break;
                case 66: tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.x6, null), tileSize, tileSize);
                    break;
                case -1: tile = starBitmap;
                    break;
                case -2: tile = coinBitmap;
                    break;
            }
        } else {
            // A ball with a multiplier factor
            String ballWithFactor = "ball" + ballType + "x" + factor;
            // Builds a text key from the two numbers: type 3 with factor 4 gives "ball3x4". Only
            // types 1 to 5 combined with factors 2, 4 or 6 match a case, and each match draws a
            // new bitmap.
            switch (ballWithFactor) {
                case "ball1x2": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball1x2, null), tileSize, tileSize);
                    break;
                case "ball1x4": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball1x4, null), tileSize, tileSize);
                    break;
                case "ball1x6": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball1x6, null), tileSize, tileSize);
                    break;
                case "ball2x2": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball2x2, null), tileSize, tileSize);
                    break;
                case "ball2x4": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball2x4, null), tileSize, tileSize);
                    break;
                case "ball2x6": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball2x6, null), tileSize, tileSize);
                    break;
                case "ball3x2": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball3x2, null), tileSize, tileSize);
                    break;
                case "ball3x4": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball3x4, null), tileSize, tileSize);
                    break;
                case "ball3x6": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball3x6, null), tileSize, tileSize);
                    break;
                case "ball4x2": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball4x2, null), tileSize, tileSize);
                    break;
                case "ball4x4": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball4x4, null), tileSize, tileSize);
                    break;
                case "ball4x6": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball4x6, null), tileSize, tileSize);
                    break;
                case "ball5x2": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball5x2, null), tileSize, tileSize);
                    break;
                case "ball5x4": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball5x4, null), tileSize, tileSize);
                    break;
                case "ball5x6": tile = drawToBitmap(ResourcesCompat.getDrawable(context.getResources(), R.drawable.ball5x6, null), tileSize, tileSize);
                    break;
            }
        }

        return tile;
    }
}
