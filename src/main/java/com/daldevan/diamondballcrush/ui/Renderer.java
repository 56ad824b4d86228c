/*
 * Callback contract for the view that draws the board. Game logic hands it the built grid and
 * triggers drawing and animation on a canvas. It reports ball landing, left-edge and game-over
 * events, and it fetches ball bitmaps by type and factor.
 */
package com.daldevan.diamondballcrush.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;

import com.daldevan.diamondballcrush.model.Tile;

public interface Renderer {
    void startPendingAnimation(Canvas canvas);
    void onBoardBuilt(Tile[][] grid);
    void drawTiles(Canvas canvas);
    void onGameOver();
    Bitmap getBallBitmap(Pair<Integer, Integer> item);
    void onBallAtLeftEdge();
    void onBallLanded(int holder);
}
