/*
 * Polls the GROUP endpoint on a 10-second timer and tells an OnNewsManager when a group's latest
 * news time is newer than the one stored locally. start replaces any running Timer with one that
 * runs a BaseTimerTask built on this listener. onTimer starts a group-list request unless isGetMsg
 * shows that one is still out. listenerNewsGroup passes each returned group to reqGroupNews, which
 * checks GroupNewReqUtils' result against an XYPreference entry keyed by the group id.
 */
package com.tortavo.classmainsdk.utils.news;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classcommonlib.utils.timer.BaseTimerTask;
import com.tortavo.classcommonlib.utils.timer.ITimerListener;
import com.tortavo.classmainsdk.fragment.news.newsclass.GroupNewReqUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.classmainsdk.utils.json.ResponseParse;

import java.util.Timer;

public class NewsManager implements ITimerListener
{
    private Context context;
    private Timer mTimer;
    /**
     * Set in onTimer and cleared in all three callbacks of the group-list request; the per-group
     * requests that follow are not tracked by it.
     */
    private boolean isGetMsg = false;
    private OnNewsManager onNewsManager;
/**
 * Internal callback from reqGroupNews reporting whether one group has news newer than its stored
 * timestamp.
 */
private interface OnReqGroupNewsListener{
    void  hasNewMsg(boolean isNew);
}

    public NewsManager ( Context context, OnNewsManager onNewsManager ) {
        this.context = context;
        this.onNewsManager = onNewsManager;
    }

    /**
     * Calling stop first means a repeated start leaves a single timer; a cancelled java.util.Timer
     * cannot be scheduled again, so a new one is created.
     */
    public void start () {
        stop ();

        if ( mTimer == null ) {
            mTimer = new Timer ();
        }

        BaseTimerTask mTimeTask = new BaseTimerTask ( this );
        // The first check runs 10 seconds after start, then every 10 seconds.
        mTimer.schedule ( mTimeTask, 10000, 10000 );
    }

    /**
     * Cancels and drops the timer so that start can create a fresh one; isGetMsg is left as it is.
     */
    public void stop () {
        if ( mTimer != null ) {
            mTimer.cancel ();
            mTimer = null;
        }
    }

    @Override
    public void onTimer () {
        // Any tick returns early while the previous group request is still running.
        if ( isGetMsg ) {
            return;
        }
        isGetMsg = true;
        listenerNewsGroup ();
    }

    /**
     * Fetches the group list for the current user type. Only a response that passes checkOK and
     * has a non-empty data array leads to per-group checks, and null entries are skipped. Each
     * group's id and p go to reqGroupNews.
     */
    public  void  listenerNewsGroup(){
        RestClient.builder ()
                .url ( Api.GROUP )
                .params ( "type", SystemUtils.getUserType () )
                .success ( new ISuccess ()
                {
                    @Override
                    public void onSuccess ( String response ) {
                        // Cleared before the per-group requests are sent, so the next tick can
                        // start while those are still outstanding.
                        isGetMsg = false;
                        if (ResponseParse.checkOK ( response )){
                            JSONArray array = ResponseParse.getDatas ( response );
                            if (array ==null ||array.size ()==0){
                                return;
                            }
                            for (int i=0;i<array.size ();i++){
                                JSONObject jsonObject = array.getJSONObject ( i );
                                if ( jsonObject ==null){
                                    continue;
                                }
                                final String id = jsonObject.getString ( "id" );
                                String p = jsonObject.getString ( "p" );
                                reqGroupNews(id,p,new OnReqGroupNewsListener (){
                                    @Override
                                    public  void hasNewMsg(boolean isNew){
                                        // Only positive results reach onHasNewMsg, which can fire
                                        // once for each group with news in the same poll.
                                        if (isNew){
                                            if (onNewsManager!=null){
                                                onNewsManager.onHasNewMsg ();
                                            }
                                        }
                                    }

                                });
                            }
                         }
                    }
                } )
                .error ( new IError ()
                {
                    @Override
                    public void onError ( int code, String msg ) {
                        isGetMsg = false;
                    }
                } )
                .failure ( new IFailure ()
                {
                    @Override
                    public void onFailure () {
                        isGetMsg = false;
                    }
                } )
                .build ()
                .get ();
    }


    /**
     * Compares the server's latest time cur with the value stored in XYPreference under the group
     * id. An empty stored value or a smaller one counts as new: cur is saved and reported, and
     * only when a listener is present. For example, stored 1000 with cur 1200 saves 1200 and
     * reports, while cur 1000 does nothing. Errors are ignored.
     */
    private  void reqGroupNews(final String id , String p, final OnReqGroupNewsListener onReqGroupNewsListener){
        GroupNewReqUtils.reqLasterNews ( id, p, new GroupNewReqUtils.OnGroupNewReqUtilsListener ()
        {
            @Override
            public void onSuccess ( String noticeId, Long cur ) {
                String ts = XYPreference.getCustomAppProfile ( id );
                if ( "".equals ( ts ) ) {
                    if ( onReqGroupNewsListener != null ) {
                        XYPreference.addCustomAppProfile ( id, cur + "" );
                        onReqGroupNewsListener.hasNewMsg ( true );
                    }
                    return;
                }
                Long tsLong = Long.parseLong ( ts );
                if ( tsLong < cur ) {
                    if ( onReqGroupNewsListener != null ) {
                        XYPreference.addCustomAppProfile ( id, cur + "" );
                        onReqGroupNewsListener.hasNewMsg ( true );
                    }
                }
            }

            @Override
            public void onError ( String msg ) {

            }
        } );
    }



    /**
     * Receives one call per group found to have newer news.
     */
    public interface  OnNewsManager{
        void onHasNewMsg ();
    }
}
