package com.tortavo.xyandroidplayskd.view.subsectionbar;

/** A coloured section of the seek bar, start and end in per-mille of its length. */
public class SeekBarBean {
    private final int color;
    private final int start;
    private final int end;

    public SeekBarBean(int color, int start, int end) {
        this.color = color;
        this.start = start;
        this.end = end;
    }

    public int getColor() {
        return color;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
}
