/*
 * Voice-call screen built on the shared call fragment base. onAttach marks the call as audio-only,
 * and the inflated layout wires the end, mute and speaker buttons to the inherited end-call action
 * and to CallManager. A headset receiver is live from onResume to onPause. The inherited
 * isSpeakerOn flag is changed both by the speaker button and by headset plug events, and both
 * paths go through doSpeaker, so the icon and the audio route stay in step.
 */
package com.brirodor.frgmnt;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sipclient.phone.CallManager;
import com.brirodor.HeadsetPlugReceiver;
import com.brirodor.R;

/**
 * Fragment Call voice
 */
public class FrgmtDial extends FrgmtBaseCall {

    private ImageView imageMute;
    private ImageView imageSpeaker;
    private boolean isMute = false;
    /**
     * Registered in onResume and unregistered in onPause, so headset events reach the speaker
     * logic only while the fragment is resumed.
     */
    HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.Listener() {
        @Override
        public void onHeadPhonePlugged(boolean isPlug) {
            // Skip the first headset event received after onResume
            if (isOnResume) {
                isOnResume = false;
                return;
            }

            // doSpeaker flips the flag it reads, so a plug (isPlug true) ends with the speaker off
            // and an unplug ends with it on. The first event is dropped because registering for
            // the sticky headset broadcast delivers the current state straight away.
            isSpeakerOn = isPlug;
            doSpeaker();
        }
    });

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tells the inherited call logic that this is an audio-only call.
        callNumber = "voicecall";
        isVideo = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createViews(R.layout.frgmt_customer_dial_sdk, inflater, container);
    }

    private View createViews(int layoutID, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutID, container, false);
        textTime = (TextView) view.findViewById(R.id.textTime);
        imageMute = (ImageView) view.findViewById(R.id.imageMuteCall);
        imageSpeaker = (ImageView) view.findViewById(R.id.imageSpeaker);
        ImageView imageEndCall = (ImageView) view.findViewById(R.id.imageEndCall);
        imageEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEndCall();
            }
        });

        imageMute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMute();
            }
        });

        imageSpeaker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSpeaker();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before registering, so the immediate sticky delivery is the event the listener
        // discards.
        isOnResume = true;
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        Activity activity = getActivity();
        activity.registerReceiver(headsetPlugReceiver, intentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(headsetPlugReceiver);
    }

    @Override
    protected void connectToCallService() {
        // An audio call needs only SIP and microphone access, and this list is handed to the base
        // helper.
        String permissions[] = {Manifest.permission.USE_SIP, Manifest.permission.RECORD_AUDIO};
        connectToCallServiceWithPemission(permissions);
    }

    /**
     * Inverts the speaker flag, shows the matching icon and routes audio through CallManager. The
     * headset listener preloads the flag before calling this, which is why the result is the
     * opposite of isPlug.
     */
    private void doSpeaker() {
        if (isSpeakerOn) {
            isSpeakerOn = false;
            imageSpeaker.setImageResource(R.drawable.ic_state_dial_not_spkear);
        } else {
            isSpeakerOn = true;
            imageSpeaker.setImageResource(R.drawable.ic_state_dial_speaker);
        }
        CallManager.setSpeaker(isSpeakerOn);
        Log.e("TAG", "" + isSpeakerOn);
    }

    /**
     * Inverts the mute flag, swaps the mute icon and applies the new state to the microphone
     * through CallManager.
     */
    private void doMute() {
        if (isMute) {
            isMute = false;
            imageMute.setImageResource(R.drawable.ic_state_dial_mute);
        } else {
            isMute = true;
            imageMute.setImageResource(R.drawable.ic_state_dial_unmute);
        }
        CallManager.setMute(isMute);
    }
}
