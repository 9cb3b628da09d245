/*
 * Describes one playback line with a fixed key, title and query URL, plus a mutable selected flag
 * that PlayBackLineManager scans to find the current line.
 */
package com.tortavo.xyandroidplayskd.bean;

public class PlayBackLineBean {
    private final String key;
    private final String title;
    private final String queryUrl;
    /**
     * The only mutable field; setSelected changes this bean alone and does not clear the flag on
     * other lines.
     */
    private boolean isSelected;

    public PlayBackLineBean(String key, String title, String queryUrl, boolean isSelected) {
        this.key = key;
        this.title = title;
        this.queryUrl = queryUrl;
        this.isSelected = isSelected;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public String getQueryUrl() {
        return queryUrl;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
