/*
 * Shows a question's answer results as a grid of per-option circle views, together with the submit
 * count and the correct rate. questionResultSync stores the latest figures, and updateView pushes
 * them into the labels, tags each result item with its option letter from QuestionData.msgTypeMap
 * and reloads the adapter. Orientation, changed through setVertial, sets whether the grid is
 * placed below the summary block and how many columns it has. Adapter refreshes are posted to the
 * main thread.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.adapter.BaseRecyclerAdapter;
import com.tortavo.classcommonlib.base.view.BaseLayout;

import java.util.List;

/**
 * 投票结果显示界面
 */
public class QuestionResultView2 extends BaseLayout {
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    private GridLayoutManager gridLayoutManager;
    /**
     * Kept so updateLayout can recompute the column count when the orientation changes; it stays
     * null until the first questionResultSync.
     */
    private List<ResultItemBean> answerCount;
    private int msgType;
    private String rightPercent;
    private int totalResult;
    private int showNum;
    private TextView submitNumLabel;
    private TextView submitNumLabel2;
    private TextView submitNumTv;
    private TextView rightNumTv;
    private RelativeLayout recyclerRoot;
    private Handler handler;

    public QuestionResultView2(Context context) {
        super(context);
    }
    public QuestionResultView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public QuestionResultView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void initView() {
        submitNumLabel = bindViewId(R.id.submit_num_label);
        submitNumLabel2 = bindViewId(R.id.submit_num_label2);
        submitNumTv = bindViewId(R.id.submit_num_value);
        rightNumTv = bindViewId(R.id.right_num_value);
        recyclerRoot = bindViewId(R.id.result_recycler_root);
        recyclerView = bindViewId(R.id.result_recycler_view);
        gridLayoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        myAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(myAdapter);
        // Bound to the main thread's looper, so refreshView can be called from any thread.
        handler = new Handler(Looper.getMainLooper());
        // answerCount is still null here, so this only sets the grid position rule for the current
        // orientation and keeps the one-column manager.
        updateLayout();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_questionresult2;
    }
    @Override
    protected void initData() {
        reSet();
    }

    /**
     * 答题数据源刷新
     * @param msgType 选项类型（QuestionData.msgTypeMap 的键）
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
        this.msgType = msgType;
        this.answerCount = answerCount;
        this.rightPercent = rightPercent;
        this.totalResult = totalResult;
        this.showNum = showNum;
        updateView();
    }
    private void updateView() {
        // Only a showNum of 1 shows the submit-count views; any other value hides them, though the
        // count text is still set.
        submitNumLabel.setVisibility(showNum == 1 ? View.VISIBLE : View.GONE);
        submitNumLabel2.setVisibility(showNum == 1 ? View.VISIBLE : View.GONE);
        submitNumTv.setVisibility(showNum == 1 ? View.VISIBLE : View.GONE);
        submitNumTv.setText(totalResult + "");
        // rightPercent is shown as given with a percent sign appended, so "75" appears as 75%.
        rightNumTv.setText(rightPercent + "%");
        List<String> letterList = QuestionData.msgTypeMap.get(msgType);
        // The item at index i gets the i-th letter of the map entry for msgType, so that entry
        // needs at least as many letters as there are result items; the caller's items are changed
        // in place.
        for (int i = 0; i < answerCount.size() ; i++) {
            answerCount.get(i).setLetter(letterList.get(i));
        }
        myAdapter.clear();
        myAdapter.addAll(answerCount);
        // Horizontal layout puts all results in one row; vertical layout uses the fixed table in
        // getSpanCount.
        gridLayoutManager = new GridLayoutManager(getContext(), getSpanCount(answerCount.size()));
        recyclerView.setLayoutManager(gridLayoutManager);
    }
    /**
     * 清空
     */
    public void reSet() {
        myAdapter.clear();
    }
    private class MyAdapter extends BaseRecyclerAdapter<ResultItemBean> {
        public MyAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questionresult, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, final ResultItemBean item, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            CircleChooseView view = baseViewHolder.getView(R.id.circle_choose_view);
            view.setPercent(item.getSelectPercent());
            view.setPersonNum(item.getQuestionCount());
            // The percent string must parse as a float, such as "37.5"; it supplies both the shown
            // percent text and the progress value.
            view.setProgress(Float.parseFloat(item.getSelectPercent()));
            // Every item uses the view-wide showNum last passed to questionResultSync.
            view.setShowNum(showNum);
            view.setLetter(item.getLetter());
        }
    }
    /**
     * Uses the same rule as the answer panel: horizontal gives one column per item with a minimum
     * of one, and vertical gives 1, 2, 3, 2, 3, 3 columns for 1 to 6 items and 6 for any other
     * count.
     */
    private int getSpanCount(int viewCount) {
        if (!isVertical) {
            return viewCount == 0 ? 1 : viewCount;
        }
        if (viewCount == 1) {
            return 1;
        } else if (viewCount == 2) {
            return 2;
        } else if (viewCount == 3 || viewCount == 5 || viewCount == 6) {
            return 3;
        } else if (viewCount == 4) {
            return 2;
        } else {
            return 6;
        }
    }

    public void setVertial(boolean vertical) {
        if (isVertical == vertical) {
            return;
        }
        isVertical = vertical;
        updateLayout();
    }
    private boolean isVertical = false;

    @SuppressLint("NewApi")
    public void updateLayout() {
        // Public callers such as setVertial can reach this before initView has bound the views, so
        // it returns early in that case.
        if (recyclerRoot == null) {
            return;
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerRoot.getLayoutParams();
        // removeRule needs API 17, hence the NewApi suppression; vertical drops the rule that
        // places the grid below result_ll, and horizontal adds it back.
        if (isVertical) {
            lp.removeRule(RelativeLayout.BELOW);
        } else {
            lp.addRule(RelativeLayout.BELOW, R.id.result_ll);
        }
        // Without result data, the existing manager is set again unchanged.
        if (answerCount != null) {
            gridLayoutManager = new GridLayoutManager(getContext(), getSpanCount(answerCount.size()));
        }
        recyclerView.setLayoutManager(gridLayoutManager);
        refreshView();
    }

    public void refreshView() {
        if (handler == null) {
            return;
        }
        // The notify is queued on the main thread rather than run directly, so callers off the
        // main thread can use it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (myAdapter != null) {
                    myAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    public void cleanData() {
        if (myAdapter != null) {
            myAdapter.clear();
        }
    }

}
