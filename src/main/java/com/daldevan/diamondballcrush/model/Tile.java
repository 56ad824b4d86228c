package com.daldevan.diamondballcrush.model;

import java.io.Serializable;

/**
 * Mutable data for one board cell with no validation. It is Serializable, so renaming, retyping or
 * removing fields changes the serialized form.
 */
public class Tile implements Serializable {
    private int kind;
    private int row;
    private int column;
    private int width;
    private int height;
    private int xOffset;
    private int yOffset;

    private int layer;
    private int depth;

    private boolean selected;
    private int score;

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getRow() {
        return row;
    }

    /**
     * The row is the vertical (y) index.
     */
    public void setRow(int y) {
        this.row = y;
    }

    public int getColumn() {
        return column;
    }

    /**
     * The column is the horizontal (x) index.
     */
    public void setColumn(int x) {
        this.column = x;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getXOffset() {
        return xOffset;
    }

    public void setXOffset(int xOffset) {
        this.xOffset = xOffset;
    }

    public int getYOffset() {
        return yOffset;
    }

    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * Layer and depth can be set, but this class has no getter for either.
     */
    public void setLayer(int layer) {
        this.layer = layer;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
