/*
 * Top bar with a title, back, manager, bullet-comment toggle, online count, line switch, tip and
 * screen-switch controls, each of whose clicks is forwarded to one of two listener interfaces. The
 * bar hides itself 5 seconds after it is built or shown, using a single TimeDelay that every start
 * replaces. show slides it in from above its own height and restarts that countdown, while hiden
 * stops the countdown and slides it back up. It becomes INVISIBLE only when that slide ends, so it
 * keeps its layout space.
 */
package com.tortavo.qxcclasslivepluginsdk.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tortavo.classcommonlib.utils.AnimatorUtils;
import com.tortavo.classcommonlib.utils.timer.TimeDelay;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

public class TopBarView extends BaseRelativeLayout {

    private TextView titleTextView;
    private ImageButton backBtn;
    private AppCompatImageView managerBtn;
    private AppCompatTextView onlineNumTv;
    private AppCompatImageView lineSwitchBtn;
    private AppCompatButton topTipButton;

    private OnTopBarListener onTopBarListener;
    private OnSwitchScreenListener onSwitchScreenListener;
    private ImageView danmuBtn;
    private AppCompatImageView switchScreenBtn;

    /**
     * Holds at most one pending auto-hide; startTimeDelay cancels the previous one before creating
     * another, and stopTimeDelay clears it to null.
     */
    private TimeDelay timeDelay;

    public interface OnTopBarListener {

        void onBackClick();

        void onManagerClick();

        void onDanmuClick(boolean open);

        void lineSwitchClick();

        void topTipClick();
    }

    public interface OnSwitchScreenListener {
        void onClick();
    }

    public TopBarView(Context context) {
        super(context);
    }

    public TopBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TopBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnSwitchScreenListener(OnSwitchScreenListener onSwitchScreenListener) {
        this.onSwitchScreenListener = onSwitchScreenListener;
    }

    @Override
    protected void initView() {

        danmuBtn = (ImageView) findViewById(R.id.danmu_btn);
        // Starts selected, so the first click reports onDanmuClick(false).
        danmuBtn.setSelected(true);
        titleTextView = (TextView) findViewById(R.id.title);
        managerBtn = (AppCompatImageView) findViewById(R.id.manager_btn);
        // Manager button starts hidden; showManagerBtn, isShowManagerBtn or showLineSwitch change
        // that later.
        managerBtn.setVisibility(GONE);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        onlineNumTv = (AppCompatTextView) findViewById(R.id.onlinenum_tv);
        lineSwitchBtn = (AppCompatImageView) findViewById(R.id.lineswitch_iv);
        topTipButton = (AppCompatButton) findViewById(R.id.toptip_btn);
        switchScreenBtn = (AppCompatImageView) findViewById(R.id.switch_screen_iv);

        initEvent();
        // The 5-second auto-hide begins as soon as the views are bound, so the bar hides on its
        // own unless show is called again.
        startTimeDelay();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_topbar;
    }

    public void showDanmuBtn(boolean show) {
        danmuBtn.setVisibility(show ? VISIBLE : GONE);
    }

    public void showManagerBtn(boolean show) {
        managerBtn.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Swaps the bullet-comment button for the manager button rather than only showing the manager.
     */
    public void isShowManagerBtn() {
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(VISIBLE);
    }

    public void closeManageAndDanmu() {
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(GONE);
    }

    public void showUserNum() {
        onlineNumTv.setVisibility(VISIBLE);
    }

    /**
     * Line switching replaces both the bullet-comment and manager buttons.
     */
    public void showLineSwitch() {
        lineSwitchBtn.setVisibility(VISIBLE);
        danmuBtn.setVisibility(GONE);
        managerBtn.setVisibility(GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // Slides from y = -height to 0, then restarts the countdown so each show gets the full 5
        // seconds.
        startAnimation(AnimatorUtils.creatMoveAnimation(getX(), -getHeight(), getX(), 0, null));
        startTimeDelay();
    }

    public void hiden() {
        // Stops the countdown first, so a pending timeout cannot start a second hide while this
        // one animates.
        stopTimeDelay();
        startAnimation(AnimatorUtils.creatMoveAnimation(getX(), 0, getX(), -getHeight(), new AnimatorUtils.OnAnimatorListener() {
            @Override
            public void onAnimationStart() {

            }

            @Override
            public void onAnimationEnd() {
                setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat() {

            }
        }));
    }

    /**
     * Hides at once with no animation and leaves any pending countdown running, which later calls
     * hiden again.
     */
    public void directHiden(){
        setVisibility(View.INVISIBLE);
    }

    private void startTimeDelay() {
        stopTimeDelay();
        timeDelay = new TimeDelay();
        // Fires after 5000 ms; the callback calls hiden, which clears this same timer.
        timeDelay.startTimeDelay(5000, new TimeDelay.OnTimeDelayListener() {
            @Override
            public void onTimeOn() {
                hiden();
            }
        });
    }

    private void stopTimeDelay() {
        if (timeDelay != null) {
            timeDelay.stopTimeDelay();
            timeDelay = null;
        }
    }

    public void setOnTopBarListener(OnTopBarListener onTopBarListener) {
        this.onTopBarListener = onTopBarListener;
    }

    private void initEvent() {

        topTipButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tip button hides the bar only when a listener is set; with none, nothing
                // happens.
                if (onTopBarListener != null) {
                    onTopBarListener.topTipClick();
                    hiden();
                }
            }
        });

        backBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopBarListener != null) {
                    onTopBarListener.onBackClick();
                }
            }
        });
        managerBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopBarListener != null) {
                    onTopBarListener.onManagerClick();
                }
            }
        });
        danmuBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the state after the click: selected means it was on, so false is sent.
                // For example, the first click sends false and the button is deselected, and the
                // second sends true. Selection flips even without a listener.
                if (danmuBtn.isSelected()) {
                    if (onTopBarListener != null) {
                        onTopBarListener.onDanmuClick(false);
                    }
                } else {
                    if (onTopBarListener != null) {
                        onTopBarListener.onDanmuClick(true);
                    }
                }

                danmuBtn.setSelected(!danmuBtn.isSelected());
            }
        });

        lineSwitchBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onTopBarListener != null){
                    onTopBarListener.lineSwitchClick();
                }
            }
        });

        switchScreenBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onSwitchScreenListener != null){
                    onSwitchScreenListener.onClick();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setUserNum(int num) {

        // Builds the count label from the number, for example 12 gives 在线12人.
        onlineNumTv.setText("在线" + num + "人");

    }

    public void isShowTopTip(boolean isShow) {
        topTipButton.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showSwitchScreen(){
        switchScreenBtn.setVisibility(VISIBLE);
    }

    /**
     * true sets tohor_icon and false sets tover_icon; the button's visibility is unchanged, so
     * showSwitchScreen must still be called.
     */
    public void updateSwitchScreen(boolean isHorizontal){
        if (isHorizontal){
            switchScreenBtn.setImageResource(R.drawable.tohor_icon);
        }else {
            switchScreenBtn.setImageResource(R.drawable.tover_icon);
        }
    }

}
