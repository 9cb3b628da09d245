/*
 * A collapsible chat-and-danmu bar: tapping the danmu icon toggles the bar between a wide open
 * width and a narrow closed one, and tapping the bar asks for chat when chat is allowed. toggle
 * flips isOpen first, reports the new state through OnChatDanMuBtnListener, then animates the
 * root's width, and the animation's end callback reads isOpen to pick the icon and show the tip.
 * Two flags, set through updateOpenChat and updateEnableChat, both gate chat taps and choose the
 * tip text.
 */
package com.tortavo.qxcclasslivepluginsdk.view.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.utils.DensityUtil;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;
import com.tortavo.qxcclasslivepluginsdk.R;

/**
 * <p>@ComponentName:    com.tortavo.qxcclasslivepluginsdk.view.chat</p>
 * <p>@Description:      聊天和弹幕按钮</p>
 */
public class ChatDanMuBtn extends BaseRelativeLayout {
    private AppCompatImageView danmuIv;
    private RelativeLayout mainRoot;
    private AppCompatTextView chatTipTextView;
    /**
     * True means the bar is expanded; toggle flips it before the animation ends, so the end
     * callback sees the new value.
     */
    private boolean isOpen = true;

    /**
     * Optional; every callback checks it for null, so events are dropped while none is set.
     */
    private OnChatDanMuBtnListener onChatDanMuBtnListener;

    public void setOnChatDanMuBtnListener(OnChatDanMuBtnListener onChatDanMuBtnListener) {
        this.onChatDanMuBtnListener = onChatDanMuBtnListener;
    }

    public ChatDanMuBtn(Context context) {
        super(context);
    }

    public ChatDanMuBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatDanMuBtn(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        mainRoot = (RelativeLayout) bindViewId(R.id.chatdamu_root);
        danmuIv = (AppCompatImageView) bindViewId(R.id.danmu_iv);
        chatTipTextView = (AppCompatTextView) bindViewId(R.id.chattip_tv);

        mainRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        danmuIv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        // This listener replaces the one set above; a tap reaches onChatClick only when both chat
        // flags are true, so a muted user's tap has no effect.
        mainRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onChatDanMuBtnListener != null && isChatEnable()) {
                    onChatDanMuBtnListener.onChatClick();
                }
            }
        });

        // The tip text is written into chatTipTextView, so this refresh has to come after the
        // bindings.
        isOpenChat = true;
        isEnableChat = true;
        updateChatTip();
    }

    private void toggle() {
        // Closing hides the tip at once, before the bar shrinks from the dp2px(192) width to
        // dp2px(32); opening leaves it hidden until the end callback, after the bar has grown
        // back.
        if (isOpen) {
            chatTipTextView.setVisibility(View.GONE);
            startPropertyAnimation(mainRoot, DensityUtil.dp2px(getContext(), 192), DensityUtil.dp2px(getContext(), 32));
        } else {
            startPropertyAnimation(mainRoot, DensityUtil.dp2px(getContext(), 32), DensityUtil.dp2px(getContext(), 192));

        }
        // The flag flips here, not at animation end, so onDanmuClick receives the state being
        // animated to, e.g. true after an opening tap.
        isOpen = !isOpen;
        if (onChatDanMuBtnListener != null) {
            onChatDanMuBtnListener.onDanmuClick(isOpen);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatdanmubtn;
    }

    @Override
    protected void initData() {
    }

    /**
     * Drives targetView's layout width from from to to over 500 ms by mapping an int animation
     * 1..100 onto a fraction, writing LayoutParams.width and calling requestLayout on each frame.
     * Example: from 384, to 64, animated value 50 gives 0.5 and width 384 + 0.5 × (64 − 384) =
     * 224; the first frame uses 0.01 and the last 1.0, landing exactly on to.
     */
    private void startPropertyAnimation(final View targetView, final int from, final int to) {
        final IntEvaluator evaluator = new IntEvaluator();
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 100);
        valueAnimator.setDuration(500);

        //监听动画的过程，ValueAnimator并不对View产生作用，所以我们需要监听动画的过程，即當值發生改變的時候我們手動賦值給對象的屬性，這樣就能間接的完成動畫效果。
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                //得到动画的完成百分比
                float scale = (int) animation.getAnimatedValue() / 100f;

                //按照完成度去计算属性
                targetView.getLayoutParams().width = evaluator.evaluate(scale, from, to);
                targetView.requestLayout();
            }
        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // isOpen already holds the post-toggle state, so this picks the icon for where the
                // bar ended up.
                if (isOpen) {
                    danmuIv.setImageResource(R.drawable.danmu_open_btn);
                    chatTipTextView.setVisibility(View.VISIBLE);
                } else {
                    danmuIv.setImageResource(R.drawable.danmu_close_btn);
                }
            }
        });
        valueAnimator.start();
    }

    private boolean isOpenChat = true;
    private boolean isEnableChat = true;

    /**
     * Chat is usable only when neither flag is off.
     */
    private boolean isChatEnable() {
        return isEnableChat && isOpenChat;
    }

    public void updateOpenChat(boolean isOpenChat) {
        this.isOpenChat = isOpenChat;
        updateChatTip();
    }

    public void updateEnableChat(boolean isEnableChat) {
        this.isEnableChat = isEnableChat;
        updateChatTip();
    }

    /**
     * Either flag being false shows the same muted notice; only when both are true does the
     * tap-to-chat prompt show.
     */
    private void updateChatTip() {
        if (!isEnableChat) {
            chatTipTextView.setText("您已被禁言");
        } else if (!isOpenChat) {
            chatTipTextView.setText("您已被禁言");
        } else {
            chatTipTextView.setText("点击开始聊天");
        }
    }

    /**
     * onDanmuClick gets the state after the toggle: true means danmu is now open.
     */
    public interface OnChatDanMuBtnListener {
        void onChatClick();

        void onDanmuClick(boolean isOpen);
    }


}
