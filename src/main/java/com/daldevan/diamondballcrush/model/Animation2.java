package com.daldevan.diamondballcrush.model;

/**
 * Timing values only. This class never advances frames itself, and duration, elapsed and delay use
 * whatever unit callers choose.
 */
public class Animation2 {
    private int frame;
    private int startFrame;
    private int endFrame;
    private int duration;
    private int elapsed;
    private int loops;
    private int repeat;
    private int frameRate;
    private int delay;

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLoops() {
        return loops;
    }

    public void setLoops(int loops) {
        this.loops = loops;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    /**
     * The end frame can be set but not read back from this class.
     */
    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getElapsed() {
        return elapsed;
    }

    public void setElapsed(int elapsed) {
        this.elapsed = elapsed;
    }

    public int getRepeat() {
        return repeat;
    }

    /**
     * Repeat and loops are separate fields. Setting one never changes the other.
     */
    public void setRepeat(int repeat) {
        this.repeat = repeat;
    }
}
