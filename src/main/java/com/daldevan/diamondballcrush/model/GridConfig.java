package com.daldevan.diamondballcrush.model;

/**
 * Sizes of the level grid in pixels, as GameLevel works them out for LevelAdapter.
 */
public class GridConfig {
    private int cellSize;
    private int spacing;

    public int getCellSize() {
        return cellSize;
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }
}
