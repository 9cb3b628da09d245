/*
 * Hosts two whiteboard surfaces from one layout, a primary board and a master board, with only one
 * of them visible at a time, plus a scrolling tool strip that drives the primary board alone. The
 * board views are bound and event wiring is done by the base-class hooks. Then init configures the
 * primary board by role and connects it. initMaster connects the master board with a second token
 * but reuses the name and role stored by init, so init must be called first. Timing and cleanup
 * setters go to both boards. Tool visibility and drawing interaction come from two flags combined
 * in updateWbEnable.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.tortavo.classboardsdk.CommonClassBoardSDKView;
import com.tortavo.classboardsdk.QXCClassBoardParams;
import com.tortavo.classboardsdk.inter.MyOnViewClickListener;
import com.tortavo.classboardsdk.utils.Utils;
import com.tortavo.classboardsdk.view.ScrollToolsView;
import com.tortavo.classcommonlib.api.Api;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.qxcclasslivepluginsdk.R;

public class QXCWhiteBoardView extends BaseLayout {

    /**
     * Primary board: it receives every tool-strip command, forwards both click and drawing events,
     * and is visible by default.
     */
    private CommonClassBoardSDKView classBoardSDKView;
    /**
     * Master board, connected with masterToken; only its click events reach the outer listener,
     * and the tool strip never drives it.
     */
    private CommonClassBoardSDKView masterClassBoardSDKView;
    private ScrollToolsView wbToolsView;
    private OnQXCWhiteBoardViewListener onQXCWhiteBoardViewListener;
    /**
     * Role flag set only by init; it picks the server list URL for both boards and the
     * page-control and tool setup.
     */
    private boolean isTea = false;
    private String token;
    private String masterToken;
    private String name;
    /**
     * Both isEnable and isNeedShowTool must be true before tools show and interaction turns on;
     * isNeedShowTool starts false, so tools stay hidden until isMiniWindow(false) is called.
     */
    private boolean isEnable;
    private boolean isNeedShowTool = false;
    /**
     * Cache type passed to both boards on connect; setCachOnlyLocal later switches the primary
     * board alone to type 1.
     */
    private int shapeCacheType = 2;

    /**
     * onClick can come from either board, while onDrawing comes only from the primary board.
     */
    public interface OnQXCWhiteBoardViewListener {
        void onClick();

        void onDrawing();
    }

    public QXCWhiteBoardView(Context context) {
        super(context);
    }

    public QXCWhiteBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public QXCWhiteBoardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnQXCWhiteBoardViewListener(OnQXCWhiteBoardViewListener onQXCWhiteBoardViewListener) {
        this.onQXCWhiteBoardViewListener = onQXCWhiteBoardViewListener;
    }

    @Override
    protected void initView() {
        classBoardSDKView = (CommonClassBoardSDKView) bindViewId(R.id.whiteboard_view);
        masterClassBoardSDKView = (CommonClassBoardSDKView) bindViewId(R.id.master_whiteboard_view);
        wbToolsView = (ScrollToolsView) bindViewId(R.id.scrollToolsView);
        // Starts with the master board GONE, so isMasterShow returns false until showMasterView is
        // called.
        showSlaveView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_qxcwhiteboard_view;
    }

    @Override
    protected void initData() {
        initEvent();
    }

    /**
     * Order matters: initParams sets role flags before connect starts the board, and initWBTools
     * sets the pen color before drawing begins.
     */
    public void init(String token, String name, boolean isTeacher) {
        this.token = token;
        this.name = name;
        isTea = isTeacher;

        initParams();
        initWBTools();
        connect();
    }

    /**
     * Relies on name and isTea from init; called before init, it connects with a null name and the
     * student URL.
     */
    public void initMaster(String masterToken){
        this.masterToken = masterToken;
        connectMaster();
    }

    private void connect() {
        QXCClassBoardParams params = new QXCClassBoardParams();
        params.params = token;
        params.name = name;
        params.proxy = isTea ? Api.TEA_WB_SER_LIST_URL : Api.STU_WB_SER_LIST_URL;
        classBoardSDKView.initWB(params);
        // Cache id is the live id parsed from the token, so the same token always maps to the same
        // cache.
        classBoardSDKView.setCacheId(TokenParse.getLiveId(token));
        classBoardSDKView.setShapeCacheType(shapeCacheType);
    }

    private void connectMaster(){
        QXCClassBoardParams params = new QXCClassBoardParams();
        params.params = masterToken;
        params.name = name;
        params.proxy = isTea ? Api.TEA_WB_SER_LIST_URL : Api.STU_WB_SER_LIST_URL;
        masterClassBoardSDKView.initWB(params);
        masterClassBoardSDKView.setCacheId(TokenParse.getLiveId(masterToken));
        masterClassBoardSDKView.setShapeCacheType(shapeCacheType);
    }

    /**
     * Teachers get page control on both boards. Students lose click and interaction notifications,
     * page control and page sync to the server on both boards, and their tool strip switches to
     * student mode and is hidden.
     */
    private void initParams() {
        if (isTea) {
            classBoardSDKView.setShowPageControl(true);
            masterClassBoardSDKView.setShowPageControl(true);
        } else {
            classBoardSDKView.WbNotifyUserClickRq(false);
            classBoardSDKView.WbNotifyUserInteractiveRq(false);
            classBoardSDKView.setShowPageControl(false);
            classBoardSDKView.setCanPageToServer(false);

            masterClassBoardSDKView.WbNotifyUserClickRq(false);
            masterClassBoardSDKView.WbNotifyUserInteractiveRq(false);
            masterClassBoardSDKView.setShowPageControl(false);
            masterClassBoardSDKView.setCanPageToServer(false);

            wbToolsView.showStuModel();
            wbToolsView.setVisibility(GONE);
        }
    }

    private void initWBTools() {
        if (isTea) {
            wbToolsView.setPPTSelectedBtn(false);
            wbToolsView.setPenBtnSelected(true);
            wbToolsView.setPaintDefaultColor(4);
        } else {
            // Students get a random pen color from Utils.getRandom(1, 8); a result of 0 is mapped
            // to 1, so the pen never gets color 0, while teachers always get 4.
            int color = Utils.getRandom(1, 8);
            if (color == 0) {
                color = 1;
            }
            wbToolsView.setPaintDefaultColor(color);
        }
    }

    private void initEvent() {
        // Every menu action is passed only to the primary board; the master board has no tool
        // input.
        wbToolsView.setMenuListener(new ScrollToolsView.MenuListener() {
            @Override
            public void onColorChoose(int penType) {
                classBoardSDKView.onColorChoose(penType);
            }

            @Override
            public void onTextColorChoose(int colorCode) {
                classBoardSDKView.onTextColorChoose(colorCode);
            }

            @Override
            public void onTextBtnClick() {
                classBoardSDKView.onTextBtnClick();
            }

            @Override
            public void onDeleBtnClick() {
                classBoardSDKView.onDeleBtnClick();

            }

            @Override
            public void onDragBtnCilck(boolean enable) {
                classBoardSDKView.onDragBtnCilck(enable);
            }

            @Override
            public void onColorBtnClick(boolean open) {
                classBoardSDKView.onColorBtnClick(open);
            }

            @Override
            public void onTextColorBtnClick(boolean open) {
                classBoardSDKView.onTextColorBtnClick(open);
            }

            @Override
            public void onPPTClick() {
                classBoardSDKView.onPPTClick();
            }

            @Override
            public void onThickness(int index) {
                classBoardSDKView.onThickness(index);
            }

        });
        // Enter success and error are ignored here; only the click is passed on, guarded against a
        // missing listener.
        classBoardSDKView.setOnKooClassBoardSDKListener(new CommonClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(String code, String msg) {

            }

            @Override
            public void onClick() {
                if (onQXCWhiteBoardViewListener != null) {
                    onQXCWhiteBoardViewListener.onClick();
                }
            }
        });
        // The listener is read when the event fires, so setOnQXCWhiteBoardViewListener may be
        // called after this wiring.
        classBoardSDKView.setMyOnViewClickListener(new MyOnViewClickListener() {
            @Override
            public void onClick(View view) {
                if (onQXCWhiteBoardViewListener != null) {
                    onQXCWhiteBoardViewListener.onClick();
                }
            }

            @Override
            public void onDrawing() {
                if (onQXCWhiteBoardViewListener != null) {
                    onQXCWhiteBoardViewListener.onDrawing();
                }
            }
        });
        masterClassBoardSDKView.setOnKooClassBoardSDKListener(new CommonClassBoardSDKView.OnKooClassBoardSDKListener() {
            @Override
            public void onClick() {
                if (onQXCWhiteBoardViewListener != null) {
                    onQXCWhiteBoardViewListener.onClick();
                }
            }

            @Override
            public void onEnterKooClassSuccess() {

            }

            @Override
            public void onEnterKooClassError(String code, String msg) {

            }
        });

        // Hides page control on both boards; if init runs after this, a teacher's boards get page
        // control back from initParams.
        classBoardSDKView.setShowPageControl(false);
        masterClassBoardSDKView.setShowPageControl(false);
    }

    public void showSlaveView(){
        classBoardSDKView.setVisibility(VISIBLE);
        masterClassBoardSDKView.setVisibility(GONE);
    }

    public void showMasterView(){
        classBoardSDKView.setVisibility(GONE);
        masterClassBoardSDKView.setVisibility(VISIBLE);
    }

    /**
     * Forwards to both boards so the hidden one is cleared too.
     */
    public void cleanLasePen() {
        classBoardSDKView.cleanLasePen();
        masterClassBoardSDKView.cleanLasePen();
    }

    public void setFrameTime(long frameTime) {
        classBoardSDKView.setFrameTime(frameTime);
        masterClassBoardSDKView.setFrameTime(frameTime);
    }

    public void setBufferTime(Long bufferTime) {
        classBoardSDKView.setBufferTime(bufferTime);
        masterClassBoardSDKView.setBufferTime(bufferTime);
    }

    /**
     * Reads only the primary board, although setDelayTime writes the same value to both.
     */
    public long getDelayTime() {
        return classBoardSDKView.getDelayTime();
    }

    public void setDelayTime(int delayTime) {
        classBoardSDKView.setDelayTime(delayTime);
        masterClassBoardSDKView.setDelayTime(delayTime);
    }

    /**
     * A mini window hides the tools; leaving it shows them only if setWbEnable(true) was also
     * called.
     */
    public void isMiniWindow(boolean isMiniWindow) {
        isNeedShowTool = !isMiniWindow;
        updateWbEnable();
    }

    public void setWbEnable(boolean isEnable) {
        this.isEnable = isEnable;
        updateWbEnable();
    }

    /**
     * Affects only the primary board. For example, setWbEnable(true) while isNeedShowTool is still
     * false takes the else branch: tools GONE, interaction off, and a do-nothing click listener
     * installed instead of null.
     */
    private void updateWbEnable() {
        if (isEnable && isNeedShowTool) {
            wbToolsView.setVisibility(VISIBLE);
            classBoardSDKView.WbNotifyUserInteractiveRq(true);
            classBoardSDKView.setOnClassBoradClickListener(null);
        } else {
            wbToolsView.setVisibility(GONE);
            classBoardSDKView.WbNotifyUserInteractiveRq(false);
            classBoardSDKView.setOnClassBoradClickListener(new CommonClassBoardSDKView.onClassBoradClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }

    /**
     * Each board is destroyed only if it was bound; both are handled independently.
     */
    public void release() {
        if (classBoardSDKView != null) {
            classBoardSDKView.destory();
        }

        if (masterClassBoardSDKView != null) {
            masterClassBoardSDKView.destory();
        }
    }

    /**
     * Address of the primary board's line, or an empty string when that board was never bound.
     */
    public String getAddress() {
        if (classBoardSDKView != null) {
            return classBoardSDKView.getLine().getAddress();
        }
        return "";
    }

    /**
     * Re-sets the primary board's cache from the stored token with type 1; the master board keeps
     * the type set at connect, and init must have stored a token first.
     */
    public void setCachOnlyLocal() {
        if (classBoardSDKView != null) {
            String liveId = TokenParse.getLiveId(token);
            classBoardSDKView.setCacheId(liveId);
            classBoardSDKView.setShapeCacheType(1);
        }
    }

    /**
     * Visibility is the only record of which board is active; showSlaveView and showMasterView
     * toggle it.
     */
    public boolean isMasterShow(){
        return masterClassBoardSDKView.getVisibility() == VISIBLE;
    }
}
