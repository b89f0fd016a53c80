/*
 * Video-call screen on the shared call fragment base. onAttach marks the call as video, the layout
 * wires the end, mute and camera-switch buttons, and setupVideoViews hands the remote render
 * surface and the local capture surface to CallManager. Camera switching and preview sizing act
 * directly on the Linphone core: the camera index is cycled and the call renegotiated, and the
 * local preview is resized from the size of the video actually being sent. Mute state is held here
 * and mirrored in the microphone icon and in CallManager.
 */
package com.brirodor.frgmnt;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sipclient.phone.CallManager;
import com.app.linphone.LinphoneManager;
import com.brirodor.HeadsetPlugReceiver;
import com.brirodor.R;
import com.brirodor.util.LogUtil;

import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;
import org.linphone.core.VideoSize;
import org.linphone.mediastream.video.capture.hwconf.AndroidCameraConfiguration;

/**
 * Fragment Call video
 */
public class FrgmtVideoCall extends FrgmtBaseCall {
    private ImageView imageMicrophone;
    private View view;
    private Camera mCamera;
    private SurfaceView surfaceCapture;
    private SurfaceView surfaceRender;
    private boolean needResetPreview = false;
    private boolean isMute = false;
    private boolean isMovePreviewToConner = false;
    /**
     * Tracks which camera is meant to be active; doSwitchCamera flips it.
     */
    private boolean isUseFrontCamera = true;

    public FrgmtVideoCall() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callNumber = "video";
        isVideo = true;
    }

    @Override
    public void outgoingInit() {
        super.outgoingInit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createViews(R.layout.frgmt_video_call_sdk, inflater, container);
    }

    private View createViews(int layoutID, LayoutInflater inflater, ViewGroup container) {
        // Stored in a field because setupVideoViews finds the surfaces through it.
        view = inflater.inflate(layoutID, container, false);
        textTime = (TextView) view.findViewById(R.id.textTime);
        ImageView imageEndCall = (ImageView) view.findViewById(R.id.imageEndCall);
        imageEndCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doEndCall();
            }
        });
        imageMicrophone = (ImageView) view.findViewById(R.id.imageMicrophone);
        imageMicrophone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doMute();
            }
        });

        ImageView imageSwitchCamera = (ImageView) view.findViewById(R.id.switchStateCamera);
        imageSwitchCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSwitchCamera();
            }
        });
        // Must follow the inflation above, since setupVideoViews reads the view field.
        setupVideoViews();
        return view;
    }

    /**
     * Cycles to the next camera index and applies it by updating the current call with null
     * params. Example: index 1 with 2 cameras gives (1 + 1) % 2 = 0. With zero cameras the modulo
     * throws ArithmeticException, which is logged, and the device is left unchanged.
     */
    private void doSwitchCamera() {
        try {
            if (CallManager.getCore() == null) {
                return;
            }
            int id = CallManager.getCore().getVideoDevice(); //returns the index of current camera
            int numberOfCameras = AndroidCameraConfiguration.retrieveCameras().length; //returns the number of available cams

            id = (id + 1) % numberOfCameras;

            LinphoneCall call = CallManager.getCore().getCurrentCall();
            // With no current call, neither the device nor the call is changed.
            if (call != null) {
                CallManager.getCore().setVideoDevice(id);
                CallManager.getCore().updateCall(call, null);
            }
        } catch (ArithmeticException ae) {
            LogUtil.d("", ae);
        }
        // Reached on every path past the null-core check, whether or not a call was updated.
        isUseFrontCamera = !isUseFrontCamera;
    }

    /**
     * Flips the mute flag, swaps the microphone icon and mutes or unmutes the microphone.
     */
    private void doMute() {
        if (isMute) {
            isMute = false;
            imageMicrophone.setImageResource(R.drawable.ic_state_dial_mute);
        } else {
            isMute = true;
            imageMicrophone.setImageResource(R.drawable.ic_state_dial_unmute);
        }
        CallManager.setMute(isMute);
        Log.e("BaseFrgmt", "" + isMute);
    }

    /**
     * Setup camera preview
     *
     * @param view {@link View}
     */
    private void setupCaptureCameraPreview(View view) {
        surfaceCapture = (SurfaceView) view.findViewById(R.id.surfaceCapture);
        // Push buffers is the surface type camera preview needs on older Android versions; newer
        // versions set it on their own.
        surfaceCapture.getHolder().setType(android.view.SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("callsdk", "onResume");
        isOnResume = true;
    }

    @Override
    public void onPause() {
        LogUtil.e("callsdk", "onPause");
        super.onPause();
    }

    @Override
    protected void connectToCallService() {
        // A video call also asks for camera, audio settings, Wi-Fi state and internet permissions.
        String permissions[] = {Manifest.permission.CAMERA, Manifest.permission.USE_SIP, Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET};
        connectToCallServiceWithPemission(permissions);
    }

    @Override
    protected void setupVideoViews() {
        setupCaptureCameraPreview(view);
        surfaceRender = (SurfaceView) view.findViewById(R.id.surfaceRender);
        // Remote video is drawn on surfaceRender and the local camera preview on surfaceCapture,
        // each passed as a one-element array.
        CallManager.setVideoViews(new SurfaceView[]{surfaceRender}, new SurfaceView[]{surfaceCapture});
    }

    @Override
    protected void setPreviewSize() {

        LinphoneCore lc = LinphoneManager.getLinphoneCore();
        if (lc == null) {
            return;
        }

        // Sizes the preview only while at least one call exists, and falls back to the first call
        // when none is current.
        if (lc.getCallsNb() > 0) {
            LinphoneCall call = lc.getCurrentCall();
            if (call == null) {
                call = lc.getCalls()[0];
            }

            if (call == null) {
                return;
            }

            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

            int maxWidth = metrics.widthPixels / 4;

            VideoSize sentSize = call.getCurrentParams().getSentVideoSize();
            Log.e("linphone", "send video size: " + sentSize.width + "x" + sentSize.height);
            // A zero dimension means no sent size is known yet, so the core's preferred size is
            // used instead.
            if (sentSize.width == 0 || sentSize.height == 0) {
                sentSize = lc.getPreferredVideoSize();
            }

            int videoHeight = sentSize.height;
            int videoWidth = sentSize.width;

            Log.d("Video size", "height " + videoWidth + " width" + videoHeight + "maxWidth" + maxWidth);
            // Width and height are used crosswise, giving a portrait preview. Example: a 1080 px
            // wide screen gives maxWidth 270, and a sent size of 640x480 gives height = 640 * 270
            // / 480 = 360, so the preview is 270x360.
            int height = videoWidth * maxWidth / videoHeight;

            if (surfaceCapture == null) {
                org.linphone.mediastream.Log.e("surfaceCapture is null !");
                return;
            }
            Log.e("linphone", "send video size: " + sentSize.width + "x" + sentSize.height);
            Log.e("linphone", "preview video size: " + maxWidth + "x" + height);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(maxWidth, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 1);
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
            surfaceCapture.setLayoutParams(lp);

            org.linphone.mediastream.Log.d("preview video size set to " + maxWidth + "x" + height);
        }

    }

    /**
     * Clears the flag on the first headset event after onResume; later events take no action in
     * this fragment.
     */
    private HeadsetPlugReceiver headsetPlugReceiver = new HeadsetPlugReceiver(new HeadsetPlugReceiver.Listener() {
        @Override
        public void onHeadPhonePlugged(boolean isPlug) {
            // Skip the first headset event received after onResume
            if (isOnResume) {
                isOnResume = false;
                return;
            }

        }
    });
}
