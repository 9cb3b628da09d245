/*
 * Read-only popup chat log: a vertical RecyclerView whose MyAdapter shows, for each message, a
 * prebuilt SpannableString of name, colon and content with emoji codes rendered and the name
 * tinted in the theme color. Incoming beans are not shown directly; copyChatShowBean makes a
 * styled copy, which needs the emoji map that init builds, so init must come first. Adds and
 * removals are posted to a main-looper handler and run in call order, and scrolling goes through
 * one shared MyRunable that is cancelled and reposted so at most one scroll is pending.
 */
package com.tortavo.qxcclasslivepluginsdk.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseViewHolder;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.BarrageUtils;
import com.tortavo.classcommonlib.barragemodule.utils.ImEmojUtil;
import com.tortavo.classcommonlib.base.adapter.BaseRecyclerAdapter;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.ui.UIUtils;
import com.tortavo.classcommonlib.utils.ChatUtils;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.qxcclasslivepluginsdk.R;

import java.util.HashMap;
import java.util.List;

/**
 * <p>@ComponentName:    com.tortavo.qxcclasslivepluginsdk.view.chat</p>
 * <p>@Description:      弹出聊天记录</p>
 */

public class PopChatView extends BaseLayout {
    private RecyclerView recyclerView;
    private MyAdapter myAdapter;

    public PopChatView(Context context) {
        super(context);
    }

    public PopChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PopChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        recyclerView = (RecyclerView) bindViewId(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        myAdapter = new MyAdapter(getContext());
        recyclerView.setAdapter(myAdapter);
    }

    /**
     * Binds only the prebuilt span from getSs into R.id.content; all formatting happens earlier in
     * copyChatShowBean.
     */
    public class MyAdapter extends BaseRecyclerAdapter<ChatShowBean> {
        public MyAdapter(Context context) {
            super(context);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateDefaultViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_popchat, parent, false);
            return new BaseViewHolder(view);
        }

        @Override
        protected void onBindViewHolder(RecyclerView.ViewHolder holder, ChatShowBean item, int position) {
            BaseViewHolder baseViewHolder = (BaseViewHolder) holder;
            baseViewHolder.setText(R.id.content, item.getSs());
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_popchat_view;
    }

    @Override
    protected void initData() {
        initEvent();
    }

    private String token;
    private String name;
    private boolean isTea;
    /**
     * Has to run before any add, because it fills emojMap, which copyChatShowBean uses for every
     * message.
     */
    public void init(String token, String name, boolean isTea){
        this.isTea=isTea;
        this.token = token;
        this.name = name;

        initChat();
    }

    /**
     * Raw map from BarrageUtils.SaveEmojEng, passed to BarrageUtils.replaceToEmoj for each
     * message; null until init runs.
     */
    private HashMap emojMap;
    private void initChat(){
        emojMap = BarrageUtils.SaveEmojEng(Constant.EmojJSon1);
        TokenParse.getUserId(token);
    }

    private boolean isInitHistory = false;

    /**
     * Main-looper handler that orders every adapter change and scroll this view makes.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One instance reused for all scrolls, so removeCallbacks(myRunable) cancels whichever scroll
     * is pending.
     */
    private MyRunable myRunable = new MyRunable();

    class MyRunable implements Runnable {

        @Override
        public void run() {
            scroolToBottom();
        }
    }

    /**
     * Does nothing on a null or empty list; otherwise smooth-scrolls to the last index, e.g.
     * position 4 with five items.
     */
    private void scroolToBottom() {
        if (myAdapter.getItems() == null || myAdapter.getItems().size() == 0) {
            return;
        }
        recyclerView.smoothScrollToPosition(myAdapter.getItems().size() - 1);
    }

    /**
     * The beans are copied and added inside a posted runnable on the main looper. The bottom check
     * runs right away, before that runnable, so it reflects the position before the batch. The
     * scroll is posted 200 ms later from that runnable, after the adds.
     */
    public void addHistoryChat(final List<ChatShowBean> chatShowBeanList) {
        final boolean isBottom = UIUtils.isSlideToBottom(recyclerView);
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (ChatShowBean chatShowBean : chatShowBeanList) {
                    myAdapter.addItem(copyChatShowBean(chatShowBean));
                    // Cancels any earlier pending scroll once per added item. This leaves only the
                    // one scheduled below.
                    handler.removeCallbacks(myRunable);
                }
                // When the list was not at the bottom, no new scroll is scheduled, and for a
                // non-empty batch any earlier pending one was cancelled by the loop, so the view
                // stays where the user left it.
                if (isBottom) {
                    handler.removeCallbacks(myRunable);
                    handler.postDelayed(myRunable, 200);
                }
            }
        });
    }

    /**
     * The copy is styled at once on the calling thread and only the add is posted. The bottom
     * check sees the list before this add, and the user's own messages (isMe) scroll regardless.
     * The delayed scroll is posted after the add runnable, so it runs after it; three quick
     * qualifying calls leave one scroll, 200 ms after the last.
     */
    public void addChat(ChatShowBean bean){
        final ChatShowBean copy = copyChatShowBean(bean);

        handler.post(new Runnable() {
            @Override
            public void run() {
                myAdapter.addItem(copy);
            }
        });
        if (UIUtils.isSlideToBottom(recyclerView) || bean.isMe()) {
            handler.removeCallbacks(myRunable);
            handler.postDelayed(myRunable, 200);
        }
    }

    public void delChat(final String id){
        // The index comes from the adapter items when the posted removal runs, after the adds and
        // removals posted before it.
        handler.post(new Runnable() {
            @Override
            public void run() {
                int index=getChatBeanById(id);
                if(index<0){
                    return;
                }
                myAdapter.removeItem(index);
            }
        });
    }

    /**
     * Linear search returning the index of the first item whose id equals id, or -1; a null id
     * never matches. Example: ids a, b, c and id b give 1.
     */
    private int getChatBeanById(String id){
        int index=0;
        for( ChatShowBean bean : myAdapter.getItems()){
            if(id!=null&&id.equals(bean.getId())){
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * Builds the display copy: the text is the name, a colon and the content read from the JSON
     * message, emoji codes are replaced via emojMap and rendered by ImEmojUtil, and the span is
     * stored with setSs for the adapter.
     */
    private ChatShowBean copyChatShowBean(ChatShowBean chatShowBean) {
        ChatShowBean copy = chatShowBean.copy();
        String msg = ChatUtils.getChatContent(copy.getJsonMsg());
        copy.setMessage(copy.getName()+":"+msg);

        // 解析文字中的表情
        String message = BarrageUtils.replaceToEmoj(emojMap, copy.getMessage());
        SpannableString spannableString = ImEmojUtil.getEmojString(getContext(), message, 50);
        ForegroundColorSpan foregroundColorSpan=new ForegroundColorSpan(getResources().getColor(R.color.theme_color));
        // The span ends at the name's length because the message starts with the name; with name
        // Ann, characters 0 to 3 are tinted and the colon and content keep the default color.
        spannableString.setSpan(foregroundColorSpan,0,copy.getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        copy.setSs(spannableString);

        return copy;
    }

    private void initEvent() {
    }

}
