/*
 * Stores one coin's board cell, ball type and pixel placement in fields that the setters overwrite
 * without checks. Callers can read back the cell indices, the ball type and the x and y position,
 * and each of these is set on its own.
 */
package com.daldevan.diamondballcrush.model;

/**
 * A coin to release: its cell, pixel position and size, and its ball. Cell size and factor have
 * setters only here.
 */
public class Particle {
    private int holder;
    private int layer;
    private int ballType;
    private int cellWidth;
    private int cellHeight;
    /**
     * These are pixel coordinates as the caller gives them, and nothing here derives them from
     * holder, layer or cell size.
     */
    private int x;
    private int y;
    private int factor;

    public int getHolder() {
        return holder;
    }

    public void setHolder(int holder) {
        this.holder = holder;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getBallType() {
        return ballType;
    }

    public void setBallType(int ballType) {
        this.ballType = ballType;
    }

    public void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }
    public void setX(int x) {
        this.x = x;
    }
    public void setY(int y) {
        this.y = y;
    }
    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }
}
