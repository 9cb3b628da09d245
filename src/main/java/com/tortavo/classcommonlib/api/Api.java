/*
 * Holds the client's server addresses as mutable static strings and rebuilds them when the
 * environment changes. Each endpoint field is a host field plus a path, joined once when the class
 * is initialised. Reassigning a host field later does not change the endpoints already built from
 * it. updateUrlEnv sets the hosts for the chosen environment and then rebuilds each endpoint in
 * dependency order. The small getter methods choose between two of these fields by role or mode,
 * and they read the fields at call time, so they return whatever the last update produced.
 */
package com.tortavo.classcommonlib.api;

public class Api {



    /**
     * Only 0 selects the test hosts in updateUrlEnv; 1 and every other value select the live
     * hosts.
     */
    public static int envType = 1;

    //内部
    public static boolean isNeibu = false;

    //正式地址
    public static String BASE_URL = "https://cms.edu-live.example";
    /**
     * Starts equal to BASE_URL, and updateUrlEnv resets it to BASE_URL in every environment, so
     * replay and record queries always go to the main host.
     */
    public static String PLAY_URL = "https://cms.edu-live.example";
    public static String REPLAY_URL = "https://replaypro.edu-live.example";


    /**
     * Both branches of updateUrlEnv assign this same string, so switching environment leaves it
     * unchanged.
     */
    public static String UPLOAD_OMO_SHADOW = "https://testshadowup.edu-cloud.example/shadow";

    /**
     * Static fields are initialised in declaration order, so these four hosts copy BASE_URL's
     * current value and must stay below it; they are separate fields that only updateUrlEnv keeps
     * in step with BASE_URL.
     */
    public static String ROOM_HOST = BASE_URL;//房间相关请求和群聊等请求
    public static String USER_HOST = BASE_URL;//用户相关请求
    public static String OTHER_HOST = BASE_URL; //头像上传
    public static String YUNPAN_HOST = BASE_URL; //yunpan server
    public static String RQS_HOST = "https://rqs.edu-live.example";
    /**
     * Private, so callers reach config files only through the derived fields below; updateUrlEnv
     * reassigns it per environment before rebuilding those fields.
     */
    private static String CONFIG_HOST = "https://config.edu-live.example";

    //登录
    public static String LOGIN = BASE_URL + "/api/v1/login";
    public static String AUTO_LOGIN = BASE_URL + "/api/v1/auto-login";
    public static String USER_LIVE = ROOM_HOST + "/api/v1/user/live";
    public static String USER_LIVE_INFO = ROOM_HOST + "/api/v1/user/liveinfo";

    //注册
    public static String REG_AUTH_CODE = BASE_URL + "/api/v1/register/auth-code";
    public static String LOGIN_AUTH_CODE = BASE_URL + "/api/v1/login/auth-code";
    public static String CHANGE_PHONE_AUTH_CODE = BASE_URL + "/api/v1/user/mobile/auth-code";
    public static String GET_PASS_AUTH_CODE = BASE_URL + "/api/v1/retrieve-passwd/auth-code";
    public static String REGISTER = BASE_URL + "/api/v1/user/register";

    //我的课程
    public static String USER_CLASS = ROOM_HOST + "/api/v1/user/class";
    public static String USER_ROOM = ROOM_HOST + "/api/v1/class/rooms";
    public static String ENTER_ROOM = ROOM_HOST + "/api/v1/enter-room";

    //个人信息
    public static String USER_INFO = BASE_URL + "/api/v1/user-info";
    public static String RE_PASSWORD = BASE_URL + "/api/v1/retrieve-passwd";

    public static String CHANGE_PHONE = BASE_URL + "/api/v1/user/mobile";
    public static String CHANGE_SEX = BASE_URL + "/api/v1/user/sex";
    public static String CHANGE_BIRTHDAY = BASE_URL + "/api/v1/user/birthday";
    public static String CHANGE_NICK = BASE_URL + "/api/v1/user/nickname";
    public static String UPLOAD_IMG = OTHER_HOST + "/headupload";
    public static String CHANGE_HEADER = USER_HOST + "/api/v1/user/head-img";//更改头像数据地址
    public static String CHANGE_OLD_NEW_PASS = USER_HOST + "/api/v1/passwd";
    public static String GET_UPLOAD_KEY = USER_HOST + "/api/v1/upload-key";
    public static String ADVICE = USER_HOST + "/simba/feedback";

    //群聊
    public static String GROUP = ROOM_HOST + "/api/v1/user/group";
    public static String GROUP_NEWS = ROOM_HOST + "/api/v1/appgroupmsg";

    //临时课堂
    public static String TEMP_CLASS = ROOM_HOST + "/api/v1/teacher-tmp-room";
    /**
     * The query string is already part of the URL, so any further parameter must be joined with
     * "&", not "?".
     */
    public static String AD_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=3";
    public static String AD_TEMP_REC_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=4";
    public static String SAVE_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room";
    public static String FIND_USERID_BYPHONE = USER_HOST + "/api/v1/mobile/check-user";

    public static String YUNPAN_GET_GROUP_FILE = YUNPAN_HOST + "/groupcloud";
    public static String YUNPAN_GET_USER_FILE = YUNPAN_HOST + "/usercloud";
    public static String YUNPAN_GET_GROUP_FILE_FOR_PAAS = YUNPAN_HOST + "/paasgroupcloud";
    public static String YUNPAN_GET_USER_FILE_FOR_PAAS = YUNPAN_HOST + "/paasusercloud";
    public static String SELECT_YUNPAN_FILE = YUNPAN_HOST + "/docselect";
    public static String SELECT_YUNPAN_FILE_FOR_PAAS = YUNPAN_HOST + "/paasdocselect";

    /**
     * Throws NullPointerException for a null type, because equals is called on it. Only the exact,
     * case-sensitive "teacher" picks the per-user cloud; for example, "Teacher" or "student" falls
     * through to the group cloud. isPaas is passed on to choose the PaaS variant.
     */
    public static final String getYunPanUrl(String type, boolean isPaas) {

        if (type.equals("teacher")) {

            return getYunUserUrl(isPaas);

        } else {

            return getYunGroupUrl(isPaas);

        }

    }

    /**
     * Returns the group-cloud listing address, using the PaaS path when isPaas is true; the value
     * reflects YUNPAN_HOST as of the last rebuild.
     */
    public static final String getYunGroupUrl(boolean isPaas) {

        if (isPaas) {

            return YUNPAN_GET_GROUP_FILE_FOR_PAAS;
        }

        return YUNPAN_GET_GROUP_FILE;

    }

    /**
     * Same choice as getYunGroupUrl, but between the per-user cloud addresses.
     */
    public static final String getYunUserUrl(boolean isPaas) {

        if (isPaas) {

            return YUNPAN_GET_USER_FILE_FOR_PAAS;

        }

        return YUNPAN_GET_USER_FILE;

    }

    //学生临时课堂
    public static String STUDENT_TEMP_CLASS = ROOM_HOST + "/api/v1/student-tmp-room";
    //临时课堂信息
    public static String TEMP_TOOM_INFO = ROOM_HOST + "/api/v1/tmp-room/userinfo";

    ///公开课，请求人数，课程信息
    public static String GET_BIG_CLASS_USERNUM = ROOM_HOST + "/api/v1/get_user_number";

    ///公开课，请求人数，课程信息
    public static String GET_BIG_CLASS_INFO = ROOM_HOST + "/ris/get_roominfo";

    //教师请求房间优选服务地址URL
    public static String TEA_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/trproxy";

    //学生请求房间优选服务地址URL
    public static String STU_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/srproxy";

    //教师请求云聊服务地址URL
    public static String TEA_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/tchatsvr";

    //学生请求云聊服务地址URL
    public static String STU_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/schatsvr";


    //教师请求白板优选服务地址URL
    public static String TEA_WB_SER_LIST_URL = RQS_HOST + "/rqs/twbproxy";

    //学生请求白板优选服务地址URL
    public static String STU_WB_SER_LIST_URL = RQS_HOST + "/rqs/swbproxy";

    //学生端版本信息
    public static String VERSION_CONFIG_URL = CONFIG_HOST + "/android/";

    //学生请求medialine优选服务地址URL
    public static String STU_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/StuMediaLine.json";

    //教师请求medialine优选服务地址URL
    public static String TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/TeaMediaLine.json";

    ///向服务端教师接口请求播放流token url
    public static String MEDIA_TOKEN_URL = ROOM_HOST + "/mediaplaytoken";

    //向服务器请求MG地址和token的url
    public static String MG_TOKEN_URL = RQS_HOST + "/rqs/mgsvr";

    ///向服务器请求课堂ID和课程名列表的url
    public static String REQ_COURSE_INFO_URL = ROOM_HOST + "/api/v1/courseinfo";

    ///向服务器上传摄像头图片的url
    public static String UPLOAD_CAMERA_IMG = "https://shadowup.edu-live.example/shadow";

    //向服务器请求回放服务列表url
    public static String REPLAYSVR = RQS_HOST + "/rqs/replaysvr";

    //向服务器请求回放及录制列表url
    public static String recordqueryUrl = PLAY_URL + "/recordquery";
    //向服务器请求回放路线策略配置文件URl
    public static String playbacklineUrl = CONFIG_HOST + "/android/PlayBackMediaLine.json";

    //获取裁剪状态url
    public static String statusqueryUrl = PLAY_URL + "/statusquery";

    //获取下载状态url
    public static String downloadStatusUrl = REPLAY_URL + "/downloadstat";

    //上报qoe指标url
    public static String REPORT_VOD_PRO = REPLAY_URL + "/replaypro";

    /**
     * true returns the teacher temporary-room list and false the student one; both are read fresh,
     * so they follow the current environment.
     */
    public final static String getGetTempListUrl(boolean isTea) {

        if (isTea) {

            return TEMP_CLASS;

        }

        return STUDENT_TEMP_CLASS;

    }

    public static String getChatUrl(boolean isTea) {
        // The empty initial value is always replaced, because both branches assign the result.
        String chatUrl = "";
        if (!isTea) {
            chatUrl = Api.STU_CHAT_SER_LIST_URL;
        } else {
            chatUrl = Api.TEA_CHAT_SER_LIST_URL;
        }
        return chatUrl;
    }


    /**
     * 环境切换的时候修改地址
     */
    public static void updateUrlEnv(int env) {
        // Recorded before branching so other code can check which environment is active.
        envType = env;
        // Each branch sets only the root hosts and the few addresses that differ by more than the
        // host; everything shared is rebuilt after the if/else.
        if (envType == 0) {
            BASE_URL = "https://cmsapi.edu-cloud.example";
            RQS_HOST = "https://testrqs.edu-cloud.example";
            CONFIG_HOST = "https://testconfig.edu-cloud.example";
            // Must come after the CONFIG_HOST assignment above, or it would be built from the
            // previous environment's config host; the test environment also uses differently named
            // JSON files.
            STU_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/TestStuMediaLine.json";
            TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/TestTeaMediaLine.json";

            // REPLAY_URL is set here, before downloadStatusUrl and REPORT_VOD_PRO are rebuilt from
            // it further down.
            REPLAY_URL = "https://replaypro.edu-cloud.example";
            UPLOAD_OMO_SHADOW = "https://testshadowup.edu-cloud.example/shadow";
        } else {

            BASE_URL = "https://cms.edu-live.example";
            RQS_HOST = "https://rqs.edu-live.example";
            CONFIG_HOST = "https://config.edu-live.example";
            // Rebuilt even in the live branch, so switching from test back to live restores the
            // live file names.
            STU_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/StuMediaLine.json";
            TEA_MEDIALINES_CONFIG_URL = CONFIG_HOST + "/android/TeaMediaLine.json";

            REPLAY_URL = "https://replaypro.edu-live.example";
            UPLOAD_OMO_SHADOW = "https://testshadowup.edu-cloud.example/shadow";
        }

        //点播
        playbacklineUrl = CONFIG_HOST + "/android/PlayBackMediaLine.json";
        // These derived hosts must be refreshed from the new BASE_URL before any endpoint is
        // rebuilt, because the endpoints below concatenate them; moving these lines lower would
        // build the endpoints with the previous environment's hosts.
        OTHER_HOST = BASE_URL;
        YUNPAN_HOST = BASE_URL;
        ROOM_HOST = BASE_URL;
        USER_HOST = BASE_URL;
        // Also tied to BASE_URL here, so recordqueryUrl and statusqueryUrl follow the environment
        // switch.
        PLAY_URL = BASE_URL;
        // Set to the same address in every environment.
        UPLOAD_CAMERA_IMG = "https://shadowup.edu-live.example/shadow";


        //登录
        LOGIN = BASE_URL + "/api/v1/login";
        // From here on, the initial declarations are repeated with the new hosts. A newly added
        // endpoint field must be rebuilt here as well, or it keeps pointing at the host it had at
        // class initialisation.
        AUTO_LOGIN = BASE_URL + "/api/v1/auto-login";
        USER_LIVE = ROOM_HOST + "/api/v1/user/live";
        USER_LIVE_INFO = ROOM_HOST + "/api/v1/user/liveinfo";

        //注册
        REG_AUTH_CODE = BASE_URL + "/api/v1/register/auth-code";
        LOGIN_AUTH_CODE = BASE_URL + "/api/v1/login/auth-code";
        CHANGE_PHONE_AUTH_CODE = BASE_URL + "/api/v1/user/mobile/auth-code";
        GET_PASS_AUTH_CODE = BASE_URL + "/api/v1/retrieve-passwd/auth-code";
        REGISTER = BASE_URL + "/api/v1/user/register";

        //我的课程
        USER_CLASS = ROOM_HOST + "/api/v1/user/class";
        USER_ROOM = ROOM_HOST + "/api/v1/class/rooms";
        ENTER_ROOM = ROOM_HOST + "/api/v1/enter-room";

        //个人信息
        USER_INFO = BASE_URL + "/api/v1/user-info";
        RE_PASSWORD = BASE_URL + "/api/v1/retrieve-passwd";

        CHANGE_PHONE = BASE_URL + "/api/v1/user/mobile";
        CHANGE_SEX = BASE_URL + "/api/v1/user/sex";
        CHANGE_BIRTHDAY = BASE_URL + "/api/v1/user/birthday";
        CHANGE_NICK = BASE_URL + "/api/v1/user/nickname";
        // Built from OTHER_HOST, which was refreshed a few lines earlier, so it moves with
        // BASE_URL.
        UPLOAD_IMG = OTHER_HOST + "/headupload";
        CHANGE_HEADER = USER_HOST + "/api/v1/user/head-img";//更改头像数据地址
        CHANGE_OLD_NEW_PASS = USER_HOST + "/api/v1/passwd";
        GET_UPLOAD_KEY = USER_HOST + "/api/v1/upload-key";
        ADVICE = USER_HOST + "/simba/feedback";

        //群聊
        GROUP = ROOM_HOST + "/api/v1/user/group";
        GROUP_NEWS = ROOM_HOST + "/api/v1/appgroupmsg";

        //临时课堂
        TEMP_CLASS = ROOM_HOST + "/api/v1/teacher-tmp-room";
        // Keeps the same type query value as its declaration; only the host in front of it
        // changes.
        AD_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=3";
        AD_TEMP_REC_CLASS = ROOM_HOST + "/api/v1/tmp-room?type=4";
        SAVE_TEMP_LIVE_CLASS = ROOM_HOST + "/api/v1/tmp-room";
        // USER_HOST-based like the other user endpoints, so in practice it shares BASE_URL.
        FIND_USERID_BYPHONE = USER_HOST + "/api/v1/mobile/check-user";


        // The cloud-drive getters read these fields, so after this rebuild getYunPanUrl,
        // getYunGroupUrl and getYunUserUrl return addresses on the new host without any other
        // change.
        YUNPAN_GET_GROUP_FILE = YUNPAN_HOST + "/groupcloud";
        YUNPAN_GET_USER_FILE = YUNPAN_HOST + "/usercloud";
        YUNPAN_GET_GROUP_FILE_FOR_PAAS = YUNPAN_HOST + "/paasgroupcloud";
        YUNPAN_GET_USER_FILE_FOR_PAAS = YUNPAN_HOST + "/paasusercloud";
        SELECT_YUNPAN_FILE = YUNPAN_HOST + "/docselect";
        // The document-select addresses are rebuilt too, even though no getter here returns them;
        // callers read the fields directly.
        SELECT_YUNPAN_FILE_FOR_PAAS = YUNPAN_HOST + "/paasdocselect";


        //学生临时课堂
        STUDENT_TEMP_CLASS = ROOM_HOST + "/api/v1/student-tmp-room";
        //临时课堂信息
        TEMP_TOOM_INFO = ROOM_HOST + "/api/v1/tmp-room/userinfo";

        ///公开课，请求人数，课程信息
        GET_BIG_CLASS_USERNUM = ROOM_HOST + "/api/v1/get_user_number";

        ///公开课，请求人数，课程信息
        GET_BIG_CLASS_INFO = ROOM_HOST + "/ris/get_roominfo";

        //教师请求房间优选服务地址URL
        TEA_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/trproxy";

        //学生请求房间优选服务地址URL
        STU_ROOM_SER_LIST_URL = RQS_HOST + "/rqs/srproxy";

        //教师请求云聊服务地址URL
        TEA_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/tchatsvr";

        //学生请求云聊服务地址URL
        STU_CHAT_SER_LIST_URL = RQS_HOST + "/rqs/schatsvr";


        //教师请求白板优选服务地址URL
        TEA_WB_SER_LIST_URL = RQS_HOST + "/rqs/twbproxy";

        //学生请求白板优选服务地址URL
        STU_WB_SER_LIST_URL = RQS_HOST + "/rqs/swbproxy";

        //学生请求版本信息
        VERSION_CONFIG_URL = "https://config.edu-live.example" + "/android/";


        ///向服务端教师接口请求播放流token url
        MEDIA_TOKEN_URL = ROOM_HOST + "/mediaplaytoken";

        //向服务器请求MG地址和token的url
        MG_TOKEN_URL = RQS_HOST + "/rqs/mgsvr";

        ///向服务器请求课堂ID和课程名列表的url
        REQ_COURSE_INFO_URL = ROOM_HOST + "/api/v1/courseinfo";


        //向服务器请求回放服务列表url
        REPLAYSVR = RQS_HOST + "/rqs/replaysvr";


        //向服务器请求回放及录制列表url
        recordqueryUrl = PLAY_URL + "/recordquery";

        //获取裁剪状态url
        statusqueryUrl = PLAY_URL + "/statusquery";

        //获取下载状态url
        downloadStatusUrl = REPLAY_URL + "/downloadstat";

        //上报qoe指标url
        REPORT_VOD_PRO = REPLAY_URL + "/replaypro";
    }


}
