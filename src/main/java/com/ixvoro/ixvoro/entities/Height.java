/*
 * Holds height options in a shared static list and finds one either by numeric Id or by its text,
 * ignoring case. Both lookups return the first match, or null when nothing matches.
 */
package com.ixvoro.ixvoro.entities;

import java.util.ArrayList;
import java.util.List;

public class Height {
    public int Id;
    public String Height;
    public boolean IsActive;

    /**
     * Both lookups scan this list, and no method here adds to it, so callers must fill it before
     * any lookup can find a match.
     */
    public static List<Height> allHeights = new ArrayList<>();

    public static Height getFromCode(int heightCode) {
        Height height = null;
        for (Height g : allHeights) {
            if (g.Id == heightCode) {
                height = g;
                break;
            }
        }
        return height;
    }

    public static Height getFromHeight(String height) {
        Height h = null;
        for (Height g : allHeights) {
            if (g.Height.toLowerCase().equals(height.toLowerCase())) {
                h = g;
                break;
            }
        }
        return h;
    }

    @Override
    public String toString() {
        return Height;
    }

}
