package com.daldevan.diamondballcrush.model;

import android.util.Pair;

public class MoveHolder {
    /**
     * One global slot shared by all callers, without synchronization. It is null until assigned.
     */
    public static Pair<Integer, Integer> lastMove;
}
