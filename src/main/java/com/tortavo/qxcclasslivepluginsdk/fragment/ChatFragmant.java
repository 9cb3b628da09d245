/*
 * Hosts the chat tab and holds back updates to the chat list, input and tip until onViewCreated
 * has found the views. create stores the name, token and teacher flag as arguments, and
 * onViewCreated passes them to ChatView.init. View events and tip clicks go out through
 * OnChatFragmentListener. Updates are wrapped in a Runnable by run: before chatView is set they
 * are queued in pending, and onViewCreated replays the queue in order and then reports
 * onChatInited. Chat input is enabled only when both the user's own right and the room-wide switch
 * allow it.
 */
package com.tortavo.qxcclasslivepluginsdk.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.chatmodule.InputEditView;
import com.tortavo.classcommonlib.chatmodule.chatshow.ChatShowBean;
import com.tortavo.qxcclasslivepluginsdk.R;
import com.tortavo.qxcclasslivepluginsdk.view.chat.ChatView;

import java.util.ArrayList;
import java.util.List;

/**
 * The chat tab: the chat list (ChatView), the tab input given by setChatEdit, and the teacher's
 * top tip (portrait). Calls made before the view exists are kept and run once it does.
 */
public class ChatFragmant extends Fragment {

    public interface OnChatFragmentListener {
        public void tipUrlClick(String url);

        public void topViewClose();

        public void onChatFragmentClick();

        public void onSendMsg(String chat);

        public void onChatInited();
    }

    private ChatView chatView;
    private View tipLayout;
    private TextView tipContent;
    private String tipUrl;
    private String tipText;
    private boolean tipShown;
    private boolean isChatEnable = true;
    private boolean isChatOpen = true;
    /**
     * Work queued by run before the view exists; onViewCreated drains it in arrival order and then
     * clears it.
     */
    private final List<Runnable> pending = new ArrayList<>();
    private OnChatFragmentListener onChatFragmentListener;

    /**
     * Arguments are kept by the framework when it recreates the fragment; onViewCreated reads
     * these three keys back, so the key names must match.
     */
    public static ChatFragmant create(String name, String token, boolean isTea) {
        ChatFragmant fragmant = new ChatFragmant();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("token", token);
        args.putBoolean("isTea", isTea);
        fragmant.setArguments(args);
        return fragmant;
    }

    public void setOnChatFragmentListener(OnChatFragmentListener onChatFragmentListener) {
        this.onChatFragmentListener = onChatFragmentListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        chatView = (ChatView) view.findViewById(R.id.chat_view);
        // Needs the arguments set by create; a fragment built with the bare constructor has none.
        chatView.init(getArguments().getString("token"), getArguments().getString("name"), getArguments().getBoolean("isTea"));
        chatView.setOnChatViewListener(new ChatView.OnChatViewListener() {
            @Override
            public void onSendMsg(String msg) {
                if (onChatFragmentListener != null) {
                    onChatFragmentListener.onSendMsg(msg);
                }
            }

            @Override
            public void onClick() {
                if (onChatFragmentListener != null) {
                    onChatFragmentListener.onChatFragmentClick();
                }
            }

            @Override
            public void onInited() {
            }
        });
        tipLayout = view.findViewById(R.id.chat_tip_layout);
        tipContent = (TextView) view.findViewById(R.id.chat_tip_content);
        tipContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing or empty url makes the tip text do nothing when tapped.
                if (tipUrl != null && !tipUrl.isEmpty() && onChatFragmentListener != null) {
                    onChatFragmentListener.tipUrlClick(tipUrl);
                }
            }
        });
        view.findViewById(R.id.chat_tip_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hiding first sets tipShown to false, so isTopTipShow already reads false when
                // topViewClose runs.
                hidenTipView();
                if (onChatFragmentListener != null) {
                    onChatFragmentListener.topViewClose();
                }
            }
        });
        // Replays the queued calls in the order they were made, so the last enable state or tip
        // shown before the view existed is the one that ends up visible.
        for (Runnable r : pending) {
            r.run();
        }
        pending.clear();
        // Reported after the queue has run, so the listener sees a view with every earlier update
        // already applied.
        if (onChatFragmentListener != null) {
            onChatFragmentListener.onChatInited();
        }
    }

    /**
     * chatView marks readiness. It is assigned before the queue is drained, so a call made from
     * inside a queued runnable runs at once instead of being added to the list that is being
     * iterated.
     */
    private void run(Runnable r) {
        if (chatView != null) {
            r.run();
        } else {
            pending.add(r);
        }
    }

    /**
     * Applies the current enable state together with the edit view, so an input set after a mute
     * starts out disabled.
     */
    public void setChatEdit(final InputEditView inputEditView) {
        run(new Runnable() {
            @Override
            public void run() {
                chatView.setChatEditView(inputEditView);
                chatView.setEnable(isChatEnable && isChatOpen);
            }
        });
    }

    public void addHistoryChat(final List<ChatShowBean> chatShowBeanList) {
        run(new Runnable() {
            @Override
            public void run() {
                chatView.addHistoryChat(chatShowBeanList);
            }
        });
    }

    public void addChat(final ChatShowBean chatShowBean) {
        run(new Runnable() {
            @Override
            public void run() {
                chatView.addChat(chatShowBean);
            }
        });
    }

    public void delChat(final String id) {
        run(new Runnable() {
            @Override
            public void run() {
                chatView.delChat(id);
            }
        });
    }

    /** This user's own chat right (false when the teacher mutes this user). */
    public void setChatEnable(boolean enable) {
        isChatEnable = enable;
        updateEnable();
    }

    /** The room-wide chat switch (false when the teacher mutes everyone). */
    public void setChatOpen(boolean open) {
        isChatOpen = open;
        updateEnable();
    }

    /**
     * The runnable reads both flags when it runs, not when it is queued, so several changes made
     * before the view exists end in the latest state. Example: setChatOpen(false) then
     * setChatEnable(true) gives setEnable(true && false), which is false.
     */
    private void updateEnable() {
        run(new Runnable() {
            @Override
            public void run() {
                chatView.setEnable(isChatEnable && isChatOpen);
            }
        });
    }

    public void regainView() {
        run(new Runnable() {
            @Override
            public void run() {
                chatView.regainView();
            }
        });
    }

    /** A teacher's top tip: {"content":…, "url":…}. */
    public void showTipMsg(long messageId, String jsonMsg) {
        // A missing content or url key yields null, and a null tipText makes showTipView return
        // without showing anything.
        JSONObject object = JSON.parseObject(jsonMsg);
        tipText = object.getString("content");
        tipUrl = object.getString("url");
        showTipView();
    }

    /** Shows the last tip (again), if there is one. */
    public void showTipView() {
        if (tipText == null) {
            return;
        }
        // tipShown is set here rather than in the runnable, so isTopTipShow is true even before
        // the view exists. The runnable reads the flag only when it runs, so a hidenTipView in
        // between keeps the layout gone.
        tipShown = true;
        run(new Runnable() {
            @Override
            public void run() {
                tipContent.setText(tipText);
                tipLayout.setVisibility(tipShown ? View.VISIBLE : View.GONE);
            }
        });
    }

    public void hidenTipView() {
        tipShown = false;
        // Before the view exists there is no layout to hide; clearing tipShown is enough, because
        // a queued showTipView reads it.
        if (tipLayout != null) {
            tipLayout.setVisibility(View.GONE);
        }
    }

    public boolean isTopTipShow() {
        return tipShown;
    }

    public void destory() {
        // Does nothing before the view exists.
        if (chatView != null) {
            chatView.onDestroy();
        }
    }
}
