package com.daldevan.diamondballcrush.ui;

public class GameFlags {

    /**
     * Static switches shared by the whole process; there is no instance.
     */
    public  static boolean enabled = true;
    public static boolean paused = false;
    public static boolean finished = false;
    public static boolean started = false;
}
