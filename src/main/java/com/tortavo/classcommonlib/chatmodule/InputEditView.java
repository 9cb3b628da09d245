package com.tortavo.classcommonlib.chatmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.tortavo.classcommonlib.R;
import com.tortavo.classcommonlib.barragemodule.Constant;
import com.tortavo.classcommonlib.barragemodule.utils.BarrageUtils;

/**
 * The chat input: text, the face panel, send, and the "只看老师" switch. Send builds
 * {"content":{"txt":…}}. Disabled (muted), the box is locked and shows the muted text.
 */
public class InputEditView extends ChatEditView {
    public static final int ERROR_EMPTY = 1;

    public interface OnLookSwitchListener {
        public void onLookSwitch(boolean checked);
    }

    /** When set, the view hides itself once the text box loses focus (the keyboard went away). */
    public boolean isHidenByKeyHiden = false;

    private final LinearLayout facePanel;
    private final ImageView faceBtn;
    private final Button sendBtn;
    private OnSendMsgListener onSendMsgListener;

    public InputEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        facePanel = (LinearLayout) findViewById(R.id.face_panel);
        faceBtn = (ImageView) findViewById(R.id.face_btn);
        sendBtn = (Button) findViewById(R.id.send_btn);
        faceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                facePanel.setVisibility(facePanel.getVisibility() == VISIBLE ? GONE : VISIBLE);
            }
        });
        sendBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void setOnSendMsgListener(OnSendMsgListener onSendMsgListener) {
        this.onSendMsgListener = onSendMsgListener;
    }

    /** Shows the switch (hidden until a listener is set); checked = only the teachers' messages. */
    public void setOnLookSwitchListener(final OnLookSwitchListener listener) {
        CheckBox lookSwitch = (CheckBox) findViewById(R.id.look_tea_switch);
        lookSwitch.setVisibility(VISIBLE);
        lookSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onLookSwitch(isChecked);
            }
        });
    }

    /** Each page is one face list (codes separated by commas); a face tapped goes into the text. */
    public void initEmojData(Context context, String[] pages) {
        facePanel.removeAllViews();
        int size = (int) (32 * context.getResources().getDisplayMetrics().density);
        for (String page : pages) {
            for (final String code : page.split(",")) {
                ImageView face = new ImageView(context);
                face.setImageResource(faceDrawable(context, code));
                face.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        editText.getText().insert(editText.getSelectionStart(), code);
                    }
                });
                facePanel.addView(face, new LayoutParams(size, size));
            }
        }
    }

    private static int faceDrawable(Context context, String code) {
        String name = (String) BarrageUtils.SaveEmojEng(Constant.EmojJSon1).get(code);
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    private void send() {
        String txt = editText.getText().toString();
        if (txt.trim().isEmpty()) {
            if (onSendMsgListener != null) {
                onSendMsgListener.sendError(ERROR_EMPTY);
            }
            return;
        }
        JSONObject content = new JSONObject();
        content.put("txt", txt);
        JSONObject msg = new JSONObject();
        msg.put("content", content);
        editText.setText("");
        if (onSendMsgListener != null) {
            onSendMsgListener.sendMessage(msg.toJSONString());
        }
    }

    /** Muted (false): the text box and send are locked and the box shows "您已被禁言". */
    public void setEnable(boolean enable) {
        editText.setEnabled(enable);
        sendBtn.setEnabled(enable);
        faceBtn.setEnabled(enable);
        if (!enable) {
            editText.setText("");
            facePanel.setVisibility(GONE);
        }
        editText.setHint(enable ? "说点什么..." : "您已被禁言");
    }

    /** Back to rest: keyboard and face panel closed. */
    public void regainView() {
        facePanel.setVisibility(GONE);
        hideKeyboard();
    }

    @Override
    protected void onFouceChanged(boolean hasFocus) {
        if (!hasFocus && isHidenByKeyHiden) {
            setVisibility(GONE);
        }
    }
}
