/*
 * Reports headset state to one Listener on every broadcast it receives. onReceive ignores the
 * intent's extras and passes on whether AudioManager says a wired headset is on.
 */
package com.brirodor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

public class HeadsetPlugReceiver  extends BroadcastReceiver {
    private Listener listener;

    public HeadsetPlugReceiver(Listener listener){
        this.listener = listener;
    }

    public interface Listener {
        void onHeadPhonePlugged(boolean isPlugged);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // listener is not null-checked, so the constructor must get a non-null one.
        listener.onHeadPhonePlugged(audio.isWiredHeadsetOn());
    }
}
