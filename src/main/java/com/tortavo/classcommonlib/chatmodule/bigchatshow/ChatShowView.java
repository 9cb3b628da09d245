/*
 * Chat panel that keeps two backing lists: every message, and the subset sent by the user or
 * carrying a nonzero role type. It mirrors one of them into the adapter according to
 * isOnlyLookTea. addChat and delChatMsgById post their work to the main looper, so both lists and
 * the adapter change on one thread. A new message is rendered once into an emoji SpannableString
 * and added to the lists. It then either triggers a delayed scroll to the bottom or raises the
 * unread badge. lookAllChat and lookTeaChat refill the adapter from the matching list and then
 * scroll.
 */
package com.tortavo.classcommonlib.chatmodule.bigchatshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.BarrageUtils;
import com.tortavo.classcommonlib.barragemodule.utils.ImEmojUtil;
import com.tortavo.classcommonlib.chatmodule.ChatNewMsgView;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.ui.UIUtils;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChatShowView extends BaseRelativeLayout{
    /**
     * Emoji lookup table built in initData and passed to replaceToEmoj for every new message.
     */
    private HashMap emojMap;
    private RecyclerView chatRecyclerView;
    private ChatNewMsgView chatNewMsgView;
    private ChatShowAdapter chatShowAdapter;

    /**
     * Every message added. The 5000-row adapter cap never trims it, so lookAllChat brings back
     * rows the cap dropped.
     */
    private List<MultipleItemEntity> allChatList = new ArrayList<>();
    /**
     * Messages that are the user's own or have a type other than 0. They are the same entity
     * objects as in allChatList.
     */
    private List<MultipleItemEntity> teaChatList = new ArrayList<>();

    private RelativeLayout mainlayout;

    /**
     * Picks which list addChat mirrors into the adapter and which list delChatMsgById measures
     * positions against.
     */
    private boolean isOnlyLookTea = false;

    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * The runnables are fields so removeCallbacks can cancel a pending scroll before posting a new
     * one. There are two so that an add and a filter switch do not cancel each other's scroll.
     */
    private MyRunable myRunable = new MyRunable();
    private MyRunable2 myRunable2 = new MyRunable2();

    private OnChatShowListener onChatShowListener;
    public interface OnChatShowListener{
        void onClick();
    }

    public void setOnChatShowListener(OnChatShowListener onChatShowListener) {
        this.onChatShowListener = onChatShowListener;
    }

    public ChatShowView(Context context) {
        super(context);
    }


    public ChatShowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void initView() {
        chatRecyclerView = (RecyclerView)findViewById(R.id.chat_recyclerview);
        chatNewMsgView = findViewById(R.id.chatNewMsgView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        chatRecyclerView.setLayoutManager(linearLayoutManager);


        // The adapter starts with no data, which is why scrollToBottom and addChat check getData
        // for null.
        chatShowAdapter = new ChatShowAdapter(null);
        chatRecyclerView.setAdapter(chatShowAdapter);

        mainlayout = (RelativeLayout)findViewById(R.id.chat_main_layout);


        // Tapping the new-message badge jumps to the newest row, and scrollToBottom also clears
        // the count.
        chatNewMsgView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollToBottom();
            }
        });

        // The listener fires on each finger lift. Returning false leaves the touch to the
        // RecyclerView, so scrolling still works.
        chatRecyclerView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_UP){
                    if(onChatShowListener!=null){
                        onChatShowListener.onClick();
                    }
                }
                return false;
            }
        });
        chatRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Reaching the bottom by any scroll clears the unread count.
                if (UIUtils.isSlideToBottom(chatRecyclerView)) {
                    chatNewMsgView.cleanCount();
                }
            }
        });

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatsend;
    }

    @Override
    protected void initData() {
        emojMap = BarrageUtils.SaveEmojEng(Constant.EmojJSon1);

    }


    /**
     * Adds one message on the main looper: render the text if needed, file it into the lists,
     * mirror it into the adapter, enforce the cap, then scroll or count it as unread.
     */
    public void addChat(final ChatShowBean chatShowBean) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Rendering happens only while ss is unset. A bean passed in again keeps its text,
                // while a copy() is rendered afresh. On bad JSON getChatContent gives "", so the
                // row shows empty text.
                if(chatShowBean.getSs()==null){
                    String message = getChatContent(chatShowBean.getJsonMsg());
                    chatShowBean.setMessage(message);
                    //将Emoj的字符串替换成转移字符
                    String newStr = BarrageUtils.replaceToEmoj(emojMap, chatShowBean.getMessage());
                    //生成SpannableString格式的字符串
                    SpannableString ss = ImEmojUtil.getEmojString(getContext(), newStr, 50);
                    chatShowBean.setSs(ss);
                }


                // Own messages use the right layout and all others the left.
                int typeLayout = ChatShowAdapter.TYPE_LEFT;
                if(chatShowBean.isMe()){
                    typeLayout = ChatShowAdapter.TYPE_RIGHT;
                }

                final MultipleItemEntity itemEntity = MultipleItemEntity.builder()
                        .setItemType(typeLayout)
                        .setField("item",chatShowBean)
                        .build();


                allChatList.add(itemEntity);
                // Example: a type-0 message from someone else goes only to allChatList, while a
                // type-2 message goes to both lists.
                if(chatShowBean.isMe() || chatShowBean.getType()!=0){
                    teaChatList.add(itemEntity);
                }
                // Same test as the teacher-list filter, so the adapter always matches the list in
                // view.
                if(isOnlyLookTea){
                    if(chatShowBean.isMe() || chatShowBean.getType()!=0){
                        chatShowAdapter.addData(itemEntity);
                    }
                }else{
                    chatShowAdapter.addData(itemEntity);
                }


                // When the adapter passes 5000 rows, for example at 5001, the oldest 1000 are
                // removed, leaving 4001. The backing lists keep them, and delChatMsgById subtracts
                // this gap.
                if(chatShowAdapter.getData()!=null && chatShowAdapter.getData().size()>5000){
                    List<MultipleItemEntity> removeList = chatShowAdapter.getData().subList(0,1000);
                    chatShowAdapter.getData().removeAll(removeList);
                    chatShowAdapter.notifyItemRangeRemoved(0,1000);
                }
                // A bean built with isScrollToBottom false causes neither a scroll nor a badge
                // update.
                if(chatShowBean.isScrollToBottom()) {
                    // If the user has scrolled up, another person's message only raises the badge.
                    // Own messages and messages arriving at the bottom scroll instead.
                    if (!UIUtils.isSlideToBottom(chatRecyclerView) && !chatShowBean.isMe()) {
                        //添加未读消息计数
                        chatNewMsgView.addCount();
                    } else {
                        // Debounced: each add within 500 ms resets the timer, so a burst leads to
                        // one scroll.
                        mainHandler.removeCallbacks(myRunable);
                        mainHandler.postDelayed(myRunable, 500);
                    }
                }
            }
        });
    }

    /**
     * Clears the badge even when there is nothing to scroll to, then jumps without animation to
     * the last adapter row.
     */
    public void scrollToBottom() {
        chatNewMsgView.cleanCount();
        if (chatShowAdapter.getData() == null
                || chatShowAdapter.getData().size() == 0) {
            return;
        }

        chatRecyclerView.scrollToPosition(chatShowAdapter.getData().size()-1);
    }


    /**
     * Expects an object with content.txt. Null or malformed input, or a missing content object,
     * ends in the catch and gives "". A content object without txt gives null.
     */
    public static String getChatContent(String msgJson) {
        try {
            JSONObject jsonObject = JSON.parseObject(msgJson);
            JSONObject contentJson = jsonObject.getJSONObject("content");
            String txt = contentJson.getString("txt");
            return txt;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    class MyRunable implements Runnable {
        @Override
        public void run() {
            scrollToBottom();
        }
    }
    /**
     * 设置背景图
     */
    public void setBackgroundResId(int resId) {
        mainlayout.setBackgroundResource(resId);
    }

    /**
     * 设置背景色
     */
    public void setBackGroundColor(int color) {
        mainlayout.setBackgroundColor(color);
    }

    /**
     * Refills the adapter with the whole of allChatList, including rows the cap had dropped. The
     * scroll runs 200 ms later, and a repeated switch cancels the pending one.
     */
    public void lookAllChat() {
        isOnlyLookTea = false;
        chatShowAdapter.getData().clear();
        chatShowAdapter.addData(allChatList);

        mainHandler.removeCallbacks(myRunable2);
        mainHandler.postDelayed(myRunable2,200);
    }

    class MyRunable2 implements Runnable {
        @Override
        public void run() {
            scrollToBottom();
        }
    }

    /**
     * As lookAllChat, but shows only teaChatList and makes addChat filter new rows.
     */
    public void lookTeaChat() {
        isOnlyLookTea = true;
        chatShowAdapter.getData().clear();
        chatShowAdapter.addData(teaChatList);

        mainHandler.removeCallbacks(myRunable2);
        mainHandler.postDelayed(myRunable2,200);
    }



    /**
     * Posted to the main looper like addChat, so the backing lists change on one thread only. The
     * adapter holds the newest rows of the list in view (the 5000-row cap drops the oldest), so a
     * row's adapter position is its index in that list less the rows dropped.
     */
    public void delChatMsgById(final String chatId){

        // The search and both removals run together on the main looper, so no add can slip in
        // between them.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Computed before either removal. Example: 5200 in the shown list and 4200 in the
                // adapter give dropped = 1000, so a message at list index 1500 sits at adapter
                // position 500.
                int dropped = (isOnlyLookTea ? teaChatList : allChatList).size() - chatShowAdapter.getData().size();
                // Both lists lose the message even though only one is shown, so a later filter
                // switch does not bring it back.
                final int allIndex = delEntityById(chatId, allChatList) - dropped;
                final int teaIndex = delEntityById(chatId,teaChatList) - dropped;
                if(isOnlyLookTea){
                    // Below zero means either not found (-1 minus dropped) or among the rows the
                    // cap already removed, so the adapter is left alone.
                    if(teaIndex>=0){
                        chatShowAdapter.remove(teaIndex);
                    }
                }else{
                    if(allIndex>=0){
                        chatShowAdapter.remove(allIndex);
                    }
                }
            }
        });

    }

    /**
     * Linear search for the first entity whose bean id equals chatId. It removes that entity and
     * returns its former index, or -1. Removing inside the loop is followed at once by the return,
     * so iteration never continues. TextUtils.equals treats two nulls as equal, so a null chatId
     * matches the first bean without an id.
     */
    private int delEntityById(String chatId,List<MultipleItemEntity> chatList) {
        if(chatList==null){
            return  -1;
        }
        int index = 0;
        for(MultipleItemEntity entity:chatList){
            ChatShowBean itemBean = (ChatShowBean)entity.getField("item");
            if(itemBean!=null){
                if(TextUtils.equals(itemBean.getId(),chatId)){
                    chatList.remove(entity);
                    return index;
                }
            }
            index++;
        }
        return -1;
    }
}
