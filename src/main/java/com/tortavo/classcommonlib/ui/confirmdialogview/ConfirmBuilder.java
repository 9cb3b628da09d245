package com.tortavo.classcommonlib.ui.confirmdialogview;

/**
 * The texts of a ConfirmDialog: its title and its left and right buttons.
 */
public class ConfirmBuilder {

    String confirmTitle;
    String leftViewText;
    String rightViewText;

    public ConfirmBuilder setConfirmTitle(String confirmTitle) {
        this.confirmTitle = confirmTitle;
        return this;
    }

    public ConfirmBuilder setLeftViewText(String leftViewText) {
        this.leftViewText = leftViewText;
        return this;
    }

    public ConfirmBuilder setRightViewText(String rightViewText) {
        this.rightViewText = rightViewText;
        return this;
    }
}
