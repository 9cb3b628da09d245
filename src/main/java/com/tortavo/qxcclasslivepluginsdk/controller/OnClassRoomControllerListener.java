package com.tortavo.qxcclasslivepluginsdk.controller;

import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;

import java.util.List;

/**
 * Room events from ClassRoomController, all on the main thread. A class, so a screen overrides only
 * what it needs; connectInited comes once the room client exists and before it enters, the moment
 * to set the client's own listeners.
 */
public class OnClassRoomControllerListener {

    public void connectInited() {
    }

    public void connectResult(long code, long userId, String roomId) {
    }

    public void userInNotify(long userId, int role, String userName) {
    }

    public void userOutNotify(long userId) {
    }

    public void onError(Exception e) {
    }

    public void userChatMgr(long srcid, long dtsuserid, long type) {
    }

    public void KickoutUserRq(long srcid, long errorcode) {
    }

    public void chatMgr(boolean isAllwchat) {
    }

    public void teacherUpMediaBC(long mediaDoType, String streamName, int width, int height, String userName) {
    }

    public void teacherDownMediaBC(String streamName) {
    }

    public void masterTeacherInOut(int isOut, String userName, long userId) {
    }

    public void classTypeAndUpMediaNotify(int classType, int upMediaUserPaaSType) {
    }

    public void masterTokenRs(int errorcode, String error, String token) {
    }

    public void roomTransMessageRq(long srcId, long dstId, int type, String message) {
    }

    public void mediaPlayStart(String type, String playUrl, long playTime, long duration, String from) {
    }

    public void mediaPlayPause(String type, String playUrl, long playTime, long duration, String from) {
    }

    public void mediaPlayStop(String url, long playtime) {
    }

    public void duplicateLoginKickout() {
    }

    public void mediaSubUserNotify(List<UserMedia> userMedias) {
    }
}
