package com.daldevan.diamondballcrush.model;

/**
 * Mutable particle state in whole-number units. Direction and delay have setters only here, while
 * the start position can also be read back.
 */
public class Particle {
    private int posX;
    private int posY;
    private int speed;
    private int dirX;
    private int dirY;
    private int startX;
    private int startY;
    private int delay;

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setDirX(int dirX) {
        this.dirX = dirX;
    }
    public void setDirY(int dirY) {
        this.dirY = dirY;
    }
    public void setStartX(int startX) {
        this.startX = startX;
    }
    public void setStartY(int startY) {
        this.startY = startY;
    }
    public int getStartX() {
        return startX;
    }

    public int getStartY() {
        return startY;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }
}
