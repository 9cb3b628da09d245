package com.tortavo.classcommonlib.app;

/**
 * Tells the app that the session is gone (the server answered HTTP 401), so that it can sign in again.
 */
public class SignHandler {

    private static OnSignHandlerListener onSignHandlerListener;

    public static void setOnSignHandlerListener(OnSignHandlerListener listener) {
        onSignHandlerListener = listener;
    }

    public static void signOut() {
        if (onSignHandlerListener != null) {
            onSignHandlerListener.onSignOut();
        }
    }

    public interface OnSignHandlerListener {
        public void onSignOut();
    }
}
