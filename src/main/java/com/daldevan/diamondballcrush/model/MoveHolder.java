package com.daldevan.diamondballcrush.model;

import android.util.Pair;

public class MoveHolder {
    /**
     * The ball's position saved while the game is paused: one global slot shared by all callers,
     * without synchronization. It is null until assigned.
     */
    public static Pair<Integer, Integer> pausedBallXY;
}
