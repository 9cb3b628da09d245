/*
 * Stand-in for the maker's chat SDK (com.tortavo.classchatsdk, not served by any registry):
 * the listener for messages relayed from one user to another through the chat server.
 */
package com.tortavo.classchatsdk;

public interface OnTransMessageListener {
    public void onTransMessageRq(final String srcUserId, final String dstUserId, int type, final String msg);

    public void onTransMessageRs(String srcUserId, String dstUserId, int type, String msg);
}
