/*
 * Hosts the answer panel and the result panel inside one collapsible strip and switches between
 * them. questionNotify clears both panels and loads the question into the answer panel,
 * questionResultSync feeds the result panel, and showChooseView or showResultView makes one of
 * them visible. A submit from the answer panel is forwarded to the outer listener, after which the
 * view flips to the results. Clicking the side controller animates rootSelectView between the full
 * screen width and 34dp. setVertical sets the strip height to 300dp in vertical mode or 120dp in
 * horizontal mode and passes the orientation on to both panels.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.utils.AnimatorUtils;
import com.tortavo.classcommonlib.utils.DensityUtil;

import java.util.List;

/**
 * 问答视图：包含作答界面（QuestionChooseView2）和投票结果界面（QuestionResultView2），可最小化。
 */
public class QuestionView extends BaseLayout {
    /** 选择答案监听接口*/
    public interface OnQuestionViewListener {
        void onSubmit(long questionId, int msgType, List<Long> selectId);
    }

    private QuestionChooseView2 questionChooseView;
    private QuestionResultView2 questionResultView;
    private RelativeLayout rootSelectView;
    private ImageView iv_choose_horizontal_controller;
    private RelativeLayout rv_choose_horizontal_controller;

    public QuestionView(Context context) {
        super(context);
    }
    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public QuestionView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_question;
    }

    @Override
    protected void initView() {
        rootSelectView = findViewById(R.id.rootSelectView);
        questionChooseView = (QuestionChooseView2) findViewById(R.id.chooseLayoutHorizontal);
        questionResultView = (QuestionResultView2) findViewById(R.id.questionResultView);
        rv_choose_horizontal_controller = (RelativeLayout) findViewById(R.id.rv_choose_horizontal_controller);
        iv_choose_horizontal_controller = (ImageView) findViewById(R.id.iv_choose_horizontal_controller);

        // Starts with the horizontal height of 120dp in the expanded state; updateView then turns
        // the arrow to 270 degrees, replacing the 90 set just below.
        setViewHeight(DensityUtil.dp2px(getContext(), 120));
        rv_choose_horizontal_controller.setBackgroundResource(R.drawable.background_view_rounded_gray_left_half);
        iv_choose_horizontal_controller.setRotation(90);
        isMinimize = false;
        setWeightMini();
        initListener();
        updateView();
    }

    private OnQuestionViewListener onQuestionViewListener;
    public void setOnQuestionViewListener(OnQuestionViewListener listener) {
        this.onQuestionViewListener = listener;
    }
    /**
     * The controller click flips this before its animation starts, so onAnimationEnd reads the
     * state being moved to.
     */
    private boolean isMinimize = false; // 是否最小化
    private boolean isSubmit = false; // 是否已经提交
    private AnimatorUtils.OnAnimatorListener onAnimatorListener;
    private void initListener() {
        questionChooseView.setOnQuestionChooseListener(new QuestionChooseView2.OnQuestionChooseListener() {
            @Override
            public void onSubmit(long questionId, int msgType, List<Long> selectId) {
                // When no outer listener is set, nothing is forwarded and the panels are not
                // switched.
                if (onQuestionViewListener != null) {
                    onQuestionViewListener.onSubmit(questionId, msgType, selectId);
                    isSubmit = true;
                    // Switching to the results hides the answer panel until the next
                    // showChooseView or controller expansion.
                    showResultView();
                }
            }
        });
        // One listener object is shared by the controller clicks and showChooseView, so both
        // expansion paths end the same way.
        onAnimatorListener = new AnimatorUtils.OnAnimatorListener() {
            @Override
            public void onAnimationStart() {
            }
            @Override
            public void onAnimationEnd() {
                // Collapsing hides the answer panel only after the strip has shrunk, and the arrow
                // goes back to 90 degrees.
                if (isMinimize) {
                    questionChooseView.setVisibility(View.GONE);
                    iv_choose_horizontal_controller.setRotation(90);
                } else {
                    iv_choose_horizontal_controller.setRotation(270);
                    // After expanding, the width goes back to MATCH_PARENT, the same value
                    // setWeightMini uses for the expanded state.
                    ViewGroup.LayoutParams layoutParams = rootSelectView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    rootSelectView.setLayoutParams(layoutParams);
                }
                questionChooseView.refreshView();
                questionResultView.refreshView();
            }
            @Override
            public void onAnimationRepeat() {
                questionChooseView.refreshView();
            }
        };
        OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapsing animates from the screen width down to 34dp. Expanding first shows
                // the answer panel, so it is visible while the strip grows, and then runs the
                // reverse range.
                if (!isMinimize) {
                    isMinimize = true;
                    AnimatorUtils.startPropertyAnimation(
                            rootSelectView,
                            DensityUtil.getScreenWidth(getContext()),
                            getPx(34),
                            onAnimatorListener);
                } else {
                    isMinimize = false;
                    questionChooseView.setVisibility(VISIBLE);
                    AnimatorUtils.startPropertyAnimation(
                            rootSelectView,
                            getPx(34),
                            DensityUtil.getScreenWidth(getContext()),
                            onAnimatorListener);
                }
            }
        };
        rv_choose_horizontal_controller.setOnClickListener(onClickListener);
    }
    public void setViewHeight(int height) {
        // Needs rootSelectView, so this can run only after initView has bound it.
        ViewGroup.LayoutParams layoutParams = rootSelectView.getLayoutParams();
        layoutParams.height = height;
        rootSelectView.setLayoutParams(layoutParams);
        questionChooseView.refreshView();
    }
    public void setWeightMini() {
        ViewGroup.LayoutParams layoutParams = rootSelectView.getLayoutParams();
        if (isMinimize) {
            // The collapsed width is 34dp, matching the end value of the collapse animation.
            layoutParams.width = DensityUtil.dp2px(getContext(), 34);
        } else {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        rootSelectView.setLayoutParams(layoutParams);
    }
    private int getPx(int dp) {
        return DensityUtil.dp2px(getContext(), dp);
    }
    @Override
    protected void initData() {
    }
    private void updateView() {
        if (isMinimize) {
            iv_choose_horizontal_controller.setRotation(90);
        } else {
            iv_choose_horizontal_controller.setRotation(270);
        }
    }

    /**
     * 问答布局数据联动
     *
     * @param questionId     问答编号(提交答案时回传)
     * @param msgType            选项类型，为 0 或 1 时固定两个选项
     * @param itemNum        作答选项个数
     * @param multiple       0 为单选，其它为多选
     */
    public void questionNotify(long questionId, int msgType, int itemNum, int multiple) {
        // Both panels are cleared and hidden, so the new question stays hidden until
        // showChooseView is called.
        reSetData();
        questionChooseView.questionNotify(questionId, msgType, itemNum, multiple);
        isSubmit = false;
    }

    /**
     * 投票数据刷新
     * @param msgType 选项类型，和作答数据 msgType 保持一致
     * @param answerCount 各选项的结果数据
     * @param rightPercent 正确率
     * @param totalResult 提交人数
     * @param showNum 为 1 时显示提交人数
     */
    public void questionResultSync(int msgType,
                                   List<ResultItemBean> answerCount,
                                   String rightPercent,
                                   int totalResult,
                                   int showNum) {
        // Only loads data; the result panel becomes visible through showResultView.
        questionResultView.questionResultSync(msgType, answerCount, rightPercent, totalResult, showNum);
    }

    /**
     * 数据清空
     */
    public void reSetData() {
        questionChooseView.reSet();
        questionResultView.reSet();

        questionChooseView.setVisibility(View.GONE);
        questionResultView.setVisibility(View.GONE);
    }
    /**
     * 显示问答布局
     */
    public void showChooseView() {
        setVisibility(View.VISIBLE);
        setViewHeight(getViewHeight());
        questionChooseView.setVisibility(View.VISIBLE);
        questionResultView.setVisibility(View.GONE);
        // If the strip is collapsed, it expands with the controller's animation from 34dp to the
        // screen width.
        if (isMinimize) {
            isMinimize = false;
            questionChooseView.setVisibility(VISIBLE);
            AnimatorUtils.startPropertyAnimation(
                    rootSelectView,
                    getPx(34),
                    DensityUtil.getScreenWidth(
                            getContext()),
                    onAnimatorListener);
        }
    }
    /**
     * 显示结果界面
     */
    public void showResultView() {
        setVisibility(View.VISIBLE);
        // Reapplies the orientation height, 300dp or 120dp, each time a panel is shown.
        setViewHeight(getViewHeight());
        questionChooseView.setVisibility(View.GONE);
        questionResultView.setVisibility(View.VISIBLE);
    }
    private boolean isVertical = false;
    /**
     * 切换横竖屏
     */
    public void setVertical(boolean vertical) {
        // Returns at once when the orientation is unchanged; otherwise the strip height is updated
        // before each panel rebuilds its grid.
        if (isVertical == vertical) {
            return;
        }
        isVertical = vertical;
        updateViewSize();
        questionChooseView.setVertial(vertical);
        questionResultView.setVertial(vertical);
    }

    private void updateViewSize() {
        setViewHeight(getViewHeight());
    }

    /**
     * Returns pixels: 300dp when vertical and 120dp otherwise, converted for the current screen
     * density.
     */
    private int getViewHeight() {
        return isVertical ? DensityUtil.dp2px(getContext(), 300) : DensityUtil.dp2px(getContext(), 120);
    }
    public void release() {
        // The null checks cover a call made before initView has bound the panels; only adapter
        // contents are cleared, while listeners and flags stay as they are.
        if (questionChooseView != null) {
            questionChooseView.cleanData();
        }
        if (questionResultView != null) {
            questionResultView.cleanData();
        }
    }

}
