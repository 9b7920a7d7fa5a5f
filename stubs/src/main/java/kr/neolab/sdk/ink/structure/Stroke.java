/*
 * Stand-in for the Neo pen SDK (kr.neolab.sdk), which no registry here serves and which drives a
 * device: one stroke on a page, with the members the app reads.
 */
package kr.neolab.sdk.ink.structure;

import java.util.ArrayList;
import java.util.Arrays;

public class Stroke {

    private final int pageId;
    private final ArrayList<Dot> dots;

    public Stroke(int pageId, Dot... dots) {
        this.pageId = pageId;
        this.dots = new ArrayList<>(Arrays.asList(dots));
    }

    public int getPageId() {
        return pageId;
    }

    /** The first dot's time, 0 for a stroke without dots. */
    public long getTimeStampStart() {
        return dots.isEmpty() ? 0 : dots.get(0).timestamp;
    }

    public ArrayList<Dot> getDots() {
        return dots;
    }
}
