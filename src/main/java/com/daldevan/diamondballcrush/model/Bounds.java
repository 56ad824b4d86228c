package com.daldevan.diamondballcrush.model;

/**
 * A ball removed from the board: its cell and the type and factor it held.
 */
public class Bounds {
    private int holder;
    private int layer;
    private int ballType;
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

    public int getFactor() {
        return factor;
    }

    public void setFactor(int factor) {
        this.factor = factor;
    }
}
