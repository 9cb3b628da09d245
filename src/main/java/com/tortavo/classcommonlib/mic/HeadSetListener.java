/*
 * Tracks whether a wired headset is plugged in: the flag is read once at registration and then
 * updated from each plug broadcast.
 */
package com.tortavo.classcommonlib.mic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Follows the wired headset: registered for ACTION_HEADSET_PLUG, it keeps whether one is plugged in.
 */
public class HeadSetListener {

    private boolean wiredHeadsetOn;
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "state" extra is 1 when plugged. A missing extra defaults to 0 and counts as
            // unplugged.
            wiredHeadsetOn = intent.getIntExtra("state", 0) == 1;
        }
    };

    public void registerHeadsetPlugReceiver(Context context, IntentFilter extra) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Seeds the flag from AudioManager, so it is right before any broadcast arrives.
        wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        // A caller-given filter replaces the default one, so it must include the headset plug
        // action or the flag never updates.
        context.registerReceiver(receiver, extra != null ? extra : new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public boolean isWiredHeadsetOn() {
        return wiredHeadsetOn;
    }

    /**
     * Must pair with a prior register on the same context; Android throws IllegalArgumentException
     * for an unregistered receiver.
     */
    public void unRegister(Context context) {
        context.unregisterReceiver(receiver);
    }
}
