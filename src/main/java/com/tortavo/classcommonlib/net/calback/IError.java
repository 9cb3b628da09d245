/*
 * Callback for a non-2xx answer, with its status and body.
 */
package com.tortavo.classcommonlib.net.calback;

public interface IError {
    public void onError(int code, String msg);
}
