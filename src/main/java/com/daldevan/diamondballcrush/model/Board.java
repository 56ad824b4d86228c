package com.daldevan.diamondballcrush.model;

/**
 * Board size and pixel layout, stored without validation. Rows, columns and cellSize may be zero
 * or negative unless callers check.
 */
public class Board {
    private int level;
    private int rows;
    private int columns;
    private int cellSize;
    private int offsetX;
    private int offsetY;
    private int seed;
    /**
     * Animating and locked are independent flags. Setting one never changes the other.
     */
    private boolean animating;
    private boolean locked;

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

    public int getColumns() {
        return columns;
    }

    public void setColumns(int columns) {
        this.columns = columns;
    }

    public boolean isAnimating() {
        return animating;
    }

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public int getCellSize() {
        return cellSize;
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
    public int getOffsetY() {
        return offsetY;
    }
    /**
     * The seed is only stored here. Nothing in this class draws numbers from it.
     */
    public void setSeed(int seed) {
        this.seed = seed;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getSeed() {
        return seed;
    }
}
