package com.lordevo.router.milador;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The written pages of one page range of an application (the range of a VerificationApplication
 * row, formatted 12-digit addresses), grouped by form copy: with a page count n, the addresses
 * start..start+n-1 are copy 0, the next n copy 1, and so on. Neo pen pages are all copy 0: every
 * printed copy of a Neo form carries the same addresses, so copies differ only in time.
 */
public class AppRange {

    private final long pageRangeStart;
    private final long pageRangeEnd;
    private final boolean neo;
    private final TreeMap<Integer, List<CustomPage>> copies = new TreeMap<>();

    public AppRange(long pageRangeStart, long pageRangeEnd, boolean neo) {
        this.pageRangeStart = pageRangeStart;
        this.pageRangeEnd = pageRangeEnd;
        this.neo = neo;
    }

    public void addPage(int copyIndex, CustomPage page) {
        List<CustomPage> pages = copies.get(copyIndex);
        if (pages == null) {
            pages = new ArrayList<>();
            copies.put(copyIndex, pages);
        }
        pages.add(page);
    }

    /** The pages of each copy, by ascending copy index; within a copy in the order added. */
    public List<List<CustomPage>> getCopies() {
        return new ArrayList<>(copies.values());
    }

    public long getPageRangeStart() {
        return pageRangeStart;
    }

    public long getPageRangeEnd() {
        return pageRangeEnd;
    }

    public boolean isNeo() {
        return neo;
    }
}
