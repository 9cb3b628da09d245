/*
 * Entry screen reached through a URI. It reads the token and name query parameters, builds
 * QXCClassParams and starts a class screen chosen by the stored user type and the live type parsed
 * from the token. When the class screen returns with the helper's request code, it opens the main
 * screen if the app never got there, and otherwise closes itself.
 */
package com.tortavo.classmainsdk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classmainsdk.router.RouterUtils;
import com.tortavo.classmainsdk.utils.SystemUtils;
import com.tortavo.qxcclasslivepluginsdk.QXCClassEntryHelper;
import com.tortavo.qxcclasslivepluginsdk.QXCClassParams;

public class RouterLiveClassActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_router_avtivity);
        handlerIntent();
    }

    private void handlerIntent() {
        // The intent must carry a data URI; getParams calls substring on this value directly.
        String uri=getIntent().getDataString();
        KLog.d("url="+uri);
        String token=getParams(uri,"token");
        String userName=getParams(uri,"name");
        QXCClassParams params=new QXCClassParams(token,userName);
        // Always launched in the non-PaaS mode.
        params.isPaas = false;
        // User type 1 is the teacher side. Live types 1 and 5 (and 101 for a student) open the big
        // class, 7 the merged class, and anything else the regular class.
        int liveType= TokenParse.getLiveType(token);
        if (SystemUtils.getUserType()==1){
            //老师端
            if (liveType==1||liveType==5){
                QXCClassEntryHelper.startTeaBigLiveClass(this,params);
            }else if (liveType==7){
                QXCClassEntryHelper.startMergeTeaLiveClass(this,params);
            }else {
                QXCClassEntryHelper.startTeaLiveClass(this,params);
            }

        }else {
            if (liveType==1||liveType==5||liveType==101) {
                // Only the student big-class path sets orientation type 3 and hides the watermark.
                // Other paths keep the defaults from QXCClassParams.
                params.setScreenOrientType(3);
                params.setShowWaterMark(false);
                QXCClassEntryHelper.startStuBigLiveClass(this,params);
            }else if (liveType==7){
                QXCClassEntryHelper.startMergeStuLiveClass(this,params);
            }else {
                QXCClassEntryHelper.startStuLiveClass(this,params);
            }
        }
    }

    private String getParams(String parm, String parmName) {
        // Takes everything after the first '?'. With no '?', indexOf returns -1, so the whole
        // string is parsed as the query.
        String params=parm.substring(parm.indexOf("?")+1,parm.length());
        if(params!=null&&!params.trim().equals("")){
            String[] ps=params.split("&");
            for(int i=0;i < ps.length;i++){
                String p=ps[i];
                String[] pair=p.split("=");
                // A pair without a value is skipped. The value is all that follows the first
                // '=', URL-decoded.
                if(pair.length<2){
                    continue;
                }
                String key=pair[0];
                // The first matching pair wins, and a missing parameter leads to null.
                if(parmName.equals(key)){
                    return Uri.decode(p.substring(key.length()+1));
                }
            }
        }
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results from the class screen started through QXCClassEntryHelper trigger
        // navigation.
        if (requestCode==QXCClassEntryHelper.requestCode){
            int size=MyApplication.activityList.size();
            KLog.d("activitylist size = "+size);
            if (size<=2){
                //activity不超过两个,说明app没有进入主界面,所以跳转到主界面
                RouterUtils.navToMain(this,false);
            }else {
                finish();
            }
        }
    }
}
