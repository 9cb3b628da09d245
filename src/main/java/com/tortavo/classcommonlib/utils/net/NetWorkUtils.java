/*
 * A broadcast receiver that registers itself in its constructor for connectivity changes and logs
 * whether a network is connected each time one arrives.
 */
package com.tortavo.classcommonlib.utils.net;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tortavo.classcommonlib.log.KLog;

/**
 * Listens for connectivity changes for the whole process and logs them.
 */
public class NetWorkUtils extends BroadcastReceiver {

    public NetWorkUtils(Context context) {
        // Each new instance registers one more receiver on the given context.
        context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager or no active network both log connected=false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        KLog.d("network connected=" + (info != null && info.isConnected()));
    }
}
