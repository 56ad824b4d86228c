package com.daldevan.diamondballcrush.ui;

public class GameFlags {

    /**
     * Static switches shared by the whole process; there is no instance. RatingPrompt takes
     * its store links from the first one that is set.
     */
    public  static boolean googlePlay = true;
    public static boolean paused = false;
    public static boolean amazon = false;
    public static boolean started = false;
}
