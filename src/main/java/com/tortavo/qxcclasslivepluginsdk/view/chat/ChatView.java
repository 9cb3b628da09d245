/*
 * Chat panel that pairs a ChatShowView message list with an InputEditView supplied from outside.
 * setChatEditView wires the editor: its look switch filters the list to teacher-only or all
 * messages, and its send callback resets the editor and hands the message JSON to
 * OnChatViewListener. Messages are added one at a time or in history batches and removed by id
 * through ChatShowView, and a history batch is followed by a delayed scroll to the bottom on the
 * main looper.
 */
package com.tortavo.qxcclasslivepluginsdk.view.chat;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.base.view.BaseLayout;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.OnSendMsgListener;
import com.tortavo.classcommonlib.chatmodule.bigchatshow.ChatShowView;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.classcommonlib.utils.TokenParse;
import com.tortavo.qxcclasslivepluginsdk.R;

import java.util.List;

/**
 * <p>@ComponentName:    com.tortavo.qxcclasslivepluginsdk.view.chat</p>
 * <p>@Description:      聊天</p>
 */
public class ChatView extends BaseLayout {
    private ChatShowView chatShowView;

    private OnChatViewListener onChatViewListener;
    private boolean isTea;

    public void setOnChatViewListener(OnChatViewListener onChatViewListener) {
        this.onChatViewListener = onChatViewListener;
    }

    public ChatView(Context context) {
        super(context);
    }

    public ChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView() {
        chatShowView = (ChatShowView) findViewById(R.id.chat_show_view);
        // Taps on the list are passed straight to the listener, if one is set.
        chatShowView.setOnChatShowListener(new ChatShowView.OnChatShowListener() {
            @Override
            public void onClick() {
                if (onChatViewListener != null) {
                    onChatViewListener.onClick();
                }
            }
        });
        // onInited fires only if a listener was already set when initView runs; a listener set
        // later never receives it.
        if (onChatViewListener != null) {
            onChatViewListener.onInited();
        }
    }

    private InputEditView chatEditView;
    /**
     * Must be called before regainView, which dereferences chatEditView without a check; setEnable
     * instead skips when no editor is set.
     */
    public void setChatEditView(InputEditView chatEditView) {
        this.chatEditView=chatEditView;
        this.chatEditView.setOnLookSwitchListener(new InputEditView.OnLookSwitchListener(){
            @Override
            public void onLookSwitch(boolean checked) {
                // checked shows only teacher messages, unchecked shows all of them.
                if(checked){
                    chatShowView.lookTeaChat();
                }else{
                    chatShowView.lookAllChat();
                }
            }
        });
        // The emoji set is a one-element array holding Constant.FACE_LIST.
        String[] emList = {Constant.FACE_LIST};
        this.chatEditView.initEmojData(getContext(), emList);
        this.chatEditView.setOnSendMsgListener(new OnSendMsgListener() {
            @Override
            public void sendMessage(String json) {
                // The editor is reset before the JSON is forwarded, so it is reset even when no
                // listener is set.
                ChatView.this.chatEditView.regainView();
                if (onChatViewListener != null) {
                    onChatViewListener.onSendMsg(json);
                }
            }

            // Send errors are not passed on to the listener.
            @Override
            public void sendError(int code) {
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_chat_view;
    }

    @Override
    protected void initData() {
        initEvent();
    }

    private String token;
    private String name;
    public void init(String token, String name, boolean isTea){
        this.isTea=isTea;
        this.token = token;
        this.name = name;

        initChat();
    }

    private void initChat(){

        TokenParse.getUserId(token);
    }

    public void setEnable(boolean isEnable) {
        if(chatEditView!=null){
            chatEditView.setEnable(isEnable);
        }
    }

    public void regainView() {
        chatEditView.regainView();
    }

    private boolean isInitHistory = false;

    /**
     * Bound to the main looper, so the posted scroll runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Adds every bean in order right away, then posts one scroll 200 ms later so it runs after
     * this call has returned and the rows are in the list; an empty list still posts the scroll.
     */
    public void addHistoryChat(final List<ChatShowBean> chatShowBeanList) {
        for (ChatShowBean chatShowBean : chatShowBeanList) {
            chatShowView.addChat(chatShowBean);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                chatShowView.scrollToBottom();
            }
        },200);
    }

    /**
     * Single messages are appended without scrolling, unlike a history batch.
     */
    public void addChat(ChatShowBean chatShowBean) {
        chatShowView.addChat(chatShowBean);
    }

    /**
     * Removal is by message id; what happens when no message matches is left to ChatShowView.
     */
    public void delChat(String id) {
        chatShowView.delChatMsgById(id);
    }

    private void initEvent() {
    }

    public void onDestroy() {
    }

    public interface OnChatViewListener {
        void onSendMsg(String msg);

        void onClick();

        void onInited();
    }
}
