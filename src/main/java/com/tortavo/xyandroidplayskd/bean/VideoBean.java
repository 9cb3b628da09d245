package com.tortavo.xyandroidplayskd.bean;

/** One segment of a recording: its address, duration in ms, and whether it is marked or skipped. */
public class VideoBean {
    private String url;
    private final long duration;
    private final boolean mark;
    private final boolean skip;

    public VideoBean(String url, long duration, boolean mark, boolean skip) {
        this.url = url;
        this.duration = duration;
        this.mark = mark;
        this.skip = skip;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isMark() {
        return mark;
    }

    public boolean isSkip() {
        return skip;
    }
}
