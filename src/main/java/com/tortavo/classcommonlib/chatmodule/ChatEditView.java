/*
 * Inflates the input layout into itself and forwards focus changes of the edit box, first to the
 * onFouceChanged hook that subclasses override, then to the optional listener. showKeyboard and
 * hideKeyboard pair focus with the soft keyboard so that the two stay in step.
 */
package com.tortavo.classcommonlib.chatmodule;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tortavo.classcommonlib.R;

/**
 * The chat text line: the edit box, its focus callback and the soft keyboard.
 */
public class ChatEditView extends LinearLayout {
    public interface OnChatEditFouce {
        public void onFouce(boolean isFouce);
    }

    /**
     * Protected so that subclasses can read, insert into and clear the text.
     */
    protected EditText editText;
    private OnChatEditFouce onChatEditFouce;

    public ChatEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.view_inputedit, this);
        editText = (EditText) findViewById(R.id.chat_edit);
        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The hook runs before the listener, so a subclass reacting here acts before
                // outside code hears of the change.
                onFouceChanged(hasFocus);
                if (onChatEditFouce != null) {
                    onChatEditFouce.onFouce(hasFocus);
                }
            }
        });
    }

    public void setOnChatEditFouce(OnChatEditFouce onChatEditFouce) {
        this.onChatEditFouce = onChatEditFouce;
    }

    protected void onFouceChanged(boolean hasFocus) {
    }

    public void showKeyboard() {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The window token is taken before clearFocus; clearing focus afterwards also fires the
        // focus callback with false.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }
}
