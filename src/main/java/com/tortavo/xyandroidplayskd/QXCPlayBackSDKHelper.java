package com.tortavo.xyandroidplayskd;

import android.content.Context;

import com.tortavo.xyandroidplayskd.activity.PlayBackActivity;

/** Entry of the playback SDK for the app. */
public class QXCPlayBackSDKHelper {

    /** Plays the recording of the class the token names. */
    public static void enterPlayBackClass(Context context, String token, String userName) {
        PlayBackActivity.playOnLine(context, token, userName);
    }
}
