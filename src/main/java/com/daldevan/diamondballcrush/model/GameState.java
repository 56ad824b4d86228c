package com.daldevan.diamondballcrush.model;

/**
 * One reward box from the box list: the level that earns it, its index in the stored box status,
 * the boosts and coins it holds, and whether it is still locked. There are no range checks.
 */
public class GameState {
    private int level;
    private int index;
    private int x2Count;
    private int x4Count;
    private int coinCount;
    private int x6Count;
    private int iceCount;
    private int bombCount;

    private boolean locked;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getX2Count() {
        return x2Count;
    }

    public void setX2Count(int x2Count) {
        this.x2Count = x2Count;
    }

    public int getX4Count() {
        return x4Count;
    }

    public void setX4Count(int x4Count) {
        this.x4Count = x4Count;
    }

    public int getX6Count() {
        return x6Count;
    }

    public void setX6Count(int x6Count) {
        this.x6Count = x6Count;
    }

    public int getIceCount() {
        return iceCount;
    }

    public void setIceCount(int iceCount) {
        this.iceCount = iceCount;
    }

    public int getBombCount() {
        return bombCount;
    }

    public void setBombCount(int bombCount) {
        this.bombCount = bombCount;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }
}
