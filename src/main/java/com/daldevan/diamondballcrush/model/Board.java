/*
 * A plain record of one level's settings: the level number, board rows, speed, scoring target,
 * coin setup and countdown. Each getter returns exactly what its setter last stored. Nothing here
 * checks ranges or ties fields to each other, so the code that reads the level file and the code
 * that plays it must keep them consistent.
 */
package com.daldevan.diamondballcrush.model;

/**
 * One level's rules as GameProgress reads them from the level file, stored without validation.
 */
public class Board {
    private int level;
    private int rows;
    private int speed;
    private int targetScore;
    private int coinType;
    private int coinCount;
    /**
     * Stored whether or not the timed flag is set, and no default is applied, so an unset
     * countdown reads as 0.
     */
    private int countdownTime;
    /**
     * Target mode and timed are independent flags. Setting one never changes the other.
     */
    private boolean targetMode;
    private boolean timed;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRows() {
        return rows;
    }

    public void setRows(int rows) {
        this.rows = rows;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public boolean isTargetMode() {
        return targetMode;
    }

    public void setTargetMode(boolean targetMode) {
        this.targetMode = targetMode;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }

    /**
     * Coin type and coin count are stored separately, and neither setter looks at the other field.
     */
    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }
    public int getCoinCount() {
        return coinCount;
    }
    public void setCountdownTime(int countdownTime) {
        this.countdownTime = countdownTime;
    }

    public boolean isTimed() {
        return timed;
    }

    public void setTimed(boolean timed) {
        this.timed = timed;
    }

    public int getCountdownTime() {
        return countdownTime;
    }
}
