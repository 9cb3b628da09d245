/*
 * Student screen for a large-class live lesson that can rotate. It joins a chat service and a room
 * protocol connection, pulls the teacher's stream over a selectable media line, and keeps a
 * whiteboard in step with that stream by feeding it frame and buffer times from a periodic timer.
 * onCreate runs parseParams, then posts initView, initEvent, initData and initOrientation to the
 * main handler in that order. initEvent must build onClassRoomControllerListener before initData's
 * asynchronous line fetch reaches enterRoom, which hands that listener to the room controller.
 * Room broadcasts set mediaType, streamName and layoutMode, which the layout methods and
 * updateMedia read to place the whiteboard and player. A teacher's mic invitation goes through a
 * permission check and a confirm dialog; accepting moves audio from the pulled stream to an RTC
 * channel until localDownMedia restores the pull.
 */
package com.tortavo.qxcclasslivepluginsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.jqh.jmedia.laifeng.utils.DateUtils;
import com.tortavo.classchatsdk.OnTransMessageListener;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.api.ApiUtils;
import com.tortavo.classcommonlib.api.CommonApiUtils;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.module.ChatMessageModle;
import com.tortavo.classcommonlib.barragemodule.view.BarrageView;
import com.tortavo.classcommonlib.chatmodule.ChatEditView;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.OnSendMsgListener;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.chooseoption.QuestionView;
import com.tortavo.classcommonlib.chooseoption.ResultItemBean;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.log.KLog;
import com.tortavo.classcommonlib.mic.HeadSetListener;
import com.tortavo.classcommonlib.toptip.TopTipView;
import com.tortavo.classcommonlib.ui.Floating.FloatingWidget;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmBuilder;
import com.tortavo.classcommonlib.ui.confirmdialogview.ConfirmDialog;
import com.tortavo.classcommonlib.ui.countdown.TimeCountView;
import com.tortavo.classcommonlib.ui.drag.DragRelativeLayout;
import com.tortavo.classcommonlib.ui.drag.OnDragViewListener;
import com.tortavo.classcommonlib.ui.product.ProductBean;
import com.tortavo.classcommonlib.ui.product.ProductCard;
import com.tortavo.classcommonlib.ui.redbad.RedBadView;
import com.tortavo.classcommonlib.ui.tabview.CommomViewTab;
import com.tortavo.classcommonlib.utils.BackgroundMonitor;
import com.tortavo.classcommonlib.utils.EquipmentUtil;
import com.tortavo.classcommonlib.utils.KeyBoardUtils;
import com.tortavo.classcommonlib.utils.PermissionUtil;
import com.tortavo.classcommonlib.utils.SoftHideKeyBoardUtil;
import com.tortavo.classcommonlib.utils.StringUtils;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.classcommonlib.utils.ToolUtils;
import com.tortavo.classcommonlib.utils.VersionUtils;
import com.tortavo.classcommonlib.utils.dimen.DimenUtil;
import com.tortavo.classcommonlib.utils.speed.OnDelayLinstener;
import com.tortavo.classcommonlib.utils.speed.SpeedManager;
import com.tortavo.classcommonlib.utils.statusbar.StatusBarUtil;
import com.tortavo.classcommonlib.utils.storage.XYPreference;
import com.tortavo.classcommonlib.utils.timer.BaseTimerTask;
import com.tortavo.classcommonlib.utils.timer.ITimerListener;
import com.tortavo.classcommonlib.web.QXYWebView;
import com.tortavo.classroomproto.inter.OnAdListener;
import com.tortavo.classroomproto.inter.OnBigClassDebugDeviceStopMediaListener;
import com.tortavo.classroomproto.inter.OnBigClassHandUpListener;
import com.tortavo.classroomproto.inter.OnBigClassUpMediaListener;
import com.tortavo.classroomproto.inter.OnCountDownListener;
import com.tortavo.classroomproto.inter.OnGraffitiListener;
import com.tortavo.classroomproto.inter.OnLotteryListener;
import com.tortavo.classroomproto.inter.OnProductListener;
import com.tortavo.classroomproto.inter.OnQuestionListener;
import com.tortavo.classroomproto.inter.OnTopTipMsgListener;
import com.tortavo.qxcclasslivepluginsdk.controller.ChatController;
import com.tortavo.qxcclasslivepluginsdk.controller.ClassRoomController;
import com.tortavo.qxcclasslivepluginsdk.controller.OnClassRoomControllerListener;
import com.tortavo.qxcclasslivepluginsdk.controller.OnRTCMediaControllerListener;
import com.tortavo.qxcclasslivepluginsdk.controller.RTCMediaController;
import com.tortavo.qxcclasslivepluginsdk.fragment.ChatFragmant;
import com.tortavo.qxcclasslivepluginsdk.user.UserMedia;
import com.tortavo.qxcclasslivepluginsdk.utils.ChatJson;
import com.tortavo.qxcclasslivepluginsdk.utils.ClassType;
import com.tortavo.qxcclasslivepluginsdk.utils.OrientationUtils;
import com.tortavo.qxcclasslivepluginsdk.view.AdView;
import com.tortavo.qxcclasslivepluginsdk.view.AudioLiveView;
import com.tortavo.qxcclasslivepluginsdk.view.HandleUpView;
import com.tortavo.qxcclasslivepluginsdk.view.LiveBottomView;
import com.tortavo.qxcclasslivepluginsdk.view.QXCWhiteBoardView;
import com.tortavo.qxcclasslivepluginsdk.view.ToolsBarView;
import com.tortavo.qxcclasslivepluginsdk.view.TopBarView;
import com.tortavo.qxcclasslivepluginsdk.view.chat.ChatDanMuBtn;
import com.tortavo.qxcclasslivepluginsdk.view.chat.PopChatView;
import com.tortavo.qxcclasslivepluginsdk.view.line.SwitchLineView;
import com.tortavo.qxcclasslivepluginsdk.view.liveplayer.LivePlayerView;
import com.tortavo.xyandroidplayskd.view.playmedia.PlayMediaView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;

import pub.devrel.easypermissions.EasyPermissions;

import roomusermsg.Roomusermsg;

public class StuBigLiveRotateMainActivity extends AppCompatActivity
        implements ChatFragmant.OnChatFragmentListener,
        EasyPermissions.PermissionCallbacks {

    private final String TAG = StuBigLiveRotateMainActivity.class.getSimpleName();
    /**
     * Width-to-height ratio used when the teacher reports a zero width or height, and for the
     * portrait height of playMediaView: a 1080 px wide screen gives a 810 px tall player.
     */
    public final float VIDEO_SCALE_DEFAULT = 4f / 3;
    /**
     * Whiteboard fills the top container and the live player sits in the small draggable window.
     */
    public static final int LAYOUT_MODE_TOP_WB = 0;
    /**
     * The reverse of LAYOUT_MODE_TOP_WB: the player fills the top container and the whiteboard
     * goes into the draggable window.
     */
    public static final int LAYOUT_MODE_TOP_VIDEO = 1;
    /**
     * The player alone goes into fullScreenLayout and the draggable window is hidden; chosen only
     * for MEDIA_TYPE_VERSCREENLIVE.
     */
    public static final int LAYOUT_MODE_FULLSCREEN = 2;
    private long teacherId = 0;
    /**
     * These media type values are compared against the mediaDoType of teacherUpMediaBC;
     * updateLayoutByVideoMode maps them to a layout mode and updateDragViewShow maps them to the
     * visibility of the drag window and audio indicator.
     */
    public static int MEDIA_TYPE_NONE = -1;//无
    public static int MEDIA_TYPE_AUDIO = 1;//音频
    public static int MEDIA_TYPE_VIDEO = 2;//视频
    public static int MEDIA_TYPE_SHAREDESK = 3;//课件
    public static int MEDIA_TYPE_BIGCAMERA = 4;//摄像头
    public static int MEDIA_TYPE_VERSCREENLIVE = 6;//手机摄像头

    /**
     * Both this flag and showVertical are set together in updateLayout, from whether the screen
     * width exceeds its height; isVertical drives chat, barrage and tip visibility, showVertical
     * picks the layout builder.
     */
    private boolean isVertical = true;
    private boolean showVertical = true;
    private ConfirmDialog confirmMicDialog;//申请麦克风dialog
    /**
     * Ratio of the teacher's current video, from width divided by height; 1920 by 1080 gives about
     * 1.78.
     */
    private float videoScale = VIDEO_SCALE_DEFAULT;
    /**
     * Fixed whiteboard ratio; in portrait with the whiteboard on top, a 1080 px wide screen gives
     * a top area of 1080 / 1.78 ≈ 607 px.
     */
    private float wbScale = 16f / 9;
    /**
     * Read from the "screentype" intent extra and defaulting to 2; the value 3 pins landscape
     * orientation in several places and hides the switch-screen button, while 0 switches to
     * landscape once at start.
     */
    private int screenType = 0;
    //实验模式
    private boolean isPass = false;
    /**
     * Starts at -1 so the first updateWBAndVideo(LAYOUT_MODE_TOP_WB) call in initView is not
     * skipped by its equal-mode check.
     */
    private int layoutMode = -1;
    /**
     * Recreated on each startFrameTime and cancelled by cleanFrameTime, so at most one frame timer
     * runs at a time.
     */
    private Timer timer;
    private MyTimer myTimer;//计时器
    /**
     * 老师token
     */
    private String masterToken;
    /**
     * 自己的token
     */
    private String token;
    /**
     * 名字
     */
    private String name;
    /**
     * updateUseName shows userMediaName when set and falls back to this teacher name.
     */
    private String userInName = null;//上麦成员名字
    private String userMediaName = null;//流媒体上麦人
    /**
     * 当前流的媒体类型
     */
    private int mediaType = MEDIA_TYPE_NONE;
    /**
     * 流名
     */
    private String streamName;
    //课堂所类型
    private int liveType;
    /**
     * 弹幕是否打开
     */

    private boolean isOpenDanMu = true;
    /**
     * 一些基础参数控件
     * --------------------------------
     */
    private LinearLayout contentLayout;
    private ViewGroup topViewGroup;
    private ViewGroup bottomGroup;
    private ViewGroup mainRootLayout;//最上部的根布局
    private CommomViewTab xyViewTab;
    private TopBarView topBarView;
    private TopTipView topTipView;
    private OrientationUtils orientationUtils;
    private QXYWebView qxyWebView;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ProductCard productCard;
    private ToolsBarView toolsBarView;

    /**
     * 课堂所属参数
     * --------------------------------
     */
    private QXCClassParams qxcClassParams;
    private BarrageView barrageView;
    /**
     * Last value from the speed test's onDelay, truncated to int and reported as "netspeed" by
     * getUserDevInfo.
     */
    private int delay;//网络延迟
    private BackgroundMonitor backgroundMonitor;//后台监控

    /**
     * 正常的流媒体时间修正
     */
    private String rtmptAddr;//流媒体拉流地址
    /**
     * Milliseconds subtracted from each frame timestamp; only set in the isFangZhen mode, from the
     * time carried in the stream name, and reset to 0 when the stream stops.
     */
    private long streamTime = 0;

    /**
     * ---------------------------
     * 房间用户userproxyId
     * ---------------------------
     */
    private String userProxyId;

    /**
     * Created in code rather than inflated, so updateWBAndVideo can move this one instance between
     * the top, drag and fullscreen containers.
     */
    private LivePlayerView videoPlayer;
    private QXCWhiteBoardView whiteBoardView;
    private DragRelativeLayout dragGroup;
    private RelativeLayout componentLayout;
    /**
     * Stays null until the media line list request succeeds; both trans-message handlers and
     * updateMedia read the line list from it.
     */
    private LinesManager mediaLinesManager;



    //聊天相关的
    private PopChatView popChatView;
    /**
     * Per-user chat permission; isOpenAllChat is the room-wide switch, and the chat input is
     * hidden unless both are true.
     */
    private boolean isOpenChat = true;//是否打开了聊天工具
    private boolean isOpenAllChat = true;//是否全员禁言了
    private ChatDanMuBtn chatDanMuBtn;
    private InputEditView chatEditView;
    private ChatController chatController;
    private ChatFragmant chatFragmant;
    /**
     * Fraction of the screen's short side given to the drag window width: 0.3 × 1080 px = 324 px.
     */
    private float dragScale = 0.3f;
    /**
     * While true, the top bar's back button in landscape opens the exit confirmation instead of
     * rotating back to portrait.
     */
    private boolean isExitWhenHor = true;
    private ClassRoomController classRoomController;
    private OnClassRoomControllerListener onClassRoomControllerListener;
    private AudioLiveView audioLiveView;
    private PlayMediaView playMediaView;
    private TimeCountView timeCountView;
    private RedBadView redBadView;
    private QuestionView questionView;
    private int classType = 2;//课堂模式
    private boolean isShowWaterText = false;
    private InputEditView chatEditTabView;
    private LiveBottomView liveBottomView;
    private SwitchLineView switchLineView;
    private FloatingWidget floatingWidget;//悬浮按钮
    private AdView adView;
    private ConfirmBuilder openMicConfirmBuilder;
    private HeadSetListener headSetListener;
    private SoftHideKeyBoardUtil softHideKeyBoardUtil;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for the whole lesson; set before the content view is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stu_big_live_rotate_main);
        // The keyboard resize helper is attached but disabled, so the soft keyboard does not
        // resize this layout through it.
        softHideKeyBoardUtil = SoftHideKeyBoardUtil.assistActivity(this);
        softHideKeyBoardUtil.setEnable(false);
        // Must run synchronously before the posted view setup, because initView and
        // initOrientation read screenType and initData reads token and name.
        parseParams();
        // View, listener and data setup runs in a later main-loop message, after onCreate has
        // returned; backgroundMonitor below is created synchronously and so exists when initEvent
        // registers its callback.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                initView();
                initEvent();
                initData();
                initOrientation();//初始化
            }
        });
        backgroundMonitor = new BackgroundMonitor(getContext());

    }

    /**
     * Puts the audio system into communication mode (call mode on releases before Honeycomb) and
     * plays through the loudspeaker unless a wired headset is plugged in; called when joining the
     * RTC channel.
     */
    private void audioToCall() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        } else {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        if (headSetListener.isWiredHeadsetOn()) {
            audioManager.setSpeakerphoneOn(false);
        } else {
            audioManager.setSpeakerphoneOn(true);
        }
    }

    /**
     * Restores normal audio mode and turns the loudspeaker off; the counterpart of audioToCall,
     * used when leaving the RTC channel.
     */
    private void audioToNormal() {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setSpeakerphoneOn(false);
    }

    /**
     * screenType 0 switches to landscape and keeps the orientation listener running; 3 releases
     * the listener and then switches to landscape; any other value leaves orientation to the
     * system.
     */
    private void initOrientation() {
        orientationUtils = new OrientationUtils();
        orientationUtils.startListener(getContext());
        if (screenType == 0) {
            switchToHorionzal();
        } else if (screenType == 3) {
            orientationUtils.release();
            switchToHorionzal();
        }
    }

    /**
     * Finds the inflated views and creates the whiteboard and player; the ordering matters because
     * updateWBAndVideo clears fullScreenLayout and so needs it looked up first.
     */
    private void initView() {
        mainRootLayout = (ViewGroup) findViewById(R.id.main_root_layout);
        topViewGroup = (ViewGroup) findViewById(R.id.top_container);
        bottomGroup = (ViewGroup) findViewById(R.id.bottom_container);
        xyViewTab = (CommomViewTab) findViewById(R.id.xyviewTab);
        whiteBoardView = new QXCWhiteBoardView(StuBigLiveRotateMainActivity.this);
        whiteBoardView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dragGroup = (DragRelativeLayout) findViewById(R.id.drag_layout);
        videoPlayer = new LivePlayerView(StuBigLiveRotateMainActivity.this);
        videoPlayer.setEnableDrag(false);
        videoPlayer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        audioLiveView = (AudioLiveView) findViewById(R.id.audiolive_view);
        playMediaView = (PlayMediaView) findViewById(R.id.playe_media_view);
        playMediaView.setShowView(false);
        playMediaView.setMarginTop(0);
        timeCountView = (TimeCountView) findViewById(R.id.time_count_view);
        redBadView = (RedBadView) findViewById(R.id.redbad_view);
        productCard = (ProductCard) findViewById(R.id.product_card);
        questionView = (QuestionView) findViewById(R.id.selectchoose_view);

        topBarView = (TopBarView) findViewById(R.id.topbarView);
        topBarView.showLineSwitch();
        if (screenType != 3) {
            topBarView.showSwitchScreen();
        }
        switchLineView = (SwitchLineView) findViewById(R.id.switchline_view);

        //聊天输入框
        chatEditView = (InputEditView) findViewById(R.id.chatEdit_viwe);
        chatEditView.setVisibility(View.GONE);
        chatEditView.isHidenByKeyHiden = true;
        chatDanMuBtn = (ChatDanMuBtn) findViewById(R.id.chatdanmu_btn);
        barrageView = (BarrageView) findViewById(R.id.barrageView);

        topTipView = (TopTipView) findViewById(R.id.topTipView);
        componentLayout = (RelativeLayout) findViewById(R.id.compontent_rl);
        contentLayout = (LinearLayout) findViewById(R.id.content_ll);
        chatEditTabView = (InputEditView) findViewById(R.id.chatEdit_view_tab);
        popChatView = (PopChatView) findViewById(R.id.popChatView);
        fullScreenLayout = (RelativeLayout) findViewById(R.id.fullScreenLayout);
        // Sets the initial arrangement of whiteboard on top and player in the drag window.
        updateWBAndVideo(LAYOUT_MODE_TOP_WB);
        liveBottomView = (LiveBottomView) findViewById(R.id.livebottomview);
        adView = (AdView) findViewById(R.id.ad_view);
        toolsBarView = (ToolsBarView) findViewById(R.id.toolbar_view);

    }

    /**
     * Portrait gives the screen width and a height of width divided by 4/3; landscape fills the
     * whole screen.
     */
    private void updatePlayMediaSize() {
        ViewGroup.LayoutParams layoutParams = playMediaView.getLayoutParams();
        int screenwidth = DimenUtil.getScreenWidth();
        int screenheight = DimenUtil.getScreenHeight();
        if (isVertical) {
            layoutParams.width = screenwidth;
            layoutParams.height = (int) (screenwidth / VIDEO_SCALE_DEFAULT);
        } else {
            layoutParams.width = screenwidth;
            layoutParams.height = screenheight;
        }
        playMediaView.setLayoutParams(layoutParams);
    }

    //解析参数
    private void parseParams() {
        //获取相应的值
        if (getIntent().getExtras() != null) {
            // The class parameters arrive as a Serializable extra under "qxcclass"; the token read
            // from them also gives liveType.
            qxcClassParams = (QXCClassParams) getIntent().getExtras().getSerializable("qxcclass");
        }
        this.token = qxcClassParams.getToken();
        this.name = qxcClassParams.getName();
        this.isPass = qxcClassParams.isPaas;
        isShowWaterText = qxcClassParams.isShowWaterMark();
        liveType = TokenParse.getLiveType(token);
        Bundle bundle = getIntent().getExtras();
        // A missing "screentype" extra leaves screenType at 2, which neither initOrientation
        // branch acts on.
        if (bundle.containsKey("screentype")) {
            this.screenType = bundle.getInt("screentype");
        } else {
            this.screenType = 2;
        }
    }

    /**
     * The chat fragment is created before initChat so history and live messages always find it;
     * initRoom only starts an asynchronous line request, so the room connects some time after this
     * method returns.
     */
    private void initData() {
        popChatView.init(token, name, false);
        //聊天
        chatFragmant = ChatFragmant.create(name, token, false);
        //添加
        xyViewTab.addView("聊天", chatFragmant)
                .build();
        //初始化白板
        initWB();
        //聊天连接
        initChat();
        //房间连接
        initRoom();
        //chatFragment回调
        chatFragmant.setOnChatFragmentListener(this);
        chatFragmant.setChatEdit(chatEditTabView);
        //开启速度测试
        startSpeedTest();
        //获取房间信息
        ApiUtils.getBigRoomInfo(token,
                new ApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object o) {
                        JSONObject jsonObject = JSON.parseObject((String) o);
                        JSONObject object = jsonObject.getJSONObject("data");
                        String title = object.getString("title");
                        topBarView.setTitle(title);

                    }

                    @Override
                    public void onError(int code, String msg) {

                    }
                });
        if (isShowWaterText) {
            initFloatWidget();
        }
        // Applies the portrait or landscape layout now that all views are present.
        updateLayout();
        // Created here but only started in connectResult via initMedia, once the user's proxy id
        // is known.
        rtcMediaController = new RTCMediaController();
        rtcMediaController.setOnRTCMediaControllerListener(new OnRTCMediaControllerListener() {
            @Override
            public void onConnected() {

            }

            @Override
            public void onConnectError(int code, String error) {

            }

            // When the joined media user is this student, reports the fixed video and audio status
            // to the room; in every case it subscribes to the teacher by id string.
            @Override
            public void onMediaSuccess(String userId) {
                //开启自己的流
                if (userProxyId.equals(userId)) {
                    int video = getVideoStatus();
                    int audio = getAudioStatus();
                    classRoomController.getClassProtoConnect().bigClassUserMediaStatusSet(userId, video, audio);
                }
                rtcMediaController.watchUser(teacherId + "");
            }

            @Override
            public void onMediaFaiure(String error) {

            }

            // Status values are fixed: video 0 and audio 1.
            @Override
            public int getVideoStatus() {
                return 0;
            }

            @Override
            public int getAudioStatus() {
                return 1;
            }
        });


        // The headset receiver backs audioToCall's choice between speaker and wired headset.
        headSetListener = new HeadSetListener();
        headSetListener.registerHeadsetPlugReceiver(this, null);
    }

    private void initFloatWidget() {
        String userId = TokenParse.getUserId(token);
        // The watermark widget uses the user id taken from the token and an empty string for its
        // second text argument.
        floatingWidget = new FloatingWidget(StuBigLiveRotateMainActivity.this, mainRootLayout, "", userId);
    }

    /**
     * 初始化白板
     */
    private void initWB() {
        // The whiteboard uses the same token and name as chat; its cache is kept local only.
        whiteBoardView.init(token, name, false);
        whiteBoardView.setCachOnlyLocal();
    }

    //初始化聊天
    private void initChat() {
        // Every chat callback fans out to both the tab fragment and the popup chat view so the two
        // stay identical.
        chatController = new ChatController(this);
        chatController.setOnChatControllerListener(new ChatController.OnChatControllerListener() {
            @Override
            public void onHistoryChat(List<ChatShowBean> chatShowBeanList) {
                if (chatFragmant != null) {
                    chatFragmant.addHistoryChat(chatShowBeanList);
                }

                if (popChatView != null) {
                    popChatView.addHistoryChat(chatShowBeanList);
                }
            }

            @Override
            public void onChatMsg(ChatShowBean chatShowBean) {
                if (chatFragmant != null) {
                    chatFragmant.addChat(chatShowBean);
                }
                if (popChatView != null) {
                    popChatView.addChat(chatShowBean);
                }
                // A message becomes a barrage only when barrage is enabled and the barrage view is
                // currently visible, which updateBarrageView allows in landscape alone.
                if (isOpenDanMu) {
                    if (barrageView.getVisibility() == View.VISIBLE) {
                        String content = ChatJson.getChatContent(chatShowBean.getJsonMsg());
                        barrageView.addBarrage(new ChatMessageModle(chatShowBean.getName(), content), Constant.NORMAL_SHOW);
                    }
                }
            }

            @Override
            public void onDelChat(String msgId) {
                if (chatFragmant != null) {
                    chatFragmant.delChat(msgId);
                }
                if (popChatView != null) {
                    popChatView.delChat(msgId);
                }
            }

            // The error toast is posted to the main looper rather than shown from the callback's
            // thread.
            @Override
            public void onError(int code, final String msg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(msg);
                    }
                });
            }
        });
        // Peer requests by type: 1000 answers with device info, 1002 with the media line list
        // JSON, and 1003 switches to the "lineId" in the message and answers with code 0; every
        // answer swaps source and destination so it returns to the sender.
        chatController.getChatClient().setOnTransMessageListener(new OnTransMessageListener() {
            @Override
            public void onTransMessageRq(final String srcUserId, final String dstUserId, int type, final String msg) {
                if (type == 1000) {
                    String devInfo = getUserDevInfo();
                    chatController.getChatClient().sendTransMessageRs(dstUserId, srcUserId, 1000, devInfo);
                } else if (type == 1002) {
                    String jsonStr = mediaLinesManager.getLinesJsonStr(false);
                    chatController.getChatClient().sendTransMessageRs(dstUserId, srcUserId, 1002, jsonStr);
                } else if (type == 1003) {
                    // The line switch touches views, so it runs on the main looper before the
                    // reply is sent.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject jsonObject = JSON.parseObject(msg);
                            String lineId = jsonObject.getString("lineId");
                            switchLineView.switchLine(lineId);
                            JSONObject result = new JSONObject();
                            result.put("code", 0);
                            result.put("msg", "");
                            chatController.getChatClient().sendTransMessageRs(dstUserId, srcUserId, 1003, result.toJSONString());
                        }
                    });
                }
            }

            @Override
            public void onTransMessageRs(String srcUserId, String dstUserId, int type, String msg) {

            }
        });
        chatController.connect(token, name, false);
    }

    private void initRoom() {
        // On success builds the line manager in server order, restores the cached selection, fills
        // the line picker, then joins the room; on failure only a toast with the code is shown and
        // the room is never entered.
        CommonApiUtils.reqTeaMediaLineServerList(
                Api.STU_MEDIALINES_CONFIG_URL, new CommonApiUtils.ApiUtilsListener() {
                    @Override
                    public void onSuccess(Object object) {
                        mediaLinesManager = new LinesManager();
                        mediaLinesManager.setLineListNoShuffle((List<Line>) object);
                        mediaLinesManager.setCacheSelected();
                        initLineData();
                        enterRoom();
                    }

                    @Override
                    public void onError(int code, String msg) {
                        showToast("获取媒体地址失败 #" + code);
                    }
                });
    }

    private void enterRoom() {
        // Guards against a second controller if the line list succeeds more than once.
        if (classRoomController != null) {
            return;
        }
        classRoomController = new ClassRoomController();
        //进入房间
        classRoomController.connect(StuBigLiveRotateMainActivity.this, token, name, onClassRoomControllerListener);
    }

    private void initLineData() {
        switchLineView.initData(mediaLinesManager.lineList);
    }

    private RelativeLayout fullScreenLayout;

    /**
     * 更新白板和视频
     *
     * @param mode
     */
    private void updateWBAndVideo(int mode) {
        // Rebuilding for the current mode is skipped, so repeated calls with the same mode do
        // nothing.
        if (layoutMode == mode) {
            return;
        }
        layoutMode = mode;
        if (layoutMode == LAYOUT_MODE_TOP_WB) {
            // A view can have only one parent, so all three containers are emptied before the
            // whiteboard and player are re-added in their new places.
            topViewGroup.removeAllViews();
            dragGroup.removeAllViews();
            fullScreenLayout.removeAllViews();
            topViewGroup.addView(whiteBoardView);
            dragGroup.addView(videoPlayer);
            whiteBoardView.isMiniWindow(false);
            dragGroup.setVisibility(View.VISIBLE);
            fullScreenLayout.setVisibility(View.GONE);
            videoPlayer.setShowInfo(true);
        } else if (layoutMode == LAYOUT_MODE_TOP_VIDEO) {
            topViewGroup.removeAllViews();
            dragGroup.removeAllViews();
            fullScreenLayout.removeAllViews();
            topViewGroup.addView(videoPlayer);
            dragGroup.addView(whiteBoardView);
            whiteBoardView.isMiniWindow(true);
            videoPlayer.setShowInfo(true);
            dragGroup.setVisibility(View.VISIBLE);
            fullScreenLayout.setVisibility(View.GONE);
        } else {
            // Fullscreen takes the player from whichever container holds it and leaves the
            // whiteboard where it was: from TOP_WB the drag group is emptied and the whiteboard
            // stays on top; from TOP_VIDEO the top group is emptied and the whiteboard stays in
            // the hidden drag group.
            View dragChild = dragGroup.getChildAt(0);
            View topChild = topViewGroup.getChildAt(0);
            if (dragChild instanceof LivePlayerView) {
                videoPlayer = (LivePlayerView) dragChild;
                dragGroup.removeAllViews();
            } else if (topChild instanceof LivePlayerView) {
                videoPlayer = (LivePlayerView) topChild;
                topViewGroup.removeAllViews();
            }
            dragGroup.setVisibility(View.GONE);
            fullScreenLayout.addView(videoPlayer);
            fullScreenLayout.setVisibility(View.VISIBLE);

            videoPlayer.setShowInfo(false);
        }
    }

    /**
     * 注册各控件及房间的回调
     */
    private void initEvent() {

        // Registers all view callbacks; onClassRoomControllerListener is only built here and takes
        // effect when enterRoom passes it to the controller.
        toolsBarView.setOnAdViewListener(new ToolsBarView.OnAdViewListener() {
            @Override
            public void onClick() {
                adView.show();
            }
        });

        adView.setOnAdViewListener(new AdView.OnAdViewListener() {
            @Override
            public void onAdClick(String adUrl) {
                showUrkDialog(adUrl);
            }

            @Override
            public void onCloseClick() {

            }
        });
        // Only acts in portrait: focus shows the input and hides the bottom bar; losing focus
        // hides the input and shows the bar in fullscreen mode, and otherwise keeps the input and
        // hides the bar.
        chatEditTabView.setOnChatEditFouce(new ChatEditView.OnChatEditFouce() {
            @Override
            public void onFouce(boolean isFouce) {
                if (!isVertical) {
                    return;
                }
                chatEditTabView.setVisibility(isFouce ? View.VISIBLE : layoutMode == LAYOUT_MODE_FULLSCREEN ? View.GONE : View.VISIBLE);
                liveBottomView.setVisibility(isFouce ? View.GONE : layoutMode == LAYOUT_MODE_FULLSCREEN ? View.VISIBLE : View.GONE);
            }
        });
        // Swaps the bottom bar for the input field and opens the keyboard.
        liveBottomView.setOnLiveBottomViewListener(new LiveBottomView.OnLiveBottomViewListener() {
            @Override
            public void onChatClick() {
                chatEditTabView.setVisibility(View.VISIBLE);
                liveBottomView.setVisibility(View.GONE);
                chatEditTabView.showKeyboard();
            }
        });
        // Sends 1 to raise a hand and 0 to lower it.
        toolsBarView.setOnHandleUpViewListener(new HandleUpView.OnHandleUpViewListener() {
            @Override
            public void onHandleUp() {
                classRoomController.getClassProtoConnect().bigClassUserHandUpRq(1); //举手
            }

            @Override
            public void onHandleDown() {
                classRoomController.getClassProtoConnect().bigClassUserHandUpRq(0); //不举手
            }
        });

        backgroundMonitor.setOnBackgroundMonitorCallback(new BackgroundMonitor.OnBackgroundMonitorCallback() {
            @Override
            public void onExit() {
                exit();
            }
        });
        // Taps toggle the top bar and close the keyboard; drawing hides the bar immediately.
        whiteBoardView.setOnQXCWhiteBoardViewListener(new QXCWhiteBoardView.OnQXCWhiteBoardViewListener() {
            @Override
            public void onClick() {
                showAndHidenTool();
                hidenSoftKeyView();
            }

            @Override
            public void onDrawing() {
                topBarView.directHiden();
                hidenSoftKeyView();
            }
        });
        topBarView.setOnSwitchScreenListener(new TopBarView.OnSwitchScreenListener() {
            @Override
            public void onClick() {
                //设置屏幕方向
                if (isVertical) {
                    switchToHorionzal();
                } else {
                    switchToVertical();
                }
            }
        });
        topTipView.setOnTopTipViewListener(new TopTipView.OnTopTipViewListener() {
            @Override
            public void onUrlClick(String url) {
                showUrkDialog(url);
            }

            @Override
            public void closeClick() {
                if (chatFragmant != null) {
                    chatFragmant.hidenTipView();
                }
            }
        });
        String[] facelist = {
                Constant.FACE_LIST};
        chatEditView.initEmojData(this, facelist);
        // The input is collapsed and hidden before the message is sent.
        chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String msg) {
                chatEditView.regainView();
                chatEditView.setVisibility(View.GONE);
                chatController.sendMsg(msg);
            }

            @Override
            public void sendError(int errorcode) {

            }
        });
        chatDanMuBtn.setOnChatDanMuBtnListener(new ChatDanMuBtn.OnChatDanMuBtnListener() {
            @Override
            public void onDanmuClick(boolean enable) {
                isOpenDanMu = enable;
                updateBarrageView();
            }

            @Override
            public void onChatClick() {
                chatEditView.setVisibility(View.VISIBLE);
                chatEditView.showKeyboard();
            }
        });
        // updateMedia re-resolves the pull address from the newly selected line; nothing is pulled
        // while there is no teacher media or while the RTC channel is in use.
        switchLineView.setOnSwitchLineViewListener(new SwitchLineView.OnSwitchLineViewListener() {
            @Override
            public void onLineClick(Line line) {
                updateMedia();
                switchLineView.setVisibility(View.GONE);
                showToast("已切换到" + line.getTitle());
            }
        });
        topViewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAndHidenTool();
                hidenSoftKeyView();
            }
        });
        // In portrait the back button always opens the exit confirmation; in landscape it does too
        // while isExitWhenHor is true, otherwise it rotates to portrait.
        topBarView.setOnTopBarListener(new TopBarView.OnTopBarListener() {
            @Override
            public void onBackClick() {
                //处理当前是否是竖屏
                if (isVertical) {
                    exitRoom();
                } else {
                    if (isExitWhenHor) {
                        exitRoom();
                    } else {
                        switchToVertical();
                    }
                }
            }

            @Override
            public void onManagerClick() {

            }

            @Override
            public void onDanmuClick(boolean enable) {

            }

            @Override
            public void lineSwitchClick() {
                showAndHidenTool();
                switchLineView.switchShowAndHiden();
            }

            @Override
            public void topTipClick() {
                showAndHidenTool();
                chatFragmant.showTipView();
                updateTopTipView();
            }
        });

        // Besides sending the answer, stores the "q_id" + id flag: questionNotify then skips the
        // answer view for this question and questionResultSync shows results only when it is set.
        questionView.setOnQuestionViewListener(new QuestionView.OnQuestionViewListener() {
            @Override
            public void onSubmit(long currentId, int msgType, List<Long> selectOption) {
                classRoomController.getClassProtoConnect().questionResult(currentId, msgType, selectOption);
                XYPreference.setAppFlag("q_id" + currentId, true);

                // The same answer is also reported through an HTTP call, with the selected option
                // ids joined by commas.
                CommonApiUtils.resportQuestion(token, currentId + "", ToolUtils.array2String(selectOption, ","), msgType + "");
            }
        });

        toolsBarView.setOnCourseViewListener(new ToolsBarView.OnCourseViewListener() {
            @Override
            public void onClick() {
                productCard.show();
            }
        });
        productCard.setOnProductCardListener(new ProductCard.OnProductCardListener() {
            @Override
            public void detailClick(ProductBean productBean) {
                String url = productBean.getProductDetailUrl();
                showUrkDialog(url);
            }

            @Override
            public void closeClick() {

            }
        });
        redBadView.setOnRedBadViewListener(new RedBadView.OnRedBadViewListener() {
            @Override
            public void onRedBadOpenClick(long lotteryId) {
                // Opening a red packet requests the lottery result with a second argument of 0;
                // lotteryResultRs later shows it.
                classRoomController.getClassProtoConnect().lotteryResultRq(lotteryId, 0);

            }
        });
        playMediaView.setOnPlayMediaViewListener(new PlayMediaView.OnPlayMediaViewListener() {
            @Override
            public void onStart(String type, String playUrl, long playTime, long totalTime, String from) {

            }

            @Override
            public void onStop(String playUrl, long playTime) {

            }

            @Override
            public void onPause(String type, String playUrl, long playTime, long totalTime, String from) {

            }

            @Override
            public void onVisibilityChange(int visibility) {

            }

            // Media playback uses the whiteboard's delay so it lines up with the delayed
            // whiteboard content.
            @Override
            public long delayTime() {
                return whiteBoardView.getDelayTime();
            }

            @Override
            public void onClick() {

            }
        });

        videoPlayer.setOnLivePlayerViewListener(new LivePlayerView.OnLivePlayerViewListener() {
            @Override
            public void onSuccess() {
                // Once playback starts, the drag window and audio indicator are made to match the
                // current media type.
                updateDragViewShow();
            }

            @Override
            public void onError() {
            }

            @Override
            public void onHasVideo(boolean hasVideo) {

            }

            @Override
            public void onClick() {
                showAndHidenTool();
                hidenSoftKeyView();
            }
        });

        // A tap on the drag window swaps which view is large.
        dragGroup.setDragFrameListener(new OnDragViewListener() {
            @Override
            public void onClick() {
                toggleLayoutMode();
                hidenSoftKeyView();
            }

            @Override
            public void dragMoveEnd() {

            }

            @Override
            public void dragMoving() {

            }

            @Override
            public void onDown() {

            }
        });
        onClassRoomControllerListener = new OnClassRoomControllerListener() {
            @Override
            public void connectInited() {
                super.connectInited();
                listenerRoom();
            }

            // The user id is stored as userProxyId before the code is checked. Codes 701 and 403
            // show a message and leave; 500 does nothing; any other code shows the slave
            // whiteboard and starts RTC media, after first requesting a master token when the
            // token's live type is 5.
            @Override
            public void connectResult(long code, long userId, String roomId) {
                StuBigLiveRotateMainActivity.this.userProxyId = String.valueOf(userId);
                if (code == 701) {
                    showToast(getString(R.string.login_limit));
                    exit();
                } else if (code == 500) {

                } else if (code == 403) {
                    showToast(getString(R.string.no_power_enter));
                    exit();
                } else {
                    if (TokenParse.getLiveType(token) == 5) { //直播双师马上麦
                        //老师的权限
                        classRoomController.getClassProtoConnect().masterTokenRq(userId);
                    }
                    whiteBoardView.showSlaveView();
                    rtcMediaController.initMedia(getContext(), token, userProxyId);
                }
            }

            // Only role 1 is tracked: its id and name become the teacher shown on the player.
            @Override
            public void userInNotify(long userId, int role, String userName) {
                //如果是老师
                if (role == 1) {
                    teacherId = userId;
                    userInName = userName;
                    updateUseName();
                }

            }


            @Override
            public void userOutNotify(long userId) {
                KLog.d(userId + "");
                // teacherId is cleared before localDownMedia, so the live pull is not restarted
                // when the teacher leaves.
                if (teacherId == userId) {
                    teacherId = 0;
                    userInName = null;
                    if (whiteBoardView != null) {
                        whiteBoardView.cleanLasePen();
                    }
                    updateUseName();
                    localDownMedia();
                }
            }

            @Override
            public void onError(Exception e) {
                videoPlayer.stop();
                cleanFrameTime();
            }

            // Type 0 revokes this user's chat: the input is collapsed and hidden and the fragment,
            // danmu button and bottom bar disable chat; any other type enables it.
            @Override
            public void userChatMgr(long srcid, long dtsuserid, final long type) {
                if (type == 0) {
                    isOpenChat = false;
                    chatEditView.regainView();
                    chatEditView.setVisibility(View.GONE);
                } else {
                    isOpenChat = true;
                }
                chatDanMuBtn.updateEnableChat(isOpenChat);
                if (type == 0) {
                    chatFragmant.setChatEnable(false);
                } else {
                    chatFragmant.setChatEnable(true);
                }
                liveBottomView.setChatEnable(type != 0);
            }

            @Override
            public void KickoutUserRq(long srcid, long errorcode) {
                showToast(getString(R.string.kick_limit));
                exit();
            }

            @Override
            public void chatMgr(boolean isAllwchat) {
                // Hides the input when either the room-wide or the per-user switch is off.
                isOpenAllChat = isAllwchat;
                if (!(isOpenAllChat && isOpenChat)) {
                    chatEditView.regainView();
                    chatEditView.setVisibility(View.GONE);
                }
                chatDanMuBtn.updateOpenChat(isOpenAllChat);
                chatFragmant.setChatOpen(isAllwchat);
                liveBottomView.setChatEnable(isAllwchat);
            }

            @Override
            public void teacherUpMediaBC(long mediaDoType, String streamName, int width, int height, String userName) {
                // A zero width or height falls back to 4/3.
                if (height == 0 || width == 0) {
                    videoScale = VIDEO_SCALE_DEFAULT;
                } else {
                    videoScale = width * 1.0f / height;
                }
                // Must run before mediaType is assigned, because updateLayoutByVideoMode returns
                // early when the new type equals the stored one; updateMedia afterwards reads the
                // new type and streamName.
                updateLayoutByVideoMode((int) mediaDoType);
                mediaType = (int) mediaDoType;
                StuBigLiveRotateMainActivity.this.streamName = streamName;
                userMediaName = userName;
                updateUseName();
                updateMedia();
                backgroundMonitor.setActivity(true);
                // Runs after the layout change, so a switch into fullscreen forces portrait.
                updateScreenHVMode();

            }

            @Override
            public void teacherDownMediaBC(String streamName) {
                // Mirrors teacherUpMediaBC with MEDIA_TYPE_NONE; updateMedia then stops the player
                // and clears the stream fields.
                videoScale = VIDEO_SCALE_DEFAULT;
                updateLayoutByVideoMode(MEDIA_TYPE_NONE);
                mediaType = MEDIA_TYPE_NONE;
                userMediaName = null;
                updateUseName();
                updateMedia();
                backgroundMonitor.setActivity(false);
                updateScreenHVMode();
            }

            @Override
            public void masterTeacherInOut(int isOut, String userName, long userId) {
                // isOut 0 treats a showing master view as the teacher's media going down and
                // returns to the slave view; isOut 1 shows the master view and joins the master
                // chat if a master token has already arrived.
                if (isOut == 0) {
                    if (isMasterIn()) {
                        teacherDownMediaBC(null);
                    }
                    showSlaveView();
                } else if (isOut == 1) {
                    showMasterView();
                    if (masterToken != null) {
                        String masterUserId = TokenParse.getUserId(masterToken);
                        chatController.connectMasterChat(masterUserId, name, masterToken, false);
                    }
                }
            }

            @Override
            public void classTypeAndUpMediaNotify(int classType, int upMediaUserPaaSType) {
                StuBigLiveRotateMainActivity.this.classType = classType;
                // Only a slave class with an up-media PaaS type of 0 shows the master view; every
                // other case shows the slave view.
                if (ClassType.isMaster(classType)) {
                    showSlaveView();
                } else if (ClassType.isSlave(classType)) {
                    if (upMediaUserPaaSType == 0) {
                        showMasterView();
                    } else {
                        showSlaveView();
                    }
                } else {
                    showSlaveView();
                }
            }

            // On success (no error) the token is passed to the whiteboard. The master chat is joined
            // here only when the master view is already showing; otherwise masterTeacherInOut joins
            // it later.
            @Override
            public void masterTokenRs(int errorcode, String error, String token) {
                if (error == null || error.equals("")) {
                    masterToken = token;
                    whiteBoardView.initMaster(masterToken);
                    //马上麦双师
                    if (isMasterIn()) {
                        String userId = TokenParse.getUserId(token);
                        chatController.connectMasterChat(userId, name, token, false);
                    }
                }

            }

            @Override
            public void roomTransMessageRq(long srcId, long dstId, int type, final String message) {
                // Same request types and replies as the chat-side handler, sent over the room
                // connection; the 1003 line switch here is not posted to the main looper.
                if (type == 1000) {
                    String devInfo = getUserDevInfo();
                    classRoomController.getClassProtoConnect().roomTransMessageRs(dstId, srcId, 1000, devInfo);
                } else if (type == 1002) {
                    String jsonStr = mediaLinesManager.getLinesJsonStr(false);
                    classRoomController.getClassProtoConnect().roomTransMessageRs(dstId, srcId, 1002, jsonStr);
                } else if (type == 1003) {
                    JSONObject jsonObject = JSON.parseObject(message);
                    String lineId = jsonObject.getString("lineId");
                    switchLineView.switchLine(lineId);
                    JSONObject result = new JSONObject();
                    result.put("code", 0);
                    result.put("msg", "");
                    classRoomController.getClassProtoConnect().roomTransMessageRs(dstId, srcId, 1003, result.toJSONString());
                }

            }


            @Override
            public void mediaPlayStart(String type, String playUrl, long playTime, long duration, String from) {
                //开始播放音视频
                playMediaView.setPlayUrl(playUrl, type, duration);
                playMediaView.start(playTime);
            }

            @Override
            public void mediaPlayPause(String type, String playUrl, long playTime, long duration, String from) {
                playMediaView.setPlayUrl(playUrl, type, duration);
                playMediaView.pause(playTime);
            }

            @Override
            public void mediaPlayStop(String url, long playtime) {
                playMediaView.stop(playtime);
            }

            @Override
            public void duplicateLoginKickout() {
                showToast(getString(R.string.duplicate_login_kickout));
                exit();
            }

            @Override
            public void mediaSubUserNotify(List<UserMedia> userMedias) {
                // Re-subscribes to the teacher whatever the list contains.
                rtcMediaController.watchUser(teacherId + "");
            }

        };
    }

    /**
     * Called from connectInited, once the protocol connection exists; each listener posts its view
     * work to the main looper.
     */
    private void listenerRoom() {
        classRoomController.getClassProtoConnect().setOnBigClassHandUpListener(new OnBigClassHandUpListener() {
            @Override
            public void handUpOp(final int handup) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // handup 1 shows the hand-up button; any other value removes it and
                        // dismisses a pending mic invitation dialog.
                        if (handup == 1) {
                            toolsBarView.addHandUpBtn(); //图标变
                        } else {
                            toolsBarView.removeHandleUpBtn();
                            if (confirmMicDialog != null) {
                                confirmMicDialog.dismiss();
                                openMicConfirmBuilder = null;
                            }
                        }
                    }
                });
            }
        });
        classRoomController.getClassProtoConnect().setOnBigClassUpMediaListener(new OnBigClassUpMediaListener() {
            @Override
            public void mediaInteractRq(final long srcId, final long dstId, final int opType, int sepType) {
                KLog.d("setOnUserUpMediaListener: teacherInviteUserRq " + opType);
                // The ids are kept in fields so onPermissionsGranted or onPermissionsDenied can
                // answer this invitation after the system permission dialog returns.
                _srcUserId = srcId;
                _dstUserId = dstId;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // opType 1 is an invitation: with the mic permission the dialog opens at
                        // once, otherwise permission is requested first; any other value means the
                        // teacher withdrew, so the RTC channel is left.
                        if (opType == 1) {//马上麦弹窗
                            if (EasyPermissions.hasPermissions(StuBigLiveRotateMainActivity.this, REQUESTED_PERMISSIONS)) {
                                openMicAllowDialog(dstId, srcId);
                            } else {
                                EasyPermissions.requestPermissions(
                                        StuBigLiveRotateMainActivity.this,
                                        "老师已邀请您语音互动，请点击确定允许麦克风权限才能和老师互动哦",
                                        PERMISSION_REQ_ID,
                                        REQUESTED_PERMISSIONS);
                            }
                        } else {
                            showToast("老师已取消和您互动！");
                            localDownMedia();
                        }

                    }
                });
            }

            @Override
            public void notifyUserOpenMedia(final int opType) {
                KLog.d("setOnUserUpMediaListener: notifyUserOpenMedia " + opType);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // opType 1 joins the RTC channel; anything else shows an error toast.
                        if (opType == 1) {
                            localUpMedia();
                        } else {
                            showToast(getString(R.string.shangtai_error));
                        }
                    }
                });
            }
        });


        classRoomController.getClassProtoConnect().setOnQuestionListener(new OnQuestionListener() {

            @Override
            public void questionNotify(long id, int answerType, int showTimes, int questionType, final int time) {


                /**
                 * 在播放到对应时间的时候显示
                 */
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionView.reSetData();
                        questionView.questionNotify(id, answerType, showTimes, questionType);
                        if (!XYPreference.getAppFlag("q_id" + id)) {
                            questionView.setVisibility(View.VISIBLE);
                            questionView.showChooseView();
                        }
                    }
                }, whiteBoardView.getDelayTime());
            }

            @Override
            public void questionResultSync(long id, int answerType, final List<Roomusermsg.QuestionResultSync.ResultItem> resultItemList, final String answerPercentage, int answerCorrect, int answerTotal) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        List<ResultItemBean> resultItemBeans = new ArrayList<>();
                        for (Roomusermsg.QuestionResultSync.ResultItem resultItem : resultItemList) {
                            ResultItemBean resultItemBean = new ResultItemBean();
                            resultItemBean.setIsResult((int) resultItem.getIsResult());
                            resultItemBean.setQuestionCount((int) resultItem.getQuestionCount());
                            resultItemBean.setQuestionIndex((int) resultItem.getQuestionIndex());
                            // The percent sign is stripped and the number reparsed, so "40%"
                            // becomes "40.0" and "35.5%" becomes "35.5"; a value that is not a
                            // number throws NumberFormatException.
                            resultItemBean.setSelectPercent(Float.parseFloat(resultItem.getSelectPercent().replace("%", "")) + "");
                            resultItemBeans.add(resultItemBean);
                        }
                        // Sorted by ResultItemBean's own ordering before display.
                        Collections.sort(resultItemBeans);
                        questionView.questionResultSync(answerType, resultItemBeans, answerPercentage, answerCorrect, answerTotal);
                        if (XYPreference.getAppFlag("q_id" + id)) {
                            questionView.setVisibility(View.VISIBLE);
                            questionView.showResultView();
                        }
                    }
                });

            }

            @Override
            public void teacherQuestionStop(int finish) {
                /**
                 * 考虑同步时间
                 */
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        questionView.release();
                        questionView.setVisibility(View.GONE);
                    }
                }, whiteBoardView.getDelayTime());
            }


        });

        classRoomController.getClassProtoConnect().setOnProductListener(new OnProductListener() {
            @Override
            public void onUpProductListBC(List<Roomusermsg.UpProductListBC.ProductItem> productItem) {

            }

            @Override
            public void onProductList(List<Roomusermsg.ProductListRs.ProductItem> productItems) {

            }

            @Override
            public void onProductUpBC(final String productName, final String productId, final String productImgWeb, final String productDescription, final String productRealPrice, final String productVirtualPrice, final String productUrl) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A broadcast product replaces the card's content, opens the card and adds
                        // the course button to the tool bar.
                        ProductBean productBean = new ProductBean(productName, productId, productImgWeb,
                                productDescription, productRealPrice, productVirtualPrice, productUrl);
                        productCard.setProduct(productBean);
                        productCard.show();
                        toolsBarView.addCourseBtn();
                    }
                });
            }

            @Override
            public void onProductDownBC(String productId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        productCard.release();
                        toolsBarView.removeCourseBtn();
                    }
                });
            }
        });
        classRoomController.getClassProtoConnect().setOnLotteryListener(new OnLotteryListener() {
            @Override
            public void lotteryNotifyBC(long id, int type) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        redBadView.start(id);
                    }
                });
            }

            @Override
            public void lotteryResultRs(final int result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        redBadView.result(result);
                    }
                });

            }

            @Override
            public void lotteryMessageNotify(long lotteryId, int type, List<Roomusermsg.LotteryMessageNotify.LotteryUsers> lotteryUsersList) {

            }

            @Override
            public void lotteryStop(final long id, int extra) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        redBadView.stop(id);
                    }
                });
            }
        });
        classRoomController.getClassProtoConnect().setOnCountDownListener(new OnCountDownListener() {
            @Override
            public void countDown(final long countDownTime, final int countDownStatus) {
                // Delayed to match the whiteboard; status 1 with a time of 0 is ignored, status 1
                // otherwise shows the countdown, and any other status hides it with a toast.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (countDownStatus == 1) {
                            if (countDownTime == 0) {
                                return;
                            }
                            timeCountView.setCountTime((int) countDownTime);
                            timeCountView.setVisibility(View.VISIBLE);
                        } else {
                            timeCountView.setVisibility(View.GONE);
                            showToast(getString(R.string.timecount_stop));
                        }
                    }
                }, whiteBoardView.getDelayTime());
            }
        });

        classRoomController.getClassProtoConnect().setOnTopTipMsgListener(new OnTopTipMsgListener() {
            @Override
            public void TopTipMsgBC(final long messageId, final String jsonMsg) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The tip goes both to the chat fragment and to the top tip view;
                        // updateTopTipView then shows the latter only in landscape.
                        chatFragmant.showTipMsg(messageId, jsonMsg);
                        topTipView.setJsonData(messageId, jsonMsg);
                        updateTopTipView();
                        topBarView.isShowTopTip(true);
                    }
                });
            }

            @Override
            public void TopTipMsgDel(long messageId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        chatFragmant.hidenTipView();
                        updateTopTipView();
                        topBarView.isShowTopTip(false);
                    }
                });
            }
        });

        classRoomController.getClassProtoConnect().setOnGraffitiListener(new OnGraffitiListener() {
            @Override
            public void graffitiBC(final long messageId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Drawing on the whiteboard is allowed only between these start and stop
                        // broadcasts.
                        whiteBoardView.setWbEnable(true);
                    }
                });
            }

            @Override
            public void graffitiStop(final long messageId) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        whiteBoardView.setWbEnable(false);
                    }
                });
            }
        });

        classRoomController.getClassProtoConnect().setOnAdListener(new OnAdListener() {
            @Override
            public void onAdUpBC(final String id, final String creativeTitle, String description, final String imgUrl, String originPrice, String actualPrice, final String targetUrl) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Shows the ad and adds the ad button; onAdDownBC removes the ad by its
                        // id.
                        adView.showAd(creativeTitle, imgUrl, targetUrl, id);
                        toolsBarView.addAdBtn();
                    }
                });
            }

            @Override
            public void onAdDownBC(final String adListID) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adView.delAd(adListID);
                        toolsBarView.removeAdBtn();
                    }
                });
            }
        });
        classRoomController.getClassProtoConnect().setOnBigClassDebugDeviceStopMediaListener(new OnBigClassDebugDeviceStopMediaListener() {
            @Override
            public void onStopMedia(long userProxyId) {
                // Stops watching the given user in the RTC channel.
                if (rtcMediaController != null) {
                    rtcMediaController.unWatchUser(userProxyId + "");
                }
            }
        });

    }


    /**
     * 更新拖拽布局的显示
     */
    private void updateDragViewShow() {
        // Audio shows the audio indicator and hides the drag window; video shows the drag window;
        // shared desk and big camera hide both; NONE and vertical live show the drag window.
        // INVISIBLE keeps the hidden views' space in the layout.
        if (mediaType == MEDIA_TYPE_AUDIO) {
            audioLiveView.setVisibility(View.VISIBLE);
            dragGroup.setVisibility(View.INVISIBLE);
        } else if (mediaType == MEDIA_TYPE_VIDEO) {
            audioLiveView.setVisibility(View.INVISIBLE);
            dragGroup.setVisibility(View.VISIBLE);
        } else if (mediaType == MEDIA_TYPE_SHAREDESK || mediaType == MEDIA_TYPE_BIGCAMERA) {
            audioLiveView.setVisibility(View.INVISIBLE);
            dragGroup.setVisibility(View.INVISIBLE);
        } else {
            audioLiveView.setVisibility(View.INVISIBLE);
            dragGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 根据视频模式以及类型变换布局
     *
     * @param mediaType 媒体类型
     */
    private void updateLayoutByVideoMode(int mediaType) {

        // A repeated broadcast of the same type leaves the layout untouched; fit-to-screen is
        // reset first so only vertical live keeps it.
        if (this.mediaType == mediaType) {
            return;
        }
        videoPlayer.setFitScreen(false);
        // Types not listed, including MEDIA_TYPE_NONE, fall back to the whiteboard-on-top mode.
        int mode = LAYOUT_MODE_TOP_WB;
        if (mediaType == MEDIA_TYPE_AUDIO) { //音频
            mode = LAYOUT_MODE_TOP_WB;
        } else if (mediaType == MEDIA_TYPE_VIDEO) { //视频
            mode = LAYOUT_MODE_TOP_WB;
        } else if (mediaType == MEDIA_TYPE_SHAREDESK) { //课件
            mode = LAYOUT_MODE_TOP_VIDEO;
        } else if (mediaType == MEDIA_TYPE_BIGCAMERA) {//摄像头
            mode = LAYOUT_MODE_TOP_VIDEO;
        } else if (mediaType == MEDIA_TYPE_VERSCREENLIVE) { //竖屏直播
            mode = LAYOUT_MODE_FULLSCREEN;
            videoPlayer.setFitScreen(true);//竖屏直播进行全屏剧中
        }
        layoutModeChange(mode);
    }

    /**
     * Fullscreen mode forces portrait; otherwise screenType 3 pins landscape and every other value
     * follows the sensor.
     */
    private void updateScreenHVMode() {
        /**
         * 更新横竖屏
         */
        if (layoutMode == LAYOUT_MODE_FULLSCREEN) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            if (screenType == 3) {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /**
     * After the views are moved, the orientation layout runs again because the top height depends
     * on which ratio applies to the top view, then the drag window is repositioned.
     */
    private void layoutModeChange(int layoutMode) {
        updateWBAndVideo(layoutMode);
        if (showVertical) {
            showVerticalLayout();
        } else {
            showHorzontialLayout();
        }
        updatePlayMediaSize();
        reSetDragViewPos();
    }

    //更新流信息
    private void updateMedia() {
        /**
         * 主要更新流的类型
         */
        updateDragViewShow();
        // With media present and no RTC session, waits 100 ms, resolves the pull address for
        // streamName on the selected line, plays it (second argument false only for audio), then
        // starts the frame timer. Without media the player stops and the delay and stream fields
        // are reset.
        if (mediaType != MEDIA_TYPE_NONE) {
            if (!isOpenRtc) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rtmptAddr = mediaLinesManager.getPullStreamBySreamName(streamName);
                        KLog.d("pullLiveStream " + rtmptAddr);
                        videoPlayer.play(rtmptAddr, mediaType != MEDIA_TYPE_AUDIO);
                        startFrameTime();
                    }
                }, 100);

            }
        } else {
            videoPlayer.stop();
            cleanFrameTime();
            setDelayTime(0);
            streamName = null;
            rtmptAddr = null;
            streamTime = 0;
        }

    }


    /**
     * 设置白板延迟时间
     *
     * @param delayTime 毫秒为单位
     */
    public void setDelayTime(int delayTime) {
        // Ignored until the whiteboard exists.
        if (whiteBoardView != null) {
            whiteBoardView.setDelayTime(delayTime);
        }
    }

    /**
     * In the isFangZhen mode the stream name carries seconds, turned into milliseconds: 1700 gives
     * 1,700,000 ms. Any running timer is cancelled before a new one ticks every 500 ms, starting
     * after 500 ms.
     */
    private void startFrameTime() {
        /**
         * 仿真时从流名中取流的时间
         */
        if (isFangZhen()) {
            streamTime = com.tortavo.qxcclasslivepluginsdk.utils.ToolUtils.getTimeFromStreamName(streamName) * 1000L;
        }

        cleanFrameTime();
        timer = new Timer();
        if (myTimer == null) {
            myTimer = new MyTimer();
        }
        BaseTimerTask baseTimerTask = new BaseTimerTask(myTimer);
        timer.schedule(baseTimerTask, 500, 500);
    }

    /**
     * Cancels and drops the timer; safe to call when none is running.
     */
    private void cleanFrameTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private void updateUseName() {
        if (userMediaName != null) {
            videoPlayer.setName(userMediaName);
        } else if (userInName != null) {
            videoPlayer.setName(userInName);
        } else {
            videoPlayer.setName(null);
        }
    }

    /**
     * Each tick passes the player's buffer and frame timing to the whiteboard and adjusts playback
     * speed; audio and shared desk send only the audio buffer with a frame time of 0.
     */
    public class MyTimer implements ITimerListener {
        @Override
        public void onTimer() {
            if (mediaType == MEDIA_TYPE_AUDIO || mediaType == MEDIA_TYPE_SHAREDESK) {
                whiteBoardView.setBufferTime(videoPlayer.getAudioBufferDuration());
                whiteBoardView.setFrameTime(0);
                return;
            }
            long liveTime = videoPlayer.getFrameTs();
            long diffTime = liveTime;
            // In the isFangZhen mode the stream's start time is removed: a frame at 1,700,004,000
            // with streamTime 1,700,000,000 gives 4000. A result at or below 0 resets speed to 1
            // and skips the tick.
            if (isFangZhen()) {
                diffTime = diffTime - streamTime;
                if (diffTime < 0) {
                    diffTime = 0;
                }
                if (diffTime == 0) {
                    videoPlayer.setSpeed(1);
                    return;
                }
            }
            KLog.d("fangzhen streamTime = " + streamTime + " liveTime=" + liveTime + " diffTime = " + diffTime);
            long getframeTS = System.currentTimeMillis() - diffTime;
            KLog.d("test video ts getFrame ts =" + getframeTS);
            DateUtils.formDate(getframeTS);
            whiteBoardView.setBufferTime(videoPlayer.getAudioBufferDuration());
            whiteBoardView.setFrameTime(diffTime);
            KLog.d("cache1 dur video=" + videoPlayer.getVideoBufferDuration() + " audio=" + videoPlayer.getAudioBufferDuration());
            KLog.d("cache2 byte video=" + videoPlayer.getVideoCachedBytes() + " audio=" + videoPlayer.getAudioCachedBytes());
            KLog.d("cache3 packet video=" + videoPlayer.getVideoCachedPackets() + " audio=" + videoPlayer.getAudioCachedPackets());
            float speed = 1;
            long diffTs = whiteBoardView.getDelayTime();

            // Over 5000 ms of whiteboard delay with more than 5 cached video packets plays at
            // 1.2×; under 5000 ms or with no packets returns to 1×. Otherwise, e.g. 6000 ms with 3
            // packets, or exactly 5000 ms, the speed is left as it was.
            if (diffTs > 5000 && videoPlayer.getVideoCachedPackets() > 5) {
                speed = 1.2f;
                videoPlayer.setSpeed(speed);
            } else {
                if (diffTs < 5000 || videoPlayer.getVideoCachedPackets() < 1) {
                    speed = 1;
                    videoPlayer.setSpeed(speed);
                }
            }
            KLog.d("test video ts diffTs =" + whiteBoardView.getDelayTime() + " speed=" + speed + " cache packet=" + videoPlayer.getVideoCachedPackets());
        }
    }

    private void showToast(String msg) {
        Toast.makeText(StuBigLiveRotateMainActivity.this, msg, Toast.LENGTH_SHORT)
                .show();
    }


    private void toggleLayoutMode() {
        // TOP_VIDEO goes to TOP_WB and any other mode, fullscreen included, goes to TOP_VIDEO.
        int mode = layoutMode == LAYOUT_MODE_TOP_VIDEO ? LAYOUT_MODE_TOP_WB : LAYOUT_MODE_TOP_VIDEO;
        layoutModeChange(mode);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hidenSoftKeyView();
        KLog.d("StuBigLiveRotateMainActivityonConfigurationChanged " + ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation());
        // Clearing the user-dragged flag lets reSetDragViewPos place the drag window again for the
        // new screen size, within the new drag bounds.
        dragGroup.setUserDraded(false);
        dragGroup.updateCanDranPos(DimenUtil.getScreenWidth(), DimenUtil.getScreenHeight());
        updateLayout();
    }

    private void hidenSoftKeyView() {
        KeyBoardUtils.hideKeyboard(this);
        chatEditView.setVisibility(View.GONE);
        chatFragmant.regainView();
    }


    /**
     * 在发生屏幕旋转时，根据屏幕方向来更新布局
     */
    private void updateLayout() {
        // Orientation is judged from the current screen width and height, not from the
        // configuration; width greater than height counts as landscape, and a square screen as
        // portrait.
        int screenWidth = DimenUtil.getScreenWidth();
        int screenHeigth = DimenUtil.getScreenHeight();
        if (screenWidth > screenHeigth) {
            isVertical = false;
            this.showVertical = false;
        } else {
            isVertical = true;
            this.showVertical = true;
        }

        if (showVertical) {
            showVerticalLayout();
        } else {
            showHorzontialLayout();
        }

        // Landscape hides the status bar; portrait shows it.
        StatusBarUtil.setFullScreen(getContext(), !isVertical);
        reSetDragViewPos();
        updatePlayMediaSize();

        if (questionView != null) {
            questionView.setVertical(isVertical);
        }
        updateBarrageView();
        updateTopTipView();
        topBarView.updateSwitchScreen(isVertical);
        audioLiveView.updateCanDranPos(screenWidth, screenHeigth);

        // The component layer spans the screen width; its height follows the parent in portrait
        // and equals the screen height in landscape.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) componentLayout.getLayoutParams();
        layoutParams.width = screenWidth;
        if (isVertical) {
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            layoutParams.height = screenHeigth;
        }
        componentLayout.setLayoutParams(layoutParams);
    }

    private void setQuestionMarginBottom(int bottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) questionView.getLayoutParams();
        // Converts dp to pixels for the current density.
        layoutParams.bottomMargin = DimenUtil.dip2px(this, bottom);
        questionView.setLayoutParams(layoutParams);
    }

    /**
     * 显示竖屏的布局
     */
    private void showVerticalLayout() {
        // The top area's height comes from the ratio of whatever is on top: 16:9 whiteboard on a
        // 1080 px wide screen gives 607 px; 4/3 video gives 810 px.
        int screenwidth = DimenUtil.getScreenWidth();
        int screenheight = DimenUtil.getScreenHeight();
        ViewGroup.LayoutParams layoutParams = topViewGroup.getLayoutParams();
        float scale = layoutMode == LAYOUT_MODE_TOP_WB ? wbScale : videoScale;
        layoutParams.height = (int) (screenwidth / scale);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        topViewGroup.setLayoutParams(layoutParams);
        bottomGroup.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams dragParams = dragGroup.getLayoutParams();
        // The drag window is 0.3 of the width and shaped by the other view's ratio: in TOP_WB with
        // 4/3 video, 324 px wide and 243 px tall.
        dragParams.width = (int) (screenwidth * dragScale);
        float dragViewScale = layoutMode == LAYOUT_MODE_TOP_WB ? videoScale : wbScale;
        dragParams.height = (int) (dragParams.width / dragViewScale);
        dragGroup.setLayoutParams(dragParams);
        //问题占据整个屏幕
        ViewGroup.LayoutParams questionParams = questionView.getLayoutParams();
        questionParams.height = screenheight;
        questionParams.width = screenwidth;
        questionView.setLayoutParams(questionParams);
        chatDanMuBtn.setVisibility(View.GONE);
        updateSwitchLine();
        // Outside fullscreen the chat input stays visible; in fullscreen the bottom bar and popup
        // chat take its place.
        chatEditTabView.setVisibility(layoutMode == LAYOUT_MODE_FULLSCREEN ? View.GONE : View.VISIBLE);
        liveBottomView.setVisibility(layoutMode == LAYOUT_MODE_FULLSCREEN ? View.VISIBLE : View.GONE);
        popChatView.setVisibility(layoutMode == LAYOUT_MODE_FULLSCREEN ? View.VISIBLE : View.GONE);
        //题目控件上移
        setQuestionMarginBottom(52);
    }


    /**
     * 横屏显示的布局
     */
    private void showHorzontialLayout() {
        // Landscape gives the top area the full screen height and hides the bottom group with the
        // chat tabs.
        int screenHeight = DimenUtil.getScreenHeight();
        int screenWidth = DimenUtil.getScreenWidth();
        ViewGroup.LayoutParams layoutParams = topViewGroup.getLayoutParams();
        layoutParams.height = screenHeight;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        topViewGroup.setLayoutParams(layoutParams);
        bottomGroup.setVisibility(View.GONE);
        ViewGroup.LayoutParams dragParams = dragGroup.getLayoutParams();
        // The drag width is based on the screen height, so a 1080 px tall landscape screen again
        // gives 324 px.
        dragParams.width = (int) (screenHeight * dragScale);
        float dragViewScale = layoutMode == LAYOUT_MODE_TOP_WB ? videoScale : wbScale;
        dragParams.height = (int) (dragParams.width / dragViewScale);
        dragGroup.setLayoutParams(dragParams);
        //问题占据整个屏幕
        ViewGroup.LayoutParams questionParams = questionView.getLayoutParams();
        questionParams.height = screenHeight;
        questionParams.width = screenWidth;
        questionView.setLayoutParams(questionParams);
        chatDanMuBtn.setVisibility(View.VISIBLE);
        updateSwitchLine();
        chatEditTabView.setVisibility(View.GONE);
        liveBottomView.setVisibility(View.GONE);
        // Landscape shows no chat input or bottom bar, and the popup chat only in fullscreen mode.
        popChatView.setVisibility(layoutMode == LAYOUT_MODE_FULLSCREEN ? View.VISIBLE : View.GONE);
        //题目控制恢复到原来位置
        setQuestionMarginBottom(0);
    }

    /**
     * 重新设置拖动view的位置
     */
    private void reSetDragViewPos() {
        //用户拖动了位置
        if (dragGroup.isUserDraded()) {
            // A window the user has moved keeps its position.
            return;
        }
        int screenWidth = DimenUtil.getScreenWidth();
        int screenHeight = DimenUtil.getScreenHeight();

        RelativeLayout.LayoutParams dragParams = (RelativeLayout.LayoutParams) dragGroup.getLayoutParams();

        ViewGroup.LayoutParams topParams = topViewGroup.getLayoutParams();
        RelativeLayout.LayoutParams audioParams = (RelativeLayout.LayoutParams) audioLiveView.getLayoutParams();
        if (showVertical) {
            // In portrait the drag window sits at the bottom right of the top area; this depends
            // on the top height and drag size set earlier by the layout builders.
            dragParams.topMargin = topParams.height - dragParams.height;
            dragParams.leftMargin = screenWidth - dragParams.width;
            audioParams.leftMargin = screenWidth - DimenUtil.dip2px(this, 110);
            audioParams.topMargin = topParams.height - DimenUtil.dip2px(this, 35);
        } else {
            dragParams.topMargin = DimenUtil.dip2px(this, 80);
            dragParams.leftMargin = screenWidth - dragParams.width - DimenUtil.dip2px(this, 80);
            // In landscape the audio indicator uses its measured size, which is 0 before the view
            // has been laid out.
            audioParams.leftMargin = screenWidth - audioLiveView.getWidth() - DimenUtil.dip2px(this, 190);
            audioParams.topMargin = screenHeight - audioLiveView.getHeight() - DimenUtil.dip2px(this, 115);
        }

        dragGroup.setLayoutParams(dragParams);
        audioLiveView.setLayoutParams(audioParams);
    }

    /**
     * 退出房间
     */
    private void exitRoom() {

        // The left button confirms leaving and the right button cancels.
        ConfirmBuilder confirmBuilder = new ConfirmBuilder()
                .setConfirmTitle(getString(R.string.exitroom_tip))
                .setLeftViewText("确定")
                .setRightViewText("取消");
        final ConfirmDialog confirmDialog = new ConfirmDialog(getContext(), confirmBuilder);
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

    private void exit() {
        // Releases the room connection and stops the player before finishing; the remaining
        // teardown happens in onDestroy.
        releaseRoom();
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        finish();
    }

    private void releaseRoom() {
        if (classRoomController != null) {
            classRoomController.release();
        }
    }

    private void startSpeedTest() {
        // The speed test is a shared singleton; onDestroy cleans it through cleanSpeedTest.
        SpeedManager.getInstance()
                .setDelayLinstener(new OnDelayLinstener() {
                    @Override
                    public void onLevel(int level) {
                        KLog.d("onLevel:" + level);
                    }

                    @Override
                    public void onDelay(double time) {
                        KLog.d("onDelay:" + time);
                        delay = (int) time;
                    }
                }).start();
    }

    private void cleanSpeedTest() {
        SpeedManager.getInstance().clean();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orientationUtils != null) {
            orientationUtils.release();
        }
        if (whiteBoardView != null) {
            whiteBoardView.release();
        }

        if (classRoomController != null) {
            classRoomController.release();
        }
        if (chatFragmant != null) {
            chatFragmant.destory();
        }
        if (chatController != null) {
            chatController.release();
        }
        EventBus.getDefault().unregister(this);
        if (videoPlayer != null) {
            videoPlayer.stop();
        }
        if (playMediaView != null) {
            playMediaView.stop(0);
        }
        cleanFrameTime();
        cleanSpeedTest();
        if (backgroundMonitor != null) {
            backgroundMonitor.destory();
        }
        // teacherId is cleared first so localDownMedia does not restart the live pull during
        // teardown.
        teacherId = 0;
        localDownMedia();
        stopLiveMedia();
        if (headSetListener != null) {
            headSetListener.unRegister(this);
        }
    }

    /**
     * 显示URL对话框
     *
     * @param url
     */
    public void showUrkDialog(String url) {
        // An empty URL only shows a toast; the web view is created once and reused, and its back
        // callback restores the same orientation policy as updateScreenHVMode outside fullscreen.
        if (StringUtils.isEmpty(url)) {
            showToast(getString(R.string.urlempty));
            return;
        }
        if (qxyWebView == null) {
            qxyWebView = new QXYWebView(getContext());
            qxyWebView.setOnQXYWebViewListener(new QXYWebView.OnQXYWebViewListener() {
                @Override
                public void onBack() {
                    if (screenType == 3) {
                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }
            });
        }
        qxyWebView.show(url);
    }

    private void showAndHidenTool() {
        // Toggles the top bar between shown and hidden.
        if (topBarView.getVisibility() == View.VISIBLE)

        {
            topBarView.hiden();
        } else

        {
            //显示
            topBarView.show();
        }
    }

    private void updateBarrageView() {
        // Barrage never shows in portrait; in landscape it follows isOpenDanMu.
        if (isVertical) {
            barrageView.setVisibility(View.INVISIBLE);
        } else {
            if (isOpenDanMu) {
                barrageView.setVisibility(View.VISIBLE);

            } else {
                barrageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateTopTipView() {
        // Portrait always hides the top tip view; in landscape it follows the chat fragment's tip
        // state.
        if (chatFragmant == null) {
            return;
        }
        if (isVertical) {
            topTipView.setVisibility(View.INVISIBLE);
        } else {
            if (chatFragmant.isTopTipShow()) {
                topTipView.setVisibility(View.VISIBLE);

            } else {
                topTipView.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateSwitchLine() {
        if (switchLineView == null) {
            return;
        }
        // In portrait the line picker matches the top area's current height, so callers set that
        // height first; landscape lets it fill its parent.
        if (isVertical) {
            ViewGroup.LayoutParams layoutParams = topViewGroup.getLayoutParams();
            switchLineView.setContentHeight(layoutParams.height);
        } else {
            switchLineView.setContentHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        }

    }

    @Override
    public void tipUrlClick(String url) {
        showUrkDialog(url);
    }

    @Override
    public void topViewClose() {
        updateTopTipView();
    }

    @Override
    public void onChatFragmentClick() {
        showAndHidenTool();
        hidenSoftKeyView();
    }

    @Override
    public void onSendMsg(String chat) {
        // Messages from the chat tab go through the same controller as the floating input.
        if (chatController != null) {
            chatController.sendMsg(chat);
        }
    }

    @Override
    public void onChatInited() {

    }

    @Override
    protected void onPause() {
        super.onPause();
        // The background monitor is paused and resumed with the activity; its exit callback calls
        // exit.
        if (backgroundMonitor != null) {
            backgroundMonitor.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (backgroundMonitor != null) {
            backgroundMonitor.resum();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    private void switchToVertical() {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
        orientationUtils.recordCurOriention();
    }

    private void switchToHorionzal() {
        ((Activity) getContext()).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
        orientationUtils.recordCurOriention();
    }


    /**
     * JSON reply for device info requests: network delay, the room and chat line addresses (empty
     * when no line is selected), the whiteboard address, app version, device info, the current
     * pull address (null without a stream) and a fixed loopback IP.
     */
    private String getUserDevInfo() {
        JSONObject ret = new JSONObject();
        ret.put("netspeed", delay);
        ret.put("mainproxy", classRoomController.getLinesManager().getSerLine() == null ? "" : classRoomController.getLinesManager().getSerLine().getAddress());
        ret.put("chatproxy", chatController.getLine() == null ? "" : chatController.getLine().getAddress());
        ret.put("wbproxy", whiteBoardView.getAddress());
        ret.put("version", VersionUtils.getVersionCode(getContext()));
        ret.put("devinfo", EquipmentUtil.getBaseInfo());
        ret.put("rtmpPlay", rtmptAddr);
        ret.put("ip", "127.0.0.1");
        return ret.toJSONString();
    }

    private Context getContext() {
        return this;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back opens the exit confirmation instead of finishing the activity directly.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            exitRoom();
            return false;
        }
        return false;
    }

    private boolean isMasterIn() {
        // Master presence is judged by whether the whiteboard's master view is showing.
        return whiteBoardView.isMasterShow();
    }

    private void showMasterView() {
        whiteBoardView.showMasterView();
    }

    private void showSlaveView() {
        whiteBoardView.showSlaveView();
    }

    /**
     * 是否是仿真
     *
     * @return
     */
    private boolean isFangZhen() {
        // Compares liveType, parsed from the token in parseParams, with 101.
        return liveType == 101;
    }

    private RTCMediaController rtcMediaController;

    /**
     * Source and destination of the latest mic invitation, kept for answering it after a
     * permission request.
     */
    private long _srcUserId;
    private long _dstUserId;
    /**
     * While true, updateMedia does not pull the live stream.
     */
    private boolean isOpenRtc = false;

    private void localUpMedia() {
        // Switches audio to call mode, sets the RTC flag, releases any previous channel, joins a
        // new one, then stops the pulled stream.
        audioToCall();
        isOpenRtc = true;
        rtcMediaController.release();
        rtcMediaController.joinMediaChannel(true);
        stopLiveMedia();
    }

    private void localDownMedia() {
        // The flag is cleared first so reStartLiveMedia can pull again; the pull restarts only
        // while a teacher is present, then audio returns to normal mode.
        isOpenRtc = false;
        rtcMediaController.unWatchUser("");
        rtcMediaController.release();
        /**
         * 老师在房间时重新拉流
         */
        if (teacherId != 0) {
            reStartLiveMedia();
        }
        audioToNormal();
    }

    /**
     * 停止拉流
     */
    private void stopLiveMedia() {

        // Unlike updateMedia's no-media branch, streamName and rtmptAddr are kept, so a later
        // restart resolves the same stream.
        videoPlayer.stop();
        cleanFrameTime();
        setDelayTime(0);
        streamTime = 0;
    }

    private void reStartLiveMedia() {
        updateMedia();
    }

    /**
     * Any earlier invitation dialog is dismissed first; the left button declines with 0 and the
     * right accepts with 1, and the teacher's later notifyUserOpenMedia then joins the channel.
     */
    private void openMicAllowDialog(final long dstUserId, final long srcUserId) {
        if (confirmMicDialog != null) {
            confirmMicDialog.dismiss();
        }
        openMicConfirmBuilder = new ConfirmBuilder()
                .setConfirmTitle(getString(R.string.open_handupformic1))
                .setLeftViewText("拒绝")
                .setRightViewText("同意");
        confirmMicDialog = new ConfirmDialog(getContext(), openMicConfirmBuilder);
        confirmMicDialog.setOnConfirmSelectListener(new ConfirmDialog.OnConfirmSelectListener() {
            @Override
            public void onLeftClick() {
                confirmMicDialog.dismiss();
                classRoomController.getClassProtoConnect().bigClassMediaInteractUserRs(dstUserId, srcUserId, 0);
                openMicConfirmBuilder = null;
            }

            @Override
            public void onRightClick() {
                classRoomController.getClassProtoConnect().bigClassMediaInteractUserRs(dstUserId, srcUserId, 1);
                openMicConfirmBuilder = null;
            }

        });
        confirmMicDialog.show();
    }

    /**
     * Request code matched in onPermissionsGranted.
     */
    private static final int PERMISSION_REQ_ID = 22;

    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to EasyPermissions, which calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == PERMISSION_REQ_ID) {
            // With the mic granted, shows the invitation dialog for the ids stored in
            // mediaInteractRq.
            openMicAllowDialog(_dstUserId, _srcUserId);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Shows a dialog leading to the app's permission settings and declines the stored
        // invitation with 0.
        new AlertDialog.Builder(this)
                .setTitle("权限提示")
                .setMessage("麦克风权限已被拒绝,无法和老师语音互动哦，请重新进入点击允许或则前往权限设置打开")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtil.gotoPermission(getContext());
                    }
                }).show();
        classRoomController.getClassProtoConnect().bigClassMediaInteractUserRs(_dstUserId, _srcUserId, 0);

    }
}
