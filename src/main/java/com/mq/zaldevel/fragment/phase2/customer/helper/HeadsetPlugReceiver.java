/*
 * Reports the wired-headset state to a listener whenever a broadcast arrives, reading that state
 * from AudioManager rather than from the intent.
 */
package com.mq.zaldevel.fragment.phase2.customer.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver extends BroadcastReceiver {
    private WiredHeadsetListener mListener;

    public HeadsetPlugReceiver() {
    }

    public HeadsetPlugReceiver(WiredHeadsetListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Because the state is queried afresh, any broadcast this receiver is registered for
        // triggers a current check.
        boolean wiredHeadsetOn = audioManager.isWiredHeadsetOn();
        mListener.onHeadsetPlugChanged(wiredHeadsetOn);
    }

    public interface WiredHeadsetListener {

        void onHeadsetPlugChanged(boolean plugged);
    }
}
