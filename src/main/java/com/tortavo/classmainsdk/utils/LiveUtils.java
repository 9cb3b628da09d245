/*
 * Asks the ENTER_ROOM endpoint for an entry token and nick name, then opens a live class or a
 * playback through the SDK helpers. enterClass, enterTempClass and enterPlayBack each send the
 * same GET with room_id, group_id and user_type. They differ in the feedback they give the user
 * and in what their success path launches. getToken and getName each parse the response's data
 * object separately, and startLive picks among six entry points from the user type and the token's
 * live type.
 */
package com.tortavo.classmainsdk.utils;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.ui.ToastUtils;
import com.tortavo.classcommonlib.ui.loader.LoadingDialog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmainsdk.utils.json.ResponseParse;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;
import com.tortavo.xyandroidplayskd.QXCPlayBackSDKHelper;

public class LiveUtils
{


    /**
     * Segment indexes into a token split on "|", of the kind getValueByToken takes as its key;
     * KEY_TS 2, for instance, picks the third segment.
     */
    private static final int KEY_GROUPID = 1;
    private static final int KEY_TS = 2;
    private static final int KEY_KEY = 0;
    private static final int KEY_USERID = 3;
    private static final int KEY_LIVEID = 5;
    private static final int KEY_CHANNEL = 5;

    /**
     * Enters a live class: shows a loading dialog, sends roomId and classId (as group_id) with the
     * current user type, and on a zero response code launches startLive. The context is cast to
     * Activity, so callers must pass an Activity.
     */
    public static void enterClass ( final Context context, String roomId, String classId, String live ) {

        final LoadingDialog loaderUtils = new LoadingDialog ();
        loaderUtils.showLoading ( (Activity) context );
        RestClient.builder ()
                .url ( Api.ENTER_ROOM )
                .params ( "room_id", roomId )
                .params ( "group_id", classId )
                .params ( "user_type", SystemUtils.getUserType () )
                .success ( new ISuccess ()
                {
                    @Override
                    public void onSuccess ( String response ) {
                        // The dialog is closed first in the success, error and failure callbacks
                        // alike, so it is dismissed whatever the outcome.
                        loaderUtils.closeLoading ();
                        // A code of 0 from ResponseParse marks success; any other code puts the
                        // server message after the failure prefix in a centered toast.
                        if ( ResponseParse.getCode ( response ) == 0 ) {
                            String token = getToken ( response );
                            String userName = getName ( response );
                            startLive ( context, token, userName );
                        }
                        else {
                            ToastUtils.showCenter ( context, "进入直播失败:" + ResponseParse.getMsg ( response ) );
                        }
                    }
                } )
                .error ( new IError ()
                {
                    @Override
                    public void onError ( int code, String msg ) {
                        loaderUtils.closeLoading ();
                        ToastUtils.showCenter ( context, "进入直播失败:" + msg );
                    }
                } )
                .failure ( new IFailure ()
                {
                    @Override
                    public void onFailure () {
                        // onFailure carries no message, so a fixed network-error text follows the
                        // prefix instead.
                        loaderUtils.closeLoading ();
                        ToastUtils.showCenter ( context, "进入直播失败:网络异常" );
                    }
                } )
                .build ()
                .get ();

    }

    /**
     * Same entry request with no loading dialog. Success launches startMiniLive, and a non-zero
     * code shows a short toast and logs the message. The error and failure callbacks only log.
     */
    public static void enterTempClass ( final Context context, String roomId, String classId, String live ) {
        RestClient.builder ()
                .url ( Api.ENTER_ROOM )
                .params ( "room_id", roomId )
                .params ( "group_id", classId )
                .params ( "user_type", SystemUtils.getUserType () )
                .success ( new ISuccess ()
                {
                    @Override
                    public void onSuccess ( String response ) {
                        if ( ResponseParse.getCode ( response ) == 0 ) {
                            String token = getToken ( response );
                            String userName = getName ( response );
                            startMiniLive ( context, token, userName );
                        }
                        else {
                            Toast.makeText ( context, ResponseParse.getMsg ( response ), Toast.LENGTH_SHORT ).show ();
                            KLog.d ( "enterClass error " + ResponseParse.getMsg ( response ) );
                        }
                    }
                } )
                .error ( new IError ()
                {
                    @Override
                    public void onError ( int code, String msg ) {
                        KLog.d ( "enterClass error " + msg );
                    }
                } )
                .failure ( new IFailure ()
                {
                    @Override
                    public void onFailure () {
                        KLog.d ( "enterClass error onFailure" );
                    }
                } )
                .build ()
                .get ();
    }

    /**
     * Chooses the SDK entry point from the user type and from the live type that TokenParse reads
     * out of the token, with isPaas set false. User type 1 takes the startTea helpers and any
     * other type the startStu helpers. Within each group, live types 1 and 5 go to the big live
     * class, 7 goes to the merge class, and the rest go to the plain class.
     */
    private static void startLive ( Context context, String token, String nickName ) {
        QXCClassParams liveParams = new QXCClassParams ( token, nickName );
        liveParams.isPaas = false;
        int liveType = TokenParse.getLiveType ( token );
        if ( SystemUtils.getUserType () == 1 ) {
            if ( liveType == 1 || liveType == 5 ) {
                QXCClassEntryHelper.startTeaBigLiveClass ( context, liveParams );
            }
            else if ( liveType == 7 ) {
                QXCClassEntryHelper.startMergeTeaLiveClass ( context, liveParams );
            }
            else {
                QXCClassEntryHelper.startTeaLiveClass ( context, liveParams );
            }
        }
        else {
            // Only on this side is live type 101 also routed to the big class, with screen orient
            // type 3 and no watermark; a user type 1 with live type 101 falls through to
            // startTeaLiveClass.
            if ( liveType == 1 || liveType == 5 || liveType == 101 ) {
                liveParams.setScreenOrientType ( 3 );
                liveParams.setShowWaterMark ( false );
                QXCClassEntryHelper.startStuBigLiveClass ( context, liveParams );
            }
            else if ( liveType == 7 ) {
                QXCClassEntryHelper.startMergeStuLiveClass ( context, liveParams );
            }
            else {
                QXCClassEntryHelper.startStuLiveClass ( context, liveParams );
            }
        }
    }


    /**
     * Ignores the live type and leaves isPaas at its QXCClassParams default, choosing only between
     * the plain teacher and student classes by user type.
     */
    private static void startMiniLive ( Context context, String token, String nickName ) {
        QXCClassParams liveParams = new QXCClassParams ( token, nickName );
        if ( SystemUtils.getUserType () == 1 ) {
            QXCClassEntryHelper.startTeaLiveClass ( context, liveParams );
        }
        else {
            QXCClassEntryHelper.startStuLiveClass ( context, liveParams );
        }
    }

    /**
     * Needs a data object in the response; each caller here reaches it only after ResponseParse
     * reports code 0.
     */
    private static String getToken ( String result ) {
        JSONObject jsonObject = JSON.parseObject ( result );
        String token = jsonObject.getJSONObject ( "data" ).getString ( "token" );
        return token;
    }

    /**
     * Returns the key-th segment of a "|"-separated token, or null for a null or blank token or an
     * index past the end. For "a|b|c", key 2 gives "c" and key 3 gives null. The pipe is escaped
     * because split takes a regular expression.
     */
    private static String getValueByToken ( String rawToken, int key ) {
        if ( rawToken == null || rawToken.trim ().equals ( "" ) ) {
            return null;
        }
        String strings[] = rawToken.split ( "\\|" );
        if ( strings.length <= key ) {
            return null;
        }
        return strings[key];
    }

    /**
     * Reads data.nick_name the same way getToken reads the token, parsing the response again.
     */
    public static String getName ( String result ) {
        JSONObject jsonObject = JSON.parseObject ( result );
        String name = jsonObject.getJSONObject ( "data" ).getString ( "nick_name" );
        return name;
    }


    /**
     * Fetches an entry token the same way enterClass does, with channel sent as group_id, and
     * hands the token and nick name to QXCPlayBackSDKHelper. Every failure path only logs and
     * shows nothing to the user.
     */
    public static void enterPlayBack ( final Context context, String roomId, String channel, int liveid ) {
        RestClient.builder ()
                .url ( Api.ENTER_ROOM )
                .params ( "room_id", roomId )
                .params ( "group_id", channel )
                .params ( "user_type", SystemUtils.getUserType () )
                .success ( new ISuccess ()
                {
                    @Override
                    public void onSuccess ( String response ) {
                        if ( ResponseParse.getCode ( response ) == 0 ) {
                            String token = getToken ( response );
                            String userName = getName ( response );
                            QXCPlayBackSDKHelper.enterPlayBackClass ( context, token, userName );
                        }
                        else {
                            KLog.d ( "进入回访失败 " + ResponseParse.getMsg ( response ) );
                        }
                    }
                } )
                .error ( new IError ()
                {
                    @Override
                    public void onError ( int code, String msg ) {
                        KLog.d ( "进入回访失败 " + msg );
                    }
                } )
                .failure ( new IFailure ()
                {
                    @Override
                    public void onFailure () {
                        KLog.d ( "进入回访失败 onFailure" );
                    }
                } )
                .build ()
                .get ();

    }

}
