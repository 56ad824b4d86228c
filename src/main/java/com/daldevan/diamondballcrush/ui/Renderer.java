package com.daldevan.diamondballcrush.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Pair;

import com.daldevan.diamondballcrush.model.Tile;

public interface Renderer {
    void drawBackground(Canvas canvas);
    void drawBoard(Tile[][] grid);
    void drawOverlay(Canvas canvas);
    void recycle();
    Bitmap getBallBitmap(Pair<Integer, Integer> item);
    void reset();
    void setAnimationStep(int animationStep);
}
