/*
 * Stand-in for the maker's whiteboard SDK (classboardsdk): the board's tool bar. A plain view that
 * keeps what it is set to; its menu actions come from a real tool bar the stand-in doesn't draw.
 */
package com.tortavo.classboardsdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScrollToolsView extends LinearLayout {

    public interface MenuListener {
        void onColorChoose(int penType);

        void onTextColorChoose(int colorCode);

        void onTextBtnClick();

        void onDeleBtnClick();

        void onDragBtnCilck(boolean enable);

        void onColorBtnClick(boolean open);

        void onTextColorBtnClick(boolean open);

        void onPPTClick();

        void onThickness(int index);
    }

    private MenuListener menuListener;
    private boolean stuModel;
    private boolean pptSelected;
    private boolean penSelected;
    private int paintColor;

    public ScrollToolsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showStuModel() {
        stuModel = true;
    }

    public void setPPTSelectedBtn(boolean selected) {
        pptSelected = selected;
    }

    public void setPenBtnSelected(boolean selected) {
        penSelected = selected;
    }

    public void setPaintDefaultColor(int color) {
        paintColor = color;
    }

    public void setMenuListener(MenuListener menuListener) {
        this.menuListener = menuListener;
    }
}
