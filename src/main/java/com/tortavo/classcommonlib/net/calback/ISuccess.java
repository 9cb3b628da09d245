/*
 * Callback for a 2xx answer, with the body text.
 */
package com.tortavo.classcommonlib.net.calback;

public interface ISuccess {
    public void onSuccess(String response);
}
