/*
 * Keeps one drumloop's details and its three tick-to-drums schedules in final fields, set once by
 * the constructor and read back through getters. The getters hand out the very TreeMap objects the
 * constructor received, with no copy, so a change made through a returned map also changes this
 * loop. Every map key is a tick inside the loop, and every value lists the drum names that sound
 * on that tick.
 */
package com.jallerel.dlmp.models;

import java.io.Serializable;
import java.util.List;
import java.util.TreeMap;

/**
 * One drumloop as read from its XML file: each loop maps a tick to the drums played on it.
 * Serializable, so it can be handed on in an Intent.
 */
public class Drumloop implements Serializable
{
    /**
     * Fixed version number checked by Java serialization, so a loop written into an Intent extra
     * reads back into this same class.
     */
    private static final long serialVersionUID = 1L;

    private final String title;
    private final String style;
    private final String recommendedKit;
    private final int recommendedBPM;
    private final String time;
    /**
     * Ticks in one bar. The file checks expect it to equal the time's upper number times
     * ticksInBeat, so "3/4" with 4 ticks per beat gives 12.
     */
    private final int ticksInLoop;
    private final int ticksInBeat;
    /**
     * Keys run from 0 up to ticksInLoop - 1. The drum names carry no kit prefix; one is added when
     * a name is looked up among the loaded sounds.
     */
    private final TreeMap<Integer, List<String>> mainLoop;
    /**
     * Same key and value rules as mainLoop, for the first roll pattern.
     */
    private final TreeMap<Integer, List<String>> drumRoll1;
    private final TreeMap<Integer, List<String>> drumRoll2;


    public Drumloop (String title, String style, String recommendedKit, int recommendedBPM, String time, int ticksInLoop,
                     int ticksInBeat, TreeMap<Integer, List<String>> mainLoop, TreeMap<Integer, List<String>> drumRoll1,
                     TreeMap<Integer, List<String>> drumRoll2)
    {
        this.title = title;
        this.style = style;
        this.recommendedKit = recommendedKit;
        this.recommendedBPM = recommendedBPM;
        this.time = time;
        this.ticksInLoop = ticksInLoop;
        this.ticksInBeat = ticksInBeat;
        this.mainLoop = mainLoop;
        this.drumRoll1 = drumRoll1;
        this.drumRoll2 = drumRoll2;
    }


    public String getTitle ()
    {
        return title;
    }


    public String getStyle ()
    {
        return style;
    }


    public int getRecommendedBPM ()
    {
        return recommendedBPM;
    }


    public String getTime ()
    {
        return time;
    }


    public int getTicksInLoop ()
    {
        return ticksInLoop;
    }


    public int getTicksInBeat ()
    {
        return ticksInBeat;
    }


    public TreeMap<Integer, List<String>> getMainLoop ()
    {
        return mainLoop;
    }


    public TreeMap<Integer, List<String>> getDrumRoll1 ()
    {
        return drumRoll1;
    }


    public TreeMap<Integer, List<String>> getDrumRoll2 ()
    {
        return drumRoll2;
    }
}
