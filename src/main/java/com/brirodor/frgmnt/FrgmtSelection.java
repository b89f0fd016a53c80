/*
 * Shows a dialog-styled chooser with chat, voice call, video call and close buttons, all routed to
 * one click handler. The user name, account id and token stored by the setters are passed
 * unchanged to the BriroDor singleton when a choice is made, so the setters need to run before a
 * button is tapped. A one-second lock on clicks keeps a double tap from opening two screens.
 */
package com.brirodor.frgmnt;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.brirodor.BriroDor;
import com.brirodor.R;
import com.brirodor.util.LogUtil;

public class FrgmtSelection extends BaseFrgmt implements View.OnClickListener{

    private View mView;
    private String apiToken, apiUserName, apiAccountId;
    private boolean isSelecting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applies the custom dialog theme. setStyle has to run before the dialog is created, which
        // is why it sits in onCreate.
        setStyle(STYLE_NORMAL, R.style.MY_DIALOG);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        // bo background
        window.setBackgroundDrawableResource(R.color.dialog_transparent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.selection_frgmt, container, false);
        initView();
        return mView;
    }

    private void initView() {
        ImageView imvCall = (ImageView) mView.findViewById(R.id.btn_call);
        ImageView imvCallVideo = (ImageView) mView.findViewById(R.id.btn_call_video);
        ImageView imvChat = (ImageView) mView.findViewById(R.id.btn_chat);
        ImageView imvClose = (ImageView) mView.findViewById(R.id.iv_close);
        imvCall.setOnClickListener(this);
        imvCallVideo.setOnClickListener(this);
        imvChat.setOnClickListener(this);
        imvClose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ignores any click while an earlier one is still inside its one-second lock.
        if(isSelecting) return;
        isSelecting = true;
        try {
            int i = v.getId();
            if (i == R.id.btn_chat) {
                BriroDor.instance.showChatView(apiUserName);

            } else if (i == R.id.btn_call) {
                BriroDor.instance.showCallFragment(apiUserName, apiAccountId, apiToken);

            } else if (i == R.id.btn_call_video) {
                BriroDor.instance.showVideoCallFragment(apiUserName, apiAccountId, apiToken);

            } else if (i == R.id.iv_close) {
                dismiss();

            }
        } catch (Exception e) {
            LogUtil.e("", e);
        }

        // Releases the lock 1000 ms later on the looper of the calling thread, which here is the
        // UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                isSelecting = false;
            }
        }, 1000);
    }

    /**
     * Left null if never set, and forwarded as it is.
     */
    public void setApiAccountId(String apiAccountId) {
        this.apiAccountId = apiAccountId;
    }

    public void setApiToken(String apiToken) {
        this.apiToken = apiToken;
    }

    public void setApiUserName(String apiUserName) {
        this.apiUserName = apiUserName;
    }
}
