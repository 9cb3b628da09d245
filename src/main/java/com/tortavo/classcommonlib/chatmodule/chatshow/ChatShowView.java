/*
 * Chat panel with a single adapter list and no filtering or deletion. addChat posts to the main
 * looper, renders the message text, and adds a left or right row. It trims the oldest 1000 rows
 * once the list passes 5000, and smooth-scrolls 500 ms later when already at the bottom or when
 * the message is the user's own. addSysChat adds a system-notice row directly rather than posting,
 * so callers are expected to be on the main thread.
 */
package com.tortavo.classcommonlib.chatmodule.chatshow;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.BarrageUtils;
import com.tortavo.classcommonlib.barragemodule.utils.ImEmojUtil;
import com.tortavo.classcommonlib.recycler.MultipleItemEntity;
import com.tortavo.classcommonlib.ui.UIUtils;
import com.tortavo.classcommonlib.view.base.BaseRelativeLayout;

import java.util.HashMap;
import java.util.List;

public class ChatShowView extends BaseRelativeLayout{
    private HashMap emojMap;
    private RecyclerView chatRecyclerView;
    private ChatShowAdapter chatShowAdapter;

    private RelativeLayout mainlayout;

    /**
     * Posting to the main looper keeps adapter changes from addChat on the UI thread whatever
     * thread calls it.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Kept as a field so each add can cancel a pending scroll and restart the 500 ms delay.
     */
    private MyRunable myRunable = new MyRunable();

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
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        chatRecyclerView.setLayoutManager(linearLayoutManager);

        // Starts with no data, hence the null checks on getData.
        chatShowAdapter = new ChatShowAdapter(null);
        chatRecyclerView.setAdapter(chatShowAdapter);

        mainlayout = (RelativeLayout)findViewById(R.id.chat_main_layout);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_chatsend;
    }

    @Override
    protected void initData() {
        emojMap = BarrageUtils.SaveEmojEng(Constant.EmojJSon1);

    }


    public void addChat(final ChatShowBean chatShowBean) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // For a fresh bean this sets message, so the block below renders it a second time.
                if(chatShowBean.getSs()==null){
                    String message = getChatContent(chatShowBean.getJsonMsg());
                    chatShowBean.setMessage(message);

                    String newStr = BarrageUtils.replaceToEmoj(emojMap, chatShowBean.getMessage());
                    //生成SpannableString格式的字符串
                    SpannableString ss = ImEmojUtil.getEmojString(getContext(), newStr, 50);
                    chatShowBean.setSs(ss);
                }



                // Rebuilds the SpannableString from the stored message on every add; a bean with a
                // preset ss and no message keeps its ss.
                if(chatShowBean.getMessage()!=null){
                    String newStr = BarrageUtils.replaceToEmoj(emojMap, chatShowBean.getMessage());
                    //生成SpannableString格式的字符串
                    SpannableString ss1 = ImEmojUtil.getEmojString(getContext(), newStr, 50);
                    chatShowBean.setSs(ss1);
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


                chatShowAdapter.addData(itemEntity);

                // Example: at 5001 rows the first 1000 are removed, leaving 4001. With no backing
                // list here, those rows are gone for good.
                if(chatShowAdapter.getData()!=null && chatShowAdapter.getData().size()>5000){
                    List<MultipleItemEntity> removeList = chatShowAdapter.getData().subList(0,1000);
                    chatShowAdapter.getData().removeAll(removeList);
                    chatShowAdapter.notifyItemRangeRemoved(0,1000);
                }


                // There is no unread badge here. Someone else's message that arrives while the
                // user is scrolled up simply does not scroll.
                if (UIUtils.isSlideToBottom(chatRecyclerView)||chatShowBean.isMe()) {
                    mainHandler.removeCallbacks(myRunable);
                    mainHandler.postDelayed(myRunable, 500);
                }
            }
        });
    }

    /**
     * Jumps without animation. The delayed scroll after an add uses MyRunable's smooth scroll
     * instead.
     */
    public void scrollToBottom() {
        if (chatShowAdapter.getData() == null
                || chatShowAdapter.getData().size() == 0) {
            return;
        }

        chatRecyclerView.scrollToPosition(chatShowAdapter.getData().size()-1);
    }


    /**
     * Expects content.txt. Null or malformed input, or a missing content object, gives "", while a
     * missing txt gives null.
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
            // Animated scroll to the newest row. It is posted only after a row was added, so the
            // list is not empty when it is scheduled.
            chatRecyclerView.smoothScrollToPosition(chatShowAdapter.getData().size()-1);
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
     * Adds a system notice. The adapter labels userType 1 as teacher and any other value as
     * assistant.
     */
    public void addSysChat(String name,int userType,String msg) {
        ChatSysBean chatSysBean = new ChatSysBean(name,userType,msg);

        final MultipleItemEntity itemEntity = MultipleItemEntity.builder()
                .setItemType(ChatShowAdapter.TYPE_SYSTEM)
                .setField("item",chatSysBean)
                .build();


        chatShowAdapter.addData(itemEntity);

        // Same cap as addChat: passing 5000 rows drops the oldest 1000.
        if(chatShowAdapter.getData()!=null && chatShowAdapter.getData().size()>5000){
            List<MultipleItemEntity> removeList = chatShowAdapter.getData().subList(0,1000);
            chatShowAdapter.getData().removeAll(removeList);
            chatShowAdapter.notifyItemRangeRemoved(0,1000);
        }



        // System notices scroll only when the view is already at the bottom, since they are never
        // the user's own.
        if (UIUtils.isSlideToBottom(chatRecyclerView)) {
            mainHandler.removeCallbacks(myRunable);
            mainHandler.postDelayed(myRunable, 500);
        }
    }
}
