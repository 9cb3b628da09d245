/*
 * Shows one question's answer options as a grid of buttons and reports the chosen options when a
 * submit button is pressed. questionNotify stores the question settings, and updateView rebuilds a
 * list of ChooseBean items labelled from QuestionData.msgTypeMap and loads it into MyAdapter. A
 * button click goes through itemClick, which changes selection flags and redraws the grid. Each
 * submit click turns the flags into 1-based option numbers for the listener. setVertial picks
 * which of the two submit buttons is visible and how many grid columns are used.
 */
package com.tortavo.classcommonlib.chooseoption;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.base.adapter.BaseRecyclerAdapter;
import com.tortavo.classcommonlib.base.view.BaseLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 作答界面
 *
 * 作答配置说明
 * msgType 选项类型（QuestionData.msgTypeMap 的键），为 0 或 1 时固定两个选项
 * itemNum 作答选项个数
 * multiple 作答“单选/多选”类型，0 为单选，其它为多选
 */
public class QuestionChooseView2 extends BaseLayout {
    /** 选择答案监听接口*/
    public interface OnQuestionChooseListener {
        void onSubmit(long questionId, int msgType, List<Long> selectId);
    }

    /**
     * Submits are reported only when this is set; with no listener a submit click does nothing,
     * not even the empty-selection toast.
     */
    private OnQuestionChooseListener onQuestionChooseListener;
    public void setOnQuestionChooseListener(OnQuestionChooseListener listener) {
        this.onQuestionChooseListener = listener;
    }
    /**
     * Not shown to the user; it is handed back unchanged in onSubmit so the caller can match the
     * answer to its question.
     */
    private long questionId;
    private int msgType = 0;    // 选项类型（QuestionData.msgTypeMap 的键）
    private int itemNum = 2;      // 作答选项个数
    private int multiple = 0;         // 0 为单选，其它为多选

    private RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;
    private MyAdapter myAdapter;

    /**
     * Read by getSelectList and cleared by reSetStatus; updateView rebuilds it and hands it to the
     * adapter with addAll.
     */
    private List<ChooseBean> chooseBeanList;
    private RelativeLayout recyclerRoot;
    private TextView question_choose_title;

    /**
     * Both buttons run the same submit handler; updateLayout keeps one of them visible, chosen by
     * orientation.
     */
    private Button chooseSubmitHor;
    private Button chooseSubmitVer;

    public QuestionChooseView2(Context context) {
        super(context);
    }
    public QuestionChooseView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public QuestionChooseView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    @Override
    protected void initView() {
        chooseSubmitHor = bindViewId(R.id.chooseSubmitHor);
        chooseSubmitVer = bindViewId(R.id.chooseSubmitVer);
        recyclerRoot = bindViewId(R.id.recycle_root);
        question_choose_title = bindViewId(R.id.question_choose_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 1);
        recyclerView.setLayoutManager(layoutManager);
        myAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(myAdapter);
        // Builds the first option list from the field defaults, so before any questionNotify the
        // view shows two single-choice options for msgType 0.
        updateView();
    }
    @Override
    protected int getLayoutId() {
        return R.layout.layout_questionchoose2;
    }
    @Override
    protected void initData() {
        reSet();
        initEvent();
    }
    private void initEvent(){
        chooseSubmitHor.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onQuestionChooseListener != null) {
                    // The selection is read again on each click rather than cached; an empty
                    // selection stops the submit and shows a toast.
                    if (getSelectList().size() == 0) {
                        showToast("请先选择答案");
                        return;
                    }
                    onQuestionChooseListener.onSubmit(questionId, msgType, getSelectList());
                }
            }
        });
        chooseSubmitVer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onQuestionChooseListener != null) {
                    if (getSelectList().size() == 0) {
                        showToast("请先选择答案");
                        return;
                    }
                    onQuestionChooseListener.onSubmit(questionId, msgType, getSelectList());
                }
            }
        });
    }
    private List<Long> getSelectList() {
        List<Long> selectIdList = new ArrayList<>();
        // Position i maps to option number i + 1, so with the first and third options selected the
        // result is [1, 3].
        for (int i = 0; i < chooseBeanList.size() ; i++) {
            if (chooseBeanList.get(i).isSelected()) {
                selectIdList.add((long) (i + 1));
            }
        }
        return selectIdList;
    }
    /**
     * 全量清空
     */
    public void reSet() {
        // Only empties the adapter; chooseBeanList and its selection flags are left as they were.
        myAdapter.clear();
    }
    private void reSetStatus(){
        if (chooseBeanList == null) {
            return;
        }
        for (int i = 0; i < chooseBeanList.size(); i++) {
            chooseBeanList.get(i).setSelected(false);
        }
    }
    private void updateView(){
        if (multiple == 0) {
            question_choose_title.setText("老师发起问答，请作答(单选)");
        } else {
            question_choose_title.setText("老师发起问答，请作答(多选)");
        }
        // Old items are cleared and a fresh list of unselected beans is built, so any earlier
        // selection is dropped.
        reSet();
        // The map must hold an entry for msgType with at least itemNum letters; for each i from 0
        // to itemNum - 1, the i-th letter becomes the i-th button label.
        List<String> letterList = QuestionData.msgTypeMap.get(msgType);
        chooseBeanList = new ArrayList<>();
        for (int i = 0; i < itemNum; i++) {
            ChooseBean chooseBean = new ChooseBean(letterList.get(i));
            chooseBeanList.add(chooseBean);
        }
        // The column count depends on itemNum and the current orientation, so the layout manager
        // is rebuilt on every update.
        gridLayoutManager = new GridLayoutManager(getContext(), getSpanCount(itemNum));
        recyclerView.setLayoutManager(gridLayoutManager);
        myAdapter.clear();
        myAdapter.addAll(chooseBeanList);
    }
    /**
     * 问答布局数据联动
     *
     * @param questionId     问答编号(提交答案时回传)
     * @param mMsgType            选项类型，为 0 或 1 时固定两个选项
     * @param mItemNum        作答选项个数
     * @param mMultiple       0 为单选，其它为多选
     */
    public void questionNotify(long questionId, int mMsgType, int mItemNum, int mMultiple) {
        this.questionId = questionId;
        msgType = mMsgType;
        itemNum = mItemNum;
        multiple = mMultiple;
        // Types 0 and 1 always get two options whatever itemNum was passed; msgType 1 with itemNum
        // 4 ends with itemNum 2, so only the first two letters are used.
        if (msgType == 0 || msgType == 1) {
            itemNum = 2;
        }
        updateView();
    }

    private void itemClick(ChooseBean chooseBean) {
        // In single-choice mode every flag in chooseBeanList is cleared before the clicked option
        // is toggled, so earlier picks are dropped; in multi-choice mode a click only flips that
        // option.
        if (multiple == 0) {
            reSetStatus();
            chooseBean.setSelected(!chooseBean.isSelected());
        } else {
            chooseBean.setSelected(!chooseBean.isSelected());
        }
        // Beans are changed in place, and the full redraw lets every button pick up its new
        // selected state.
        myAdapter.notifyDataSetChanged();
    }

    private class MyAdapter extends BaseRecyclerAdapter<ChooseBean> {
        public MyAdapter(Context mContext) {
            super(mContext);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questionchoose, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, final ChooseBean item, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            final AppCompatButton view = baseViewHolder.getView(R.id.question_choose_btn);
            view.setText(item.getName());
            view.setSelected(item.isSelected());
            // A new listener is set on every bind, capturing the bean now shown by this recycled
            // button.
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(item);
                }
            });
        }

    }

    /**
     * 根据问答数量计算列数
     * @param viewCount 问答数量
     */
    private int getSpanCount(int viewCount) {
        // Horizontal layout puts every option in one row, using one column when there are none
        // because a grid needs at least one. Vertical layout uses a fixed table: 4 options give 2
        // columns, 5 give 3, and 7 or more give 6.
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
    private boolean isVertical = false;

    /**
     * Returns at once when the orientation is unchanged; otherwise it swaps the submit button and
     * rebuilds the grid.
     */
    public void setVertial(boolean vertical) {
        if (isVertical == vertical) {
            return;
        }
        isVertical = vertical;
        updateLayout();
    }
    @SuppressLint("NewApi")
    public void updateLayout() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recyclerRoot.getLayoutParams();
        if (isVertical) {
            chooseSubmitVer.setVisibility(VISIBLE);
            chooseSubmitHor.setVisibility(GONE);
        } else {
            chooseSubmitVer.setVisibility(GONE);
            chooseSubmitHor.setVisibility(VISIBLE);
        }
        gridLayoutManager = new GridLayoutManager(getContext(), getSpanCount(itemNum));
        recyclerView.setLayoutManager(gridLayoutManager);
        refreshView();
    }

    public void refreshView() {
        if (myAdapter != null) {
            myAdapter.notifyDataSetChanged();
        }
    }

    public void cleanData() {
        if (myAdapter != null) {
            myAdapter.clear();
        }
    }

}
