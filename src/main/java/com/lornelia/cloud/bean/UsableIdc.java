package com.lornelia.cloud.bean;

/**
 * A line (idc) that passed the delay test, ordered best first: level, then delay, then fluctuation.
 */
public class UsableIdc implements Comparable<UsableIdc> {
    private String id;
    private String title;
    private int delay;
    private int fluct;
    private int level;

    /**
     * Only id and the three measures are set here; title stays null.
     */
    public UsableIdc(String id, int delay, int fluct, int level) {
        this.id = id;
        this.delay = delay;
        this.fluct = fluct;
        this.level = level;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public int compareTo(UsableIdc o) {
        // Lower level sorts first, then lower delay, then lower fluctuation, so a sorted list
        // starts with the best line.
        if (level != o.level) {
            return level - o.level;
        }
        return delay != o.delay ? delay - o.delay : fluct - o.fluct;
    }
}
