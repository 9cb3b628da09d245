/*
 * Stand-in for the maker's whiteboard SDK (classboardsdk): a board view. The board is a renderer, so
 * this one draws nothing: it keeps what it is given, takes its server line from the params' line list
 * (asked with the class token) and reports entering; taps reach the click listeners.
 */
package com.tortavo.classboardsdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.tortavo.classboardsdk.inter.MyOnViewClickListener;
import com.tortavo.classcommonlib.lines.Line;
import com.tortavo.classcommonlib.lines.LinesManager;
import com.tortavo.classcommonlib.net.RestClient;
import com.tortavo.classcommonlib.net.calback.IError;
import com.tortavo.classcommonlib.net.calback.IFailure;
import com.tortavo.classcommonlib.net.calback.ISuccess;

import java.util.List;

public class CommonClassBoardSDKView extends FrameLayout {

    public interface OnKooClassBoardSDKListener {
        void onEnterKooClassSuccess();

        void onEnterKooClassError(String code, String msg);

        void onClick();
    }

    public interface onClassBoradClickListener {
        void onClick(View v);
    }

    private OnKooClassBoardSDKListener sdkListener;
    private MyOnViewClickListener viewClickListener;
    private onClassBoradClickListener boradClickListener;
    private Line line = new Line(null, null, "");
    private String cacheId;
    private int shapeCacheType;
    private boolean showPageControl;
    private boolean notifyClick;
    private boolean notifyInteractive;
    private boolean canPageToServer;
    private long frameTime;
    private long bufferTime;
    private long delayTime;
    private boolean destroyed;

    public CommonClassBoardSDKView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (boradClickListener != null) {
                    boradClickListener.onClick(v);
                    return;
                }
                if (sdkListener != null) sdkListener.onClick();
                if (viewClickListener != null) viewClickListener.onClick(v);
            }
        });
    }

    public void initWB(QXCClassBoardParams params) {
        RestClient.builder()
                .url(params.proxy)
                .params("token", params.params)
                .success(new ISuccess() {
                    @Override
                    public void onSuccess(String response) {
                        List<Line> lines = LinesManager.parse(response);
                        if (destroyed) {
                            return;
                        }
                        if (lines.isEmpty()) {
                            error("-1", "no whiteboard line");
                            return;
                        }
                        line = lines.get(0);
                        if (sdkListener != null) sdkListener.onEnterKooClassSuccess();
                    }
                })
                .error(new IError() {
                    @Override
                    public void onError(int code, String msg) {
                        error(String.valueOf(code), msg);
                    }
                })
                .failure(new IFailure() {
                    @Override
                    public void onFailure() {
                        error("-1", "network");
                    }
                })
                .build()
                .get();
    }

    private void error(String code, String msg) {
        if (!destroyed && sdkListener != null) sdkListener.onEnterKooClassError(code, msg);
    }

    public Line getLine() {
        return line;
    }

    public void setCacheId(String cacheId) {
        this.cacheId = cacheId;
    }

    public void setShapeCacheType(int shapeCacheType) {
        this.shapeCacheType = shapeCacheType;
    }

    public void setShowPageControl(boolean show) {
        showPageControl = show;
    }

    public void WbNotifyUserClickRq(boolean notify) {
        notifyClick = notify;
    }

    public void WbNotifyUserInteractiveRq(boolean notify) {
        notifyInteractive = notify;
    }

    public void setCanPageToServer(boolean can) {
        canPageToServer = can;
    }

    // Tool actions: a renderer's job; nothing to draw here.
    public void onColorChoose(int penType) {
    }

    public void onTextColorChoose(int colorCode) {
    }

    public void onTextBtnClick() {
    }

    public void onDeleBtnClick() {
    }

    public void onDragBtnCilck(boolean enable) {
    }

    public void onColorBtnClick(boolean open) {
    }

    public void onTextColorBtnClick(boolean open) {
    }

    public void onPPTClick() {
    }

    public void onThickness(int index) {
    }

    public void cleanLasePen() {
    }

    public void setOnKooClassBoardSDKListener(OnKooClassBoardSDKListener l) {
        sdkListener = l;
    }

    public void setMyOnViewClickListener(MyOnViewClickListener l) {
        viewClickListener = l;
    }

    public void setOnClassBoradClickListener(onClassBoradClickListener l) {
        boradClickListener = l;
    }

    public void setFrameTime(long frameTime) {
        this.frameTime = frameTime;
    }

    public void setBufferTime(Long bufferTime) {
        this.bufferTime = bufferTime;
    }

    /** How far the board is held back to stay in step with the stream, in ms. */
    public long getDelayTime() {
        return delayTime;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void destory() {
        destroyed = true;
    }
}
