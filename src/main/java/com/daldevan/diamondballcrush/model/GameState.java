package com.daldevan.diamondballcrush.model;

/**
 * Per-game counters and flags with no range checks. Every field starts at zero or false, and
 * callers own any limits on score, moves, combo or bonus.
 */
public class GameState {
    private int level;
    private int coinCount;
    private int moves;
    private int score;
    private int turn;
    private int targetScore;
    private int combo;
    private int bonus;

    private boolean paused;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getMoves() {
        return moves;
    }

    public void setMoves(int moves) {
        this.moves = moves;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getTargetScore() {
        return targetScore;
    }

    public void setTargetScore(int targetScore) {
        this.targetScore = targetScore;
    }

    public int getCombo() {
        return combo;
    }

    public void setCombo(int combo) {
        this.combo = combo;
    }

    public int getBonus() {
        return bonus;
    }

    public void setBonus(int bonus) {
        this.bonus = bonus;
    }

    public int getCoinCount() {
        return coinCount;
    }

    public void setCoinCount(int coinCount) {
        this.coinCount = coinCount;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * This is only a stored flag. Setting it stops nothing in this class.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public int getTurn() {
        return turn;
    }

    public void setTurn(int turn) {
        this.turn = turn;
    }
}
