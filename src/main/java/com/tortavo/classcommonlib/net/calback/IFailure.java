/*
 * Callback when no HTTP answer arrived, such as a timeout.
 */
package com.tortavo.classcommonlib.net.calback;

public interface IFailure {
    public void onFailure();
}
