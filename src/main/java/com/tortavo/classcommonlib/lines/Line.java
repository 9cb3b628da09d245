package com.tortavo.classcommonlib.lines;

/**
 * One server line: a media line ({"id","title","address"}: the pull URL prefix) or a room / chat /
 * whiteboard server line ({"address":"host:port"}). The selected flag is shared by everyone holding
 * the list, so a switch made in the line view is seen by the LinesManager.
 */
public class Line {

    private String id;
    private String title;
    private String address;
    private boolean selected;

    public Line(String id, String title, String address) {
        this.id = id;
        this.title = title;
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAddress() {
        return address;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
