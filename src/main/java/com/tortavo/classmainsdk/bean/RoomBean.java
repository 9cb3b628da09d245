/*
 * A plain holder filled by setters; its only logic is compareTo. It ranks rooms by state first and
 * breaks ties by comparing begin as text, so begin values need one fixed-width format for text
 * order to match time order.
 */
package com.tortavo.classmainsdk.bean;

import java.util.List;

/**
 * One course room of the main list. State: 0 not begun, 1 live, 2 ended. Rooms order live first,
 * then not begun, then ended, and within each state by begin time.
 */
public class RoomBean implements Comparable<RoomBean> {

    public static final int STATE_WAIT = 0;
    public static final int STATE_LIVE = 1;
    public static final int STATE_END = 2;

    private String begin;
    private String date;
    private String end;
    private String groupId;
    private int state;
    private String roomName;
    private String roomId;
    private String classId;
    private int endts;
    private List<TeacherBean> teacherBeanList;

    /**
     * Maps a state to its sort rank: live 0, ended 2, and not begun or any unknown value 1. An
     * unexpected state therefore sorts among the not-begun rooms.
     */
    private static int rank(int state) {
        return state == STATE_LIVE ? 0 : state == STATE_END ? 2 : 1;
    }

    @Override
    public int compareTo(RoomBean other) {
        // Ranks lie between 0 and 2, so the difference stays within -2 to 2 and cannot overflow.
        // For example, a live room against an ended one gives 0 - 2 = -2, so the live room comes
        // first.
        int byState = rank(state) - rank(other.state);
        if (byState != 0) {
            return byState;
        }
        // String.valueOf turns a null begin into the text "null", so a missing begin does not
        // throw and is compared as that word.
        return String.valueOf(begin).compareTo(String.valueOf(other.begin));
    }

    public String getBegin() {
        return begin;
    }

    public void setBegin(String begin) {
        this.begin = begin;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getEnd() {
        return end;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setEndts(int endts) {
        this.endts = endts;
    }

    public List<TeacherBean> getTeacherBeanList() {
        return teacherBeanList;
    }

    public void setTeacherBeanList(List<TeacherBean> teacherBeanList) {
        this.teacherBeanList = teacherBeanList;
    }
}
