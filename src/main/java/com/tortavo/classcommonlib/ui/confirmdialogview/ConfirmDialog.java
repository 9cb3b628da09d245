/*
 * A dialog with a title and two buttons whose texts come from a ConfirmBuilder. The button
 * handlers read the listener when clicked, so it can be set after construction.
 */
package com.tortavo.classcommonlib.ui.confirmdialogview;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tortavo.classcommonlib.R;

/**
 * A question with two buttons; the listener hears which one was pressed.
 */
public class ConfirmDialog extends Dialog {

    private OnConfirmSelectListener onConfirmSelectListener;

    public ConfirmDialog(Context context, ConfirmBuilder builder) {
        super(context);
        // The layout must be set before the findViewById lookups that follow, or they return null.
        setContentView(R.layout.dialog_confirm);
        ((TextView) findViewById(R.id.confirm_title)).setText(builder.confirmTitle);
        TextView left = findViewById(R.id.confirm_left);
        TextView right = findViewById(R.id.confirm_right);
        left.setText(builder.leftViewText);
        right.setText(builder.rightViewText);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The buttons never dismiss the dialog themselves; the listener decides whether to
                // close it.
                if (onConfirmSelectListener != null) {
                    onConfirmSelectListener.onLeftClick();
                }
            }
        });
        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onConfirmSelectListener != null) {
                    onConfirmSelectListener.onRightClick();
                }
            }
        });
    }

    public void setOnConfirmSelectListener(OnConfirmSelectListener onConfirmSelectListener) {
        this.onConfirmSelectListener = onConfirmSelectListener;
    }

    public interface OnConfirmSelectListener {
        public void onLeftClick();

        public void onRightClick();
    }
}
