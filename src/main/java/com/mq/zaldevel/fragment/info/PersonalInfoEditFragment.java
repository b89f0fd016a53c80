/*
 * Lets the user edit the subscriber's email, occupation and hobby and change the avatar photo,
 * then sends them in one "wsUpdateSubInfo" request. onCreateView fills the fields from the
 * session's subInfo and starts a chained load: careers first, then hobbies, each list matched by
 * name against the shown text to recover the current numeric id. The two pickers reuse the cached
 * lists or load them on demand, then record the chosen item and its parsed id. The update button
 * validates the email before submitUpdate builds the parameters from the picked items, falling
 * back to the matched ids. showUpdateResult reports the outcome and, on success, messages
 * SubInfoFragment.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.mq.zaldevel.api.VoidResponseParser;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.ListDialog;
import com.mq.zaldevel.model.ModelSimpleIdName;
import com.mq.zaldevel.model.ModelSubInfo;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PersonalInfoEditFragment extends BaseFragment {
    private ImageView avatarView;
    private TextView occupationView;
    private TextView hobbyView;
    private EditText emailInput;
    private ImageView emailUnderline;
    private TextView emailLabel;
    private String imagePath;
    /**
     * Item picked in the occupation dialog; null until the user picks one, and submitUpdate
     * prefers its id over occupationId.
     */
    private ModelSimpleIdName selectedOccupation;
    private ModelSimpleIdName selectedHobby;
    // current value
    private int occupationId = -1;
    /**
     * -1 means no hobby id is known; it changes only when matchHobby finds the shown hobby name in
     * the loaded list or when the user picks a hobby.
     */
    private int hobbyId = -1;
    /**
     * Start empty, and an empty list makes the pickers load from the server first; a successful
     * load replaces the list with the returned one.
     */
    private List<ModelSimpleIdName> occupations;
    private List<ModelSimpleIdName> hobbies;
    /**
     * Shared by the close, camera and update buttons wired in onCreateView.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_close:
                    goBack();
                    break;
                case R.id.btn_camera:
                    pickPhoto();
                    break;
                case R.id.btn_update:
                    // Email is required and is checked after trimming, and submitUpdate sends the
                    // trimmed text.
                    if (emailInput.getText().toString().trim().length() == 0) {
                        UiUtils.showError(getActivity(), getString(R.string.msg_empty_email));
                        emailInput.requestFocus();
                    } else if (!InputValidator.isValidEmail(emailInput.getText().toString().trim())) {
                        UiUtils.showError(getActivity(), getString(R.string.msg_wrong_email));
                        emailInput.requestFocus();
                    } else {
                        submitUpdate();
                    }
                    break;
            }
        }
    };
    /**
     * Acts on ACTION_UP only, so one tap opens a picker once rather than again on down and move
     * events; returning false leaves the event unconsumed.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                switch (v.getId()) {
                    case R.id.container_occupation:
                        showOccupationPicker();
                        break;
                    case R.id.container_hobby:
                        showHobbyPicker();
                        break;
                }
            }
            return false;
        }
    };

    @Override
    protected String getTitle() {
        return getString(R.string.label_person_info_edit);
    }

    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_close;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // A view already held in rootView is returned as is, skipping inflation, prefill and the
        // list loads below.
        if (rootView != null) return rootView;
        View v = inflater.inflate(R.layout.frgmt_personal_info_edit, container, false);
        // Touching the background hides the keyboard; returning false lets the touch carry on to
        // other handlers.
        v.findViewById(R.id.rl_container).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        initHeader(v);
        avatarView = (ImageView) v.findViewById(R.id.img_avatar);
        loadAvatar(avatarView, R.drawable.avatar_default_dark);
        occupationView = (TextView) v.findViewById(R.id.value_occupation);
        hobbyView = (TextView) v.findViewById(R.id.value_hobby);
        int[] buttonIds = new int[]{R.id.btn_camera, R.id.btn_update, R.id.btn_close};
        for (int id : buttonIds)
            v.findViewById(id).setOnClickListener(buttonClickListener);
        int[] touchIds = new int[]{R.id.container_occupation, R.id.container_hobby};
        for (int id : touchIds)
            v.findViewById(id).setOnTouchListener(touchListener);
        emailUnderline = (ImageView) v.findViewById(R.id.line_under_email);
        emailLabel = (TextView) v.findViewById(R.id.label_email);
        emailInput = (EditText) v.findViewById(R.id.value_email);
        // Focus swaps the text, underline and label colors between the orange focused look and the
        // idle look.
        emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    emailInput.setTextColor(ContextCompat.getColor(getActivity(), com.brirodor.R.color.dlg_text_color_01));
                    emailUnderline.setBackgroundResource(com.brirodor.R.color.orange);
                    emailLabel.setTextColor(ContextCompat.getColor(getActivity(), com.brirodor.R.color.orange));
                } else {
                    emailInput.setTextColor(ContextCompat.getColor(getActivity(), com.brirodor.R.color.home_text_color_01));
                    emailUnderline.setBackgroundResource(com.brirodor.R.color.dlg_line_color_01);
                    emailLabel.setTextColor(ContextCompat.getColor(getActivity(), com.brirodor.R.color.home_text_color_01));
                }
            }
        });
        // Only names are stored for job and hobby here; their ids are recovered later by
        // matchOccupation and matchHobby. With no subInfo the fields stay empty.
        ModelSubInfo subInfo = sessionApi.subInfo;
        if (subInfo != null) {
            emailInput.setText(subInfo.email);
            occupationView.setText(subInfo.job);
            hobbyView.setText(subInfo.hobby);
        }
        occupations = new ArrayList<>();
        hobbies = new ArrayList<>();
        // false means no dialog: when the careers request finishes it calls loadHobbies(false), so
        // both lists load at startup under one loading indicator.
        loadOccupations(false);
        return v;
    }

    @Override
    protected void pickPhotoDone(String imagePath) {
        // imagePath is kept so submitUpdate can pass it to updateAvatar again before sending;
        // Glide shows the new file at once.
        updateAvatar(imagePath);
        Logger.error(tag, "pickPhotoDone imagePath: " + imagePath);
        this.imagePath = imagePath;
        Glide.with(getActivity()).load(new File(imagePath)).diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().centerCrop().into(avatarView);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    private void showOccupationPicker() {
        // With nothing cached, the list is fetched with showDialog true so the dialog opens when
        // the request finishes.
        if (occupations == null || occupations.size() == 0)
            loadOccupations(true);
        else showOccupationDialog();
    }

    private void showOccupationDialog() {
        // Returns quietly when the list is still empty, for example after a failed load.
        if (occupations == null || occupations.size() == 0)
            return;
        List<ListDialog.ListItem> items = new ArrayList<>();
        for (ModelSimpleIdName d : occupations)
            items.add(new ListDialog.ListItem(d.name, 0));
        // Dialog positions match list indexes; the id string is parsed so occupationId holds the
        // same int form that matchOccupation stores.
        new ListDialog(getActivity(), items, new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                selectedOccupation = occupations.get(position);
                occupationView.setText(selectedOccupation.name);
                occupationId = Integer.parseInt(selectedOccupation.id);
            }
        }).show();
    }

    private void showHobbyPicker() {
        if (hobbies == null || hobbies.size() == 0)
            loadHobbies(true);
        else showHobbyDialog();
    }

    private void showHobbyDialog() {
        if (hobbies == null || hobbies.size() == 0)
            return;
        List<ListDialog.ListItem> items = new ArrayList<>();
        for (ModelSimpleIdName d : hobbies)
            items.add(new ListDialog.ListItem(d.name, 0));
        new ListDialog(getActivity(), items, new ListDialog.ItemClickListener() {
            @Override
            public void onItemClick(ListDialog dialog, int position) {
                dialog.dismiss();
                selectedHobby = hobbies.get(position);
                hobbyView.setText(selectedHobby.name);
                hobbyId = Integer.parseInt(selectedHobby.id);
            }
        }).show();
    }

    private void submitUpdate() {
        // An invalid session shows the base class's errorMessage and sends nothing.
        if (!isSessionValid()) {
            showUpdateResult(false, errorMessage);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("email", emailInput.getText().toString().trim());
        // jobId is the picked item's id string, else the matched occupationId; when neither is
        // known a generic failure is shown and no request is made.
        if (selectedOccupation != null)
            params.put("jobId", selectedOccupation.id);
        else if (selectedOccupation == null) {
            if (occupationId != -1)
                params.put("jobId", occupationId);
            else {
                showUpdateResult(false, null);
                return;
            }
        }
        // When a hobby was picked, its dialog has also set hobbyId, so this branch sends the
        // picked id; with no pick, hobbyId is sent as it stands, -1 included.
        if (selectedHobby != null) {
            if (hobbyId != -1)
                params.put("hobbyId", selectedHobby.id);
            else {
                showUpdateResult(false, null);
                return;
            }
        } else if (selectedHobby == null)
            params.put("hobbyId", hobbyId);
        // imagePath stays null unless pickPhotoDone ran.
        updateAvatar(imagePath);
        UiUtils.showLoading(getActivity());
        sessionApi.request(getActivity(), "wsUpdateSubInfo", params, new VoidResponseParser() {
            @Override
            protected void onSuccess(Object data) {
                showUpdateResult(true, null);
            }

            @Override
            protected void onError(String why, String detail, int errorCode) {
                // A 401 goes to handleUnauthorized; other errors show the server detail, or the
                // default failure text when the detail is null.
                if (errorCode == 401)
                    handleUnauthorized();
                else
                    showUpdateResult(false, detail);
            }
        });
    }

    private void showUpdateResult(boolean success, String why) {
        UiUtils.hideLoading();
        if (success) {
            UiUtils.showSuccess(getActivity(), getString(R.string.msg_update_success));
            // SubInfoFragment is addressed by its canonical class name with the key
            // "KEY_EDIT_INFO_SUCCESS".
            sendMessage(SubInfoFragment.class.getCanonicalName(), "KEY_EDIT_INFO_SUCCESS", null);
        } else {
            if (why == null)
                why = getString(R.string.msg_update_failure);
            UiUtils.showError(getActivity(), why);
        }
    }

    private void loadOccupations(final boolean showDialog) {
        // A cached list skips the request and only matches the shown occupation name again.
        if (occupations != null && occupations.size() > 0) {
            onOccupationsLoaded(true, occupations, null);
            return;
        }
        UiUtils.showLoading(getActivity());
        requestList("wsGetCareers", null, ModelSimpleIdName.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                // why is passed as null, so a failed careers load shows no message here.
                onOccupationsLoaded(success, (List<ModelSimpleIdName>) data, null);
                // The picker path hides the loading and opens the dialog; the startup path leaves
                // the loading shown for loadHobbies, whose onHobbiesLoaded hides it.
                if (showDialog) {
                    UiUtils.hideLoading();
                    showOccupationDialog();
                } else loadHobbies(false);
            }
        });
    }

    private void onOccupationsLoaded(boolean success, List<ModelSimpleIdName> data, String why) {
        if (success) {
            occupations = data;
            matchOccupation(data);
        } else if (why != null)
            UiUtils.showError(getActivity(), why);
    }

    /**
     * Finds the first item whose name exactly equals the shown text and stores its parsed id; with
     * no match occupationId keeps its value.
     */
    private void matchOccupation(List<ModelSimpleIdName> data) {
        String currentOccupation = occupationView.getText().toString();
        if (currentOccupation == "")
            return;
        for (ModelSimpleIdName item : data) {
            if (item.name.compareTo(currentOccupation) == 0) {
                occupationId = Integer.parseInt(item.id);
                break;
            }
        }
    }

    private void loadHobbies(final boolean showDialog) {
        if (hobbies != null && hobbies.size() > 0) {
            onHobbiesLoaded(true, hobbies, null);
            return;
        }
        // Without a dialog the loading was already shown by loadOccupations, so only the picker
        // path shows it here.
        if (showDialog)
            UiUtils.showLoading(getActivity());
        requestList("wsGetHobbies", null, ModelSimpleIdName.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                onHobbiesLoaded(success, (List<ModelSimpleIdName>) data, null);
                if (showDialog)
                    showHobbyDialog();
            }
        });
    }

    private void onHobbiesLoaded(boolean success, List<ModelSimpleIdName> data, String why) {
        // Hides the loading on every result, which ends both the startup chain and the picker
        // load.
        UiUtils.hideLoading();
        if (success) {
            hobbies = data;
            matchHobby(data);
        } else {
            // getString throws when the fragment is not attached; the catch then leaves why null.
            if (why == null)
                try {
                    why = getString(R.string.msg_server_error_unknown);
                } catch (Exception e) {
                }
            UiUtils.showError(getActivity(), why);
        }
    }

    /**
     * Same exact-name lookup as matchOccupation, setting hobbyId from the first match.
     */
    private void matchHobby(List<ModelSimpleIdName> data) {
        String currentHobby = hobbyView.getText().toString();
        if (currentHobby == "")
            return;
        for (ModelSimpleIdName item : data) {
            if (item.name.compareTo(currentHobby) == 0) {
                hobbyId = Integer.parseInt(item.id);
                break;
            }
        }
    }
}
