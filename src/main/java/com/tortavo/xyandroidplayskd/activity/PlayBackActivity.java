/*
 * Plays a recorded class as one continuous timeline built from a list of video segments, either
 * streamed online with a token or read from a local folder. onCreate builds the controller and
 * player view first, then reads the launch intent. Online play fetches the playback lines and then
 * the segment list from the chosen line's query URL; local play asks for the segment list
 * directly. Once segments arrive, their durations are summed into mDurationSum, marked segments
 * become seek-bar ranges, and playback starts at segment 0 before a delayed seek restores the last
 * position. mVideoIndex and mDurationSum are the shared state the listeners use to convert between
 * a position on the whole timeline and a position inside the current segment, and progress is
 * saved to app preferences under classId plus a suffix.
 */
package com.tortavo.xyandroidplayskd.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.ui.Floating.FloatingWidget;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmBuilder;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.tortavo.classcommonlib.utils.BackgroundMonitor;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.xyandroidplayskd.R;
import com.tortavo.xyandroidplayskd.api.ApiUtils;
import com.tortavo.xyandroidplayskd.bean.PlayBackLineBean;
import com.tortavo.xyandroidplayskd.bean.PlayBackLineManager;
import com.tortavo.xyandroidplayskd.bean.SourceBean;
import com.tortavo.xyandroidplayskd.bean.VideoBean;
import com.tortavo.xyandroidplayskd.constant.Constant;
import com.tortavo.xyandroidplayskd.controller.PlayBackController;
import com.tortavo.xyandroidplayskd.controller.listener.OnMediaPlayerListener;
import com.tortavo.xyandroidplayskd.controller.listener.OnSwitchLineListener;
import com.tortavo.xyandroidplayskd.controller.listener.OnVideoPlayerControllerListener;
import com.tortavo.xyandroidplayskd.dialog.VideoClarity;
import com.tortavo.xyandroidplayskd.manager.VideoPlayerManager;
import com.tortavo.xyandroidplayskd.player.VideoPlayer;
import com.tortavo.xyandroidplayskd.report.UserVodReport;
import com.tortavo.xyandroidplayskd.utils.Connection;
import com.tortavo.xyandroidplayskd.utils.VideoBeanUtils;
import com.tortavo.xyandroidplayskd.utils.VideoLogUtil;
import com.tortavo.xyandroidplayskd.utils.VideoPlayerUtils;
import com.tortavo.xyandroidplayskd.view.subsectionbar.SeekBarBean;

import java.util.ArrayList;
import java.util.List;

import tv.qxcdanmaku.ijk.media.player.IMediaPlayer;

/**
 * The static play methods below build the launch intent whose extras initDate reads back.
 */
public class PlayBackActivity extends AppCompatActivity {

    public static final String TAG = "qxc-log PlayBack";

    /**
     * Values of the PLAY_TYPE extra; initDate falls back to online when the extra is absent.
     */
    public static final int PLAY_TYPE_LOCAL = 0;
    public static final int PLAY_TYPE_ONLINE = 1;

    /**
     * Intent extra keys shared by the static launchers and initDate.
     */
    private static final String CLASSID = "classid";
    private static final String PATH = "path";
    private static final String TOKEN = "token";
    private static final String NAME = "name";

    private static final String SOURCEBEANS = "sourceBeans";
    private static final String VIDEOBEANS = "videobeans";
    private static final String TITLE = "title";
    private static final String PLAY_TYPE = "playtype";

    /**
     * Highlighted seek-bar ranges in per-mille units of the whole timeline, rebuilt by
     * getSeekBarBean after each segment list loads.
     */
    private List<SeekBarBean> seekBarBeans;

    /**
     * Sum of all segment durations, in the same units as seek positions; reset and recomputed by
     * initVideoBean for every loaded list.
     */
    private long mDurationSum = 0;
    /**
     * Index of the segment loaded in the player; -1 before the first start and after a line
     * switch, when getCurrentPositionOfAll reports NO_READY.
     */
    private int mVideoIndex = -1;

    private String classId;
    private String name;
    private String path;
    private String token;
    private String title;
    private int playType = PLAY_TYPE_ONLINE;



    /**
     * Suffix added to classId to form the preference key that holds the saved progress.
     */
    private String KEY_PLAY_PRO = "_play_progress";
    /**
     * Main-looper handler for the delayed restore seek; its pending callbacks are removed in
     * onDestroy.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timeline position to restore, -1 while unknown; filled from the server status (seconds times
     * 1000), the stored preference, or the current progress just before a line switch.
     */
    private long lastStartTs = -1;


    /**
     * Created only for online play; its repeat-login callback closes the activity.
     */
    private Connection connection;
    private VideoPlayer mVideoPlayer;
    private PlayBackController controller;
    private BackgroundMonitor backgroundMonitor;
    private ArrayList<VideoBean> videoBeans;
    private List<SourceBean> sourceBeans;
    private UserVodReport userVodReport;
    private Context mContext;

    /**
     * Holds the fetched playback lines; its current line supplies the query URL for the first
     * segment list.
     */
    private PlayBackLineManager playBackLineManager;

    //是否强制横屏
    private boolean isForceHor = true;
    //是否显示水印
    private boolean isShowWaterFloat = true;
    /**
     * Created only when the watermark is enabled and the token yields a user id.
     */
    private FloatingWidget floatingWidget;

    /**
     * 播放网络视频
     * @param context
     * @param name
     */
    public static void playOnLine(Context context, String token, String name){
        // No classId is passed here; initDate derives it from the token.
        Log.d(TAG, "playOnLine token = " + token);
        Intent intent = new Intent(context,PlayBackActivity.class);
        intent.putExtra(TOKEN, token);
        intent.putExtra(NAME,name);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);
        context.startActivity(intent);
    }

    /**
     * 播放本地视频
     * @param context
     * @param classId 课程id
     * @param path 录制文件存放的文件夹规则
     */
    public static void playLocalById(Context context, String classId, String path){
        // path is a folder prefix: the source line becomes path + classId + "/" and each segment
        // URL is appended to that.
        Log.d(TAG, "playLocal classId = " + classId + " path=" + path);
        Intent intent = new Intent(context,PlayBackActivity.class);
        intent.putExtra(CLASSID,classId);
        intent.putExtra(PATH,path);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_LOCAL);
        context.startActivity(intent);
    }

    /**
     * 播放本地视频 (扩展定制接口，填写token 方便计算出classId)
     * @param token
     * @param path
     */
    public static void playLocal(Context context, String token, String path){
        // Only the derived classId is put in the intent, not the token, so token stays null during
        // local play and no status query, report token or watermark uses it.
        String classId = TokenParse.getLiveId(token);
        Log.d(TAG, "playLocal classId = " + classId + " path=" + path);
        Intent intent = new Intent(context,PlayBackActivity.class);
        intent.putExtra(CLASSID,classId);
        intent.putExtra(PATH,path);
        intent.putExtra(PLAY_TYPE, PLAY_TYPE_LOCAL);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen stays on during the whole activity; at the end of playback only the controller's
        // keep-screen-on is turned off.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_play_back);
        if (isForceHor) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        backgroundMonitor = new BackgroundMonitor(this);
        // initPlayer must run before initDate, because initDate and the network callbacks it
        // starts call into controller.
        initPlayer();
        initDate();
        // Created after initDate so the token read there is passed; for local play it is null.
        userVodReport = new UserVodReport(this, token);

        backgroundMonitor.setOnBackgroundMonitorCallback(new BackgroundMonitor.OnBackgroundMonitorCallback() {
            @Override
            public void onExit() {
                PlayBackActivity.this.exit();
            }
        });

        userVodReport.setOnUserVodReportListener(new UserVodReport.OnUserVodReportListener() {
            @Override
            public float getVodPro() {
                // Returns the watched fraction of the timeline, or -1 when there is no controller
                // or the total is 0; 30000 of 120000 gives 0.25.
                if(controller == null) return -1;
                long totalProgress = controller.getTotalProgress();
                long curProgress = controller.getCurProgress();
                if(totalProgress == 0) return -1;

                return curProgress * 1.0f / totalProgress;
            }

            @Override
            public long getTs() {
                return controller.getCurProgress();
            }
        });
        userVodReport.start();

        // Runs last because it needs both the token from initDate and the controller from
        // initPlayer.
        initFloatWidget();
    }



    /**
     * Reads the launch intent, builds the single source line for the chosen play type, then starts
     * the line fetch, the last-position query and, online, the login connection.
     */
    private void initDate() {
        mContext = this.getApplicationContext();
        sourceBeans = new ArrayList<>();
        playType = getIntent().getIntExtra(PLAY_TYPE, PLAY_TYPE_ONLINE);

        if(playType == PLAY_TYPE_LOCAL) {
            controller.setLocalPlay(true);
            classId = getIntent().getStringExtra(CLASSID);
            path = getIntent().getStringExtra(PATH);
            // title is still null at this point; the real title is set when the segment list
            // arrives.
            sourceBeans.add(new SourceBean("线路1", path + classId + "/"));
            controller.setTitle(title);
        } else {
            controller.setLocalPlay(false);
            token = getIntent().getStringExtra(TOKEN);
            classId =  TokenParse.getLiveId(token);
            // Online play uses a fixed base source line before any playback line is known.
            sourceBeans.add(new SourceBean("线路1", "http://vod-media.example/mediaserver/"));
            name = getIntent().getStringExtra(NAME);
        }
        //line
        initPlayLine();


        //上次播放的记录
        if(token != null) {
            // The server returns the last position in seconds, stored here in milliseconds; on
            // error the stored preference is used instead. The delayed runnable in startPlay reads
            // lastStartTs only when it fires, so the first seek uses whatever value is present at
            // that moment.
            ApiUtils.statusQuery(token, new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    long ts = (long) o;
                    lastStartTs = ts * 1000;
                }

                @Override
                public void onError(int errorCode, String msg) {
                    String profile = XYPreference.getCustomAppProfile(classId + KEY_PLAY_PRO);
                    if(null == profile || "".equals(profile) || TextUtils.isEmpty(profile)) return;
                    // The preference is written by this class only with numeric strings from
                    // startSeek and onDestroy, which parseLong accepts.
                    lastStartTs = Long.parseLong(profile);
                }
            });
        }

        //connection
        if(playType != PLAY_TYPE_LOCAL) {
            // Posted with runOnUiThread so the toast and finish run on the main thread whatever
            // thread delivers loginRepeat.
            connection = new Connection(name, token);
            connection.setOnConnectionListener(new Connection.OnConnectionListener() {
                @Override
                public void loginRepeat() {
                    PlayBackActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(PlayBackActivity.this, "您已登录另外一台设备", Toast.LENGTH_SHORT).show();
                            exit();
                        }
                    });
                }
            });
            connection.connect();
        }
    }

    /**
     * Chooses the query URL for the segment list: the current line when the fetch returns a usable
     * list, otherwise Api.recordqueryUrl, and null for local play.
     */
    private void initPlayLine(){
        playBackLineManager = new PlayBackLineManager();

        if(playType != PLAY_TYPE_LOCAL) {
            ApiUtils.getPlayBackLine(new ApiUtils.ApiUtilsListener() {
                @Override
                public void onSuccess(Object o) {
                    if (o != null) {
                        // The result is cast unchecked to a list of PlayBackLineBean; the same
                        // list feeds both the manager and the controller's line picker.
                        playBackLineManager.setLineBeanList((List<PlayBackLineBean>) o);
                        controller.initPlayLintListView((List<PlayBackLineBean>) o);

                        //设置线路，默认首选线路
                        PlayBackLineBean lineBean = playBackLineManager.getCurLine();
                        if(lineBean != null) {
                            initStartPlayData(lineBean.getQueryUrl(), false);
                            return;
                        }
                    }
                    KLog.d("line is null, run default");
                    initStartPlayData(Api.recordqueryUrl, false);
                }

                @Override
                public void onError(int errorCode, String msg) {
                    KLog.d("get line error, run default");
                    initStartPlayData(Api.recordqueryUrl, false);
                }
            });
        } else {
            initStartPlayData(null, false);
        }
    }



    /**
     * Loads the segment list from url and, on success, sets the title, recomputes durations and
     * seek-bar ranges, then starts or resumes playback; isSwitch is passed through to startPlay.
     * Any load error, including one after a line switch, shows the message and closes the
     * activity.
     */
    private void initStartPlayData(String url, final boolean isSwitch){
        ApiUtils.getVideList(url, token, classId, new ApiUtils.ApiUtilsListener() {
            @Override
            public void onSuccess(Object o) {
                // VideoBeanUtils.title is read only after the list arrives, so the controller
                // shows the title belonging to this list.
                title = VideoBeanUtils.title;
                controller.setTitle(title);

                videoBeans = (ArrayList<VideoBean>) o;
                initVideoBean();

                startPlay(isSwitch);
            }

            @Override
            public void onError(int errorCode, String msg) {
                Toast.makeText(PlayBackActivity.this,msg,Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    private void exit() {
        finish();
    }

    /**
     * Builds the controller and wires it to the player view; seekBarBeans is normally still null
     * here, so the ranges reach the controller later through getSeekBarBean.
     */
    private void initPlayer(){
        controller = new PlayBackController(this);
        controller.setLoadingType(1);
        if (null != seekBarBeans){
            controller.setSeekBarBeans(seekBarBeans);
        }
        controller.setSpeedes(getSpeedList(),1);
        controller.setOnVideoPlayerControllerListener(onVideoPlayerControllerListener);
        controller.setOnMediaPlayerListener(onMediaPlayerListener);
        mVideoPlayer = (VideoPlayer) findViewById(R.id.main_video_player);
        mVideoPlayer.setPlayerType(111);
        // The full-screen toggle is hidden when landscape is forced, since the player enters full
        // screen right away.
        controller.setShowSwitchFull(!isForceHor);
        if (isForceHor) {
            mVideoPlayer.setOpenOrientation(false);
            mVideoPlayer.enterFullScreen();
        } else {
            mVideoPlayer.setOpenOrientation(true);
        }


        controller.setOnSwitchLineListener(new OnSwitchLineListener() {
            @Override
            public void lineSelectedClick(PlayBackLineBean lineBean) {
                // A line switch resets the segment index so position queries report NO_READY until
                // the new list loads, and keeps the current timeline position so it can be seeked
                // to on the new line.
                if(lineBean == null) return;

                //保存现在播放的时间戳
                mVideoIndex = -1;//当前播放不存在，重置
                lastStartTs = controller.getCurProgress();

                //切线路播放逻辑
                initStartPlayData(lineBean.getQueryUrl(), true);
            }
        });

    }

    /**
     * Runs on each loaded list; local segment URLs become full file paths by prefixing the folder
     * built from path and classId.
     */
    private void initVideoBean(){
        mDurationSum = 0;
        if (null != videoBeans){
            for (int i = 0; i < videoBeans.size(); i++){
                mDurationSum = mDurationSum+videoBeans.get(i).getDuration();

                if(playType == PLAY_TYPE_LOCAL) {
                    VideoBean bean = videoBeans.get(i);
                    bean.setUrl(path + classId + "/" +bean.getUrl());
                }
            }
            getSeekBarBean();
        }
    }

    /**
     * Converts each marked segment into a per-mille range of the timeline. With durations 60, 30
     * (marked) and 10, the total is 100 and the range is 600 to 900; integer division truncates.
     */
    public void getSeekBarBean() {
        seekBarBeans = new ArrayList<>();
        long startDuara = 0;
        for (int i = 0; i < videoBeans.size(); i++) {
            VideoBean bean = videoBeans.get(i);
            long duration = bean.getDuration();
            if (bean.isMark()){
                long start = (startDuara*1000) / mDurationSum;
                long end = start + (duration * 1000) / mDurationSum;
                SeekBarBean seekBarBean = new SeekBarBean(getResources().getColor(R.color.red1),(int)start,(int)end);
                seekBarBeans.add(seekBarBean);
            }
            startDuara = startDuara + duration;
        }
        if (null != controller){
            controller.setSeekBarBeans(seekBarBeans);
        }
    }

    /**
     * First start resets to segment 0, sets the source and first URL and starts through
     * onCenterStart. A switch only clears the controller, and the restore seek then loads the
     * segment from the new list: with mVideoIndex at -1, startSeek never finds it equal and calls
     * switchPlaySource.
     */
    public void startPlay(boolean isSwitch) {
        if(!isSwitch) {
            mVideoIndex = 0;
            if (null != sourceBeans && sourceBeans.size() > 0) {
                mVideoPlayer.setSource(sourceBeans.get(mVideoIndex).getLine());
            }
            if (null != videoBeans && videoBeans.size() > 0) {
                controller.setmVideoBeans(videoBeans);
                mVideoPlayer.setUp(videoBeans.get(mVideoIndex).getUrl(), null);
            }
        } else {
            controller.cleanData();
        }
        // Both the length and the seek-bar maximum are the whole timeline, not the current
        // segment.
        controller.setLength(mDurationSum);
        controller.setMax(mDurationSum);
        mVideoPlayer.setController(controller);
        mVideoPlayer.setOnVideoPlayerListener(onVideoPlayerListener);

        if (!isSwitch) {
            onVideoPlayerControllerListener.onCenterStart();
        }

        // The saved position is restored after a delay: 1000 ms on first start, 1 ms after a line
        // switch. lastStartTs still -1 means statusQuery has not succeeded, so the locally stored
        // progress is used instead. Only positive values trigger a seek, except after a line
        // switch, which always seeks so that the new list's segment is loaded.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(lastStartTs == -1) {
                    String profile = XYPreference.getCustomAppProfile(classId + KEY_PLAY_PRO);
                    if(null == profile || "".equals(profile)) return;
                    if (TextUtils.isEmpty(profile)) return;
                    lastStartTs = Long.parseLong(profile);
                }
                if(lastStartTs > 0 || isSwitch) {
                    //收到开始播放，记录拖到上次位置
                    startSeek(lastStartTs);
                }
            }
        }, isSwitch ? 1 : 1000);
    }


    /**
     * Speed options offered by the controller, in the order listed.
     */
    public List<Float> getSpeedList(){
        List<Float> floats = new ArrayList<>();
        floats.add(0.8f);
        floats.add(1f);
        floats.add(1.25f);
        floats.add(1.5f);
        floats.add(1.8f);
        floats.add(2f);
        return floats;
    }


    /**
     * Turns controller actions into player calls, translating timeline positions with startSeek.
     */
    public OnVideoPlayerControllerListener onVideoPlayerControllerListener = new OnVideoPlayerControllerListener() {
        @Override
        public void onCenterStart(){
            // An idle player is started fresh; any other state goes through the pause/resume
            // toggle.
            if (mVideoPlayer.isIdle()) {
                mVideoPlayer.start();
            }else {
                startOrPause();
            }
        }

        @Override
        public void onRestartOrPause(){
            startOrPause();
        }

        @Override
        public void onRetry() {
            startOrPause();
        }

        @Override
        public void onHeadsetPlug(boolean isPlugIn){
            // Unplugging pauses only a playing video, and plugging in resumes only a paused one.
            if (!isPlugIn && mVideoPlayer.isPlaying()) {
                mVideoPlayer.pause();
            } else if (isPlugIn && mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
        }

        @Override
        public void seekToForAll(int progress){
            // Seeking while paused resumes playback first, so the jump plays from the new spot.
            if (mVideoPlayer.isBufferingPaused() || mVideoPlayer.isPaused()) {
                mVideoPlayer.restart();
            }
            // progress is a per-mille position from the seek bar. Multiplying before dividing keeps
            // precision in long arithmetic: a total of 100000 and progress = 250 gives 25000.
            seekToForAll(mDurationSum * progress / 1000);//设置进度总长度
        }

        @Override
        public void seekToForAll(long position){
            startSeek(position);
        }

        @Override
        public void setSpeed(float speed){
            mVideoPlayer.setSpeed(speed);
        }

        @Override
        public void setScouce(SourceBean sourceBean, int index){
            // Changes the base source line and makes the player switch to it.
            Log.i("main","url:"+sourceBean.getLine());
            mVideoPlayer.setSource(sourceBean.getLine());
            mVideoPlayer.switchSource();
        }

        @Override
        public void checkoutClarity(VideoClarity clarity){
        }

        @Override
        public void onShare(){
        }

        @Override
        public void onNetworkCutting(){
            //You can make some prompt for the end user.
        }

        @Override
        public void onUpdateNetSpeedProgress(){
            // The speed is divided by 1024 before display; 204800 shows as 200kb, and zero or
            // negative values leave the display unchanged.
            long speedTmp = mVideoPlayer.getTcpSpeed();
            VideoLogUtil.i("获取网络加载速度++++++++" + speedTmp);
            if (speedTmp > 0) {
                speedTmp = speedTmp / 1024;
                controller.updateNetSpeedProgress("网速" + speedTmp + "kb");
            }
        }

        @Override
        public void setVolume(int current){
            //current 音量当前进度，类型int：在允许范围内
            mVideoPlayer.setVolume(current);
        }

        @Override
        public void enterFullScreen(){
            mVideoPlayer.onOrientationLandscape();
            mVideoPlayer.enterFullScreen();
        }

        @Override
        public boolean exitFullScreen(){
            return mVideoPlayer.exitFullScreen();
        }

        @Override
        public boolean isFullScreen(){
            return mVideoPlayer.isFullScreen();
        }

        @Override
        public boolean isCanFullScreen(){
            // Full screen is allowed only from the normal or tiny-window modes.
            return mVideoPlayer.isNormal() || mVideoPlayer.isTinyWindow();
        }

        @Override
        public void onBack(){
            // With forced landscape, back always asks to exit; otherwise full screen first returns
            // to portrait and only a second back asks.
            if (isForceHor) {
                exitConfirm();
            } else {
                if (mVideoPlayer.isFullScreen()) {
                    mVideoPlayer.switchPortraintScreen();
                } else {
                    exitConfirm();
                }
            }
        }

        @Override
        public void onAlarmAlert(){
            //如果正在播放视频，那么就暂停视频
            if (mVideoPlayer.isPlaying()) mVideoPlayer.pause();
        }

        @Override
        public void switchPlaySource(View v, int index){
            // Jumps straight to the chosen segment and updates mVideoIndex so timeline math
            // follows the new segment.
            mVideoIndex = index;
            mVideoPlayer.switchPlaySource(videoBeans.get(index).getUrl());
            controller.setVideosIndex(index);

        }

        @Override
        public void onLocked(boolean lock){
            // While locked, the player stops following device orientation.
            mVideoPlayer.setOpenOrientation(!lock);
        }

        @Override
        public void onSwitchFull(){
            mVideoPlayer.updateSwichFull();
        }
    };

    /**
     * Answers the controller's position queries in timeline terms, combining the current segment
     * with the durations before it.
     */
    OnMediaPlayerListener onMediaPlayerListener = new OnMediaPlayerListener() {
        @Override
        public long getDurationSum() {
            return mDurationSum;
        }

        @Override
        public long getCurrentPositionOfAll() {
            // Timeline position is the durations of all earlier segments plus the player position:
            // with 100, 200, 300 and index 2 at 50, the result is 350.
            if(mVideoIndex == -1) return Constant.NO_READY;

            long positions = 0;
            if (null != videoBeans && videoBeans.size() > 0) {

                positions = positions + mVideoPlayer.getCurrentPosition();
                for (int i = 0; i < videoBeans.size(); i++) {
                    if (i < mVideoIndex) {
                        positions = positions + videoBeans.get(i).getDuration();
                    }
                }
            }
            if(positions == 0) {
                KLog.d("position " + positions);
            }
            return positions;
        }

        @Override
        public int getBufferPercentage() {
            return mVideoPlayer.getBufferPercentage();
        }

        // Buffered timeline position: the current segment's buffer percent, 94 or more rounded up
        // to 100, times its duration, plus earlier durations. With 50%, duration 200 and index 1
        // after a 100 segment, the result is 200, truncated to int.
        @Override
        public int getBufferPercentageOfAll() {
            int positions = 0;
            if (null != videoBeans && videoBeans.size() > 0) {
                int buffer = mVideoPlayer.getBufferPercentage();
                buffer = buffer >= 94 ? 100 : buffer;
                positions = Double.valueOf((buffer / 100.0) * mVideoPlayer.getDuration()).intValue();
                for (int i = 0; i < videoBeans.size(); i++) {
                    if (i < mVideoIndex) {
                        positions = positions + Double.valueOf(videoBeans.get(i).getDuration()).intValue();
                    }
                }
                Log.i("main","positions:"+positions);
            }
            return positions;
        }

        @Override
        public int getPlayStatus() {
            return mVideoPlayer.getPlayStatus();
        }

        @Override
        public boolean isCanTouch() {
            // Touch is allowed only in the idle, error, prepared and preparing states.
            return mVideoPlayer.isIdle() || mVideoPlayer.isError() || mVideoPlayer.isPrepared() || mVideoPlayer.isPreparing();
        }

        @Override
        public boolean isPlaying() {
            // Paused and buffering states count as playing, so this means a playback session is
            // active.
            return mVideoPlayer.isPlaying() || mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPlaying() || mVideoPlayer.isBufferingPaused();
        }

        @Override
        public int getVolume() {
            return mVideoPlayer.getVolume();
        }

        @Override
        public int getMaxVolume() {
            return mVideoPlayer.getMaxVolume();
        }
    };

    public VideoPlayer.OnVideoPlayerListener onVideoPlayerListener = new VideoPlayer.OnVideoPlayerListener() {

        @Override
        public void onCompletion(IMediaPlayer iMediaPlayer) {
            // At the end of the last segment, the controller goes to the completed state, the
            // screen is allowed to sleep and the background monitor stops treating the activity as
            // active. Otherwise playback moves on to the next non-skipped segment. If none is
            // later, playing ends the same way.
            if (mVideoIndex == videoBeans.size() - 1){
                controller.onPlayStateChanged(VideoPlayer.STATE_COMPLETED);
                VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                controller.setKeepScreenOn(false);
                if (null != backgroundMonitor) backgroundMonitor.setActivity(false);
            }else{
                // A finished segment advances only to a later non-skipped one; if none is later,
                // playback ends.
                int position = VideoPlayerUtils.getNotSkipPosition(videoBeans, mVideoIndex);
                if(position > mVideoIndex) {
                    mVideoIndex = position;
                    mVideoPlayer.switchSource(videoBeans.get(mVideoIndex).getUrl());
                }
                else {
                    controller.onPlayStateChanged(VideoPlayer.STATE_COMPLETED);
                    controller.setKeepScreenOn(false);
                    if (null != backgroundMonitor) backgroundMonitor.setActivity(false);
                }
            }
        }

        @Override
        public void onMediaInfo(IMediaPlayer iMediaPlayer, int what, int extra) {

        }

        @Override
        public void onError(int errorType, int errorExtra) {

        }

        @Override
        public void onSeekComplete() {

        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit dialog instead of finishing at once; super is not called and false
        // is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitConfirm();
        }
        return false;
    }



    /**
     * Toggles playback. Online play with no network and nothing playing only shows a toast; a
     * playing or buffering player pauses; a paused, completed or failed one resumes.
     */
    private void startOrPause(){
        if(!VideoPlayerUtils.isConnected(mContext) && playType != PLAY_TYPE_LOCAL && !mVideoPlayer.isPlaying()){
            Toast.makeText(mContext, "请检测是否有网络", Toast.LENGTH_SHORT).show();
        } else if (mVideoPlayer.isPlaying() || mVideoPlayer.isBufferingPlaying()){
            mVideoPlayer.pause();
        }else if (mVideoPlayer.isPaused() || mVideoPlayer.isBufferingPaused() || mVideoPlayer.isComplete() || mVideoPlayer.isError()){
            // Completed, or within 1000 ms of the end, play counts as finished. Resuming restarts
            // from the first segment instead of the current position.
            if(mVideoPlayer.isComplete() || controller.getCurProgress() >= (controller.getTotalProgress() - 1000l)) {
                mVideoIndex = 0;
                mVideoPlayer.setUp(videoBeans.get(0).getUrl(), null);
                mVideoPlayer.restart();
            } else {
                mVideoPlayer.restart();
            }
        }
    }
    /**
     * Saves pos as progress, finds the segment holding pos and converts it to an offset within
     * that segment. With durations 100, 200 and 300, pos 350 gives index 2 and offset 50. Skipped
     * segments forward to the next playable one or end playback.
     */
    public void startSeek(long pos) {
        if (pos < 0 || pos > mDurationSum){
            VideoLogUtil.d("设置开始跳转播放位置不能小于0");
        }

        // Saving on every seek makes the stored progress follow the latest seek target, including
        // the restore seek.
        String key = classId + KEY_PLAY_PRO;
        XYPreference.addCustomAppProfile(key, "" + pos);

        long positions = pos;
        int seekedVideoIndex = VideoPlayerUtils.getSeekedVideoIndex(videoBeans, positions);
        // 当切换的视频需要跳过不播放时
        if (videoBeans.get(seekedVideoIndex).isSkip()) {
            int position = VideoPlayerUtils.getNotSkipPosition(videoBeans, seekedVideoIndex);
            if (position > seekedVideoIndex){
                mVideoIndex = position;
                mVideoPlayer.switchSource(videoBeans.get(position).getUrl());
            }else{
                controller.onPlayStateChanged(VideoPlayer.STATE_COMPLETED);
                VideoLogUtil.d("onCompletion ——> STATE_COMPLETED");
                controller.setKeepScreenOn(false);
            }
        } else {
            // Same segment: seek inside the loaded file; otherwise load the other segment and
            // start it at the offset.
            if (seekedVideoIndex == mVideoIndex) {
                for (int i = 0; i < mVideoIndex; i++) {
                    positions = positions - videoBeans.get(i).getDuration();
                }
                mVideoPlayer.seekTo(positions);
            } else {
                VideoBean bean = videoBeans.get(seekedVideoIndex);
                mVideoIndex = seekedVideoIndex;
                for (int i = 0; i < mVideoIndex; i++) {
                    positions = positions - videoBeans.get(i).getDuration();
                }
                mVideoPlayer.switchPlaySource(bean.getUrl(), positions);
            }
        }
    }


    /**
     * Saves the current progress for the next launch, then releases the player, connection,
     * monitor and report.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        //记录当前的 播放时间戳
        String key = classId + KEY_PLAY_PRO;
        XYPreference.addCustomAppProfile(key, "" + controller.getCurProgress());


        // Clearing the handler keeps a pending restore seek from running after the activity is
        // gone.
        handler.removeCallbacksAndMessages(null);
        VideoPlayerManager.instance().releaseVideoPlayer();
        if (null != connection)connection.close();
        if (null != backgroundMonitor)backgroundMonitor.destory();
        if(null != userVodReport) userVodReport.stop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Tells the monitor the activity went to the background and whether a video was playing;
        // onResume reports the foreground again.
        if (null != backgroundMonitor && mVideoPlayer != null)backgroundMonitor.setBackAndActivity(true, mVideoPlayer.isPlaying());
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != backgroundMonitor && mVideoPlayer != null)backgroundMonitor.setBackAndActivity(false,true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }

    /**
     * Asks before leaving playback: the left button exits, the right one only closes the dialog.
     */
    private void exitConfirm(){
        ConfirmBuilder builder = new ConfirmBuilder()
                .setConfirmTitle("是否退出回放")
                .setLeftViewText("确定")
                .setRightViewText("取消");
        final ConfirmDialog confirmDialog = new ConfirmDialog(this,builder);
        confirmDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {

            @Override
            public void onLeftClick() {
                exit();
            }

            @Override
            public void onRightClick() {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows a floating watermark with the user id taken from the token; local play has no token,
     * so nothing is created.
     */
    private void initFloatWidget(){
        if(isShowWaterFloat && token != null) {
            String userId = TokenParse.getUserId(token);
            if(userId == null) return;

            floatingWidget = new FloatingWidget(this, controller, "", userId);
        }
    }

}
