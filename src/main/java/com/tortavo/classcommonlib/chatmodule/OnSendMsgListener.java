package com.tortavo.classcommonlib.chatmodule;

public interface OnSendMsgListener {
    /** The message to send, as {"content":{"txt":…}}. */
    void sendMessage(String json);

    /** Nothing was sent; code is InputEditView.ERROR_EMPTY for an empty text. */
    void sendError(int code);
}
