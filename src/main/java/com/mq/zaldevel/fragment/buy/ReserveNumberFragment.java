/*
 * Lets the user search for available phone numbers by a digit pattern, pick one from a grid and
 * reserve it. On first display, onViewCreated runs searchNumbers with the empty pattern, and the
 * submit button runs it again with the typed digits. The adapter reports checkbox taps through
 * onCheckChanged, which keeps a single selection in selectedIndex and selectedData and toggles the
 * proceed bar. Proceed opens a confirm dialog whose confirm action calls reserveNumber, which
 * sends the chosen number and on success drops it from the grid. numberList is shared with the
 * adapter, so every change to it is followed by notifyDataSetChanged.
 */
package com.mq.zaldevel.fragment.buy;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.mq.zaldevel.adapter.ReverseNumberAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.dialog.ConfirmDialog;
import com.mq.zaldevel.model.FunctionConfig;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.ModelReverseNumber;
import com.mq.zaldevel.util.InputValidator;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

/**
 * A simple {@link Fragment} subclass.
 */
public class ReserveNumberFragment extends BaseFragment implements View.OnClickListener, ReverseNumberAdapter.ReverseNumberCheckListener {

    private LinearLayout contentLayout;
    private LinearLayout proceedLayout;
    private TextView selectedNumberText;
    private TextView selectedPriceText;
    private Button submitButton;
    private Button proceedButton;
    private EditText digitInput;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private CoordinatorLayout resultLayout;
    private GridView numberGrid;
    private ReverseNumberAdapter numberAdapter;
    /**
     * This same list instance is handed to the adapter in initViews, so it is only changed in
     * place (clear, addAll, iterator remove); assigning a new list would leave the adapter showing
     * the old one.
     */
    private List<ModelReverseNumber.ReverseNumberData> numberList = new ArrayList<>();
    /**
     * -1 means nothing is selected; onCheckChanged compares it with the tapped position to tell a
     * new selection from a second tap that deselects.
     */
    private int selectedIndex = -1;
    /**
     * Set only when submit is pressed or cleared, so typing alone never changes what the next
     * search sends.
     */
    private String searchPattern = "";
    /**
     * Set only in onCheckChanged and read by showConfirmDialog and reserveNumber; a new search
     * resets selectedIndex but leaves this as it was.
     */
    private ModelReverseNumber.ReverseNumberData selectedData;
    private ImageView locationButton;
    private ImageView clearImage;

    public ReserveNumberFragment() {
        // Required empty public constructor
    }

    /**
     * Taken from the adapter's isChecked flag and cleared after a successful reservation;
     * setProceedVisible shows the bar only while this is true.
     */
    boolean selectionMode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When rootView is already set, it is returned as is, skipping inflation, view lookup and
        // listener setup.
        if (rootView != null) {
            return rootView;
        }
        View view = inflater.inflate(R.layout.frgmt_reserve_number, container, false);
        initHeader(view);
        initViews(view);
        digitInput.setSelection(digitInput.getText().length());
        // Touching the background hides the keyboard; returning false leaves the touch unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        digitInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The clear icon is shown only while the field holds at least one character.
                if(s.length()>0){
                    clearImage.setVisibility(View.VISIBLE);
                }else{
                    clearImage.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;
    }

    protected void initViews(View containerView) {
        digitInput = (EditText) containerView.findViewById(R.id.edt_digit);
        InputValidator.setMaxLength(digitInput, 12);
        submitButton = (Button) containerView.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(this);
        loadingImage = (ImageView) containerView.findViewById(R.id.img_loading);
        // The cast assumes the layout gives img_loading an AnimationDrawable; any other drawable
        // throws ClassCastException here.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        resultLayout = (CoordinatorLayout) containerView.findViewById(R.id.ll_result);
        numberGrid = (GridView) containerView.findViewById(R.id.grid_number);
        proceedLayout = (LinearLayout) containerView.findViewById(R.id.ll_proceed);
        contentLayout = (LinearLayout) containerView.findViewById(R.id.ll_layout);
        selectedNumberText = (TextView) containerView.findViewById(R.id.tv_selected_number);
        selectedPriceText = (TextView) containerView.findViewById(R.id.tv_selected_price);
        proceedButton = (Button) containerView.findViewById(R.id.btn_proceed);
        proceedButton.setOnClickListener(this);

        locationButton = (ImageView) containerView.findViewById(R.id.btn_location);
        locationButton.setOnClickListener(this);

        clearImage = (ImageView) containerView.findViewById(R.id.imgClear);
        clearImage.setOnClickListener(this);



        // Passing this as the listener routes the adapter's checkbox changes back to
        // onCheckChanged.
        numberAdapter = new ReverseNumberAdapter(numberList, getContext(), this);
        numberGrid.setAdapter(numberAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first search runs with the empty pattern, which passes the length check in
        // searchNumbers.
        searchNumbers();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_reserve_number);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                hideKeyboard();
                searchPattern = digitInput.getText().toString();
                searchNumbers();
                break;

            case R.id.btn_proceed:
                hideKeyboard();
                showConfirmDialog();
                break;
            // Clearing resets the field and the pattern but does not search again; the grid keeps
            // its current results until submit.
            case R.id.imgClear:
                digitInput.setText("");
                searchPattern = "";
                break;
            case R.id.btn_location:
                // The store finder opens only when a "find_a_store" entry exists and is enabled; a
                // missing entry shows the not-supported message.
                FunctionConfig locationCf = AppConfigManager.getInstance().getFunctionConfig("find_a_store");
                if (null != locationCf && locationCf.enable) {
                    openFragment(new FindStoreFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
        }
    }

    @SuppressLint("StringFormatInvalid")
    private void showConfirmDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            protected void onConfirm(ConfirmDialog dialog) {
                reserveNumber();
            }
        });
        dialog.setTitleText(getString(R.string.title_confirm_call_cskh));
        dialog.setYesText(getString(R.string.label_reserve));
        dialog.setNoText(getString(R.string.personal_info_v2_edit_button_option_cancel));
        // The price goes in unformatted with a " MMK" suffix, unlike the grouped format used in
        // onCheckChanged.
        dialog.setContentText(getString(R.string.label_reserve_confirm_message, selectedData.getIsdn(), (selectedData.price + " MMK")));
        dialog.show();
    }

    private void searchNumbers() {
        if (!isNetworkAvailable()) {
            UiUtils.showError(getActivity(), networkErrorMessage);
            return;
        }
        // Only lengths 1 to 3 are rejected: "123" shows an error, while "" and "1234" go to the
        // server.
        if (searchPattern.length() < 4 && searchPattern.length() != 0) {
            UiUtils.showError(getActivity(), getString(R.string.msg_validate_minimum_digit));
        } else {
            contentLayout.setVisibility(View.GONE);
            loadingImage.setVisibility(View.VISIBLE);
            HashMap<String, Object> map = new HashMap<>();
            map.put("isdnPattern", searchPattern);
            loadingAnimation.start();
            // The grid is emptied and the selection index dropped before the request, so old
            // results are not shown while loading.
            numberList.clear();
            selectedIndex = -1;
            numberAdapter.notifyDataSetChanged();
            request("wsSearchIsdnWithPattern", map, ModelReverseNumber.class, new RequestCallback() {
                @Override
                public void onRequestFinish(boolean success, Object returnValue) {
                    contentLayout.setVisibility(View.VISIBLE);
                    loadingImage.setVisibility(View.GONE);
                    loadingAnimation.stop();
                    if (success && returnValue != null) {
                        ModelReverseNumber response = (ModelReverseNumber) returnValue;
                        if (response.getLstIsdn() != null && response.getLstIsdn().size() > 0) {
                            resultLayout.setVisibility(View.VISIBLE);

                            for (int i = 0; i < response.getLstIsdn().size(); i++) {
                                ModelReverseNumber.ReverseNumberData model = response.getLstIsdn().get(i);
                                // Re-marks the number shown in selectedNumberText if it appears
                                // again; because numberList was cleared first, index i in the
                                // response is also its position after addAll.
                                if (selectedNumberText.getText().equals(model.getIsdn())) {
                                    model.isChecked = true;
                                    selectedIndex = i;
                                }
                            }
                            numberList.addAll(response.getLstIsdn());
                            numberAdapter.notifyDataSetChanged();
                        } else {
                            resultLayout.setVisibility(View.GONE);
                            UiUtils.showError(getActivity(), getString(R.string.msg_validate_empty_result));
                        }
                    } else {
                        resultLayout.setVisibility(View.GONE);
                    }
                    // Asks for the bar on every outcome, but setProceedVisible shows it only if
                    // selectionMode is still true.
                    setProceedVisible(true);
                }
            });
        }
    }

    public void reserveNumber() {
        if (!isNetworkAvailable()) {
            UiUtils.showError(getActivity(), networkErrorMessage);
            return;
        }
        if (null == selectedData) {
            UiUtils.showError(getActivity(), getString(R.string.msg_validate_empty_reserve_number));
            return;
        }
        HashMap<String, Object> map = new HashMap<>();
        // Sends the selected number together with the user's ID number from the session.
        map.put("isdnOrder", selectedData.getIsdn());
        // Requires sessionApi.mainInfo to be loaded.
        map.put("idNo", sessionApi.mainInfo.idNo);
        contentLayout.setVisibility(View.GONE);
        loadingImage.setVisibility(View.VISIBLE);
        loadingAnimation.start();
        request("wsReceiveOrderIsdn", map, null, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object returnValue) {
                contentLayout.setVisibility(View.VISIBLE);
                loadingImage.setVisibility(View.GONE);
                loadingAnimation.stop();
                ModelDoAction response = (ModelDoAction) returnValue;
                // Success needs the call to succeed, a non-null response and errorCode 0; on any
                // other result the spinner stops and nothing else changes.
                if (success && response != null && response.errorCode == 0) {
                    UiUtils.showMessage(getActivity(), response.userMsg);
                    // selectedData is left set here because the loop below still reads its number
                    // to find the entry to remove.
                    proceedLayout.setVisibility(View.GONE);
                    selectionMode = false;
                    selectedIndex = -1;
                    selectedNumberText.setText("");
                    if (null != numberList) {
                        // Removing through the iterator avoids ConcurrentModificationException;
                        // every entry whose number matches, ignoring case, is removed.
                        ListIterator<ModelReverseNumber.ReverseNumberData> iterator = numberList.listIterator();
                        while (iterator.hasNext()) {
                            ModelReverseNumber.ReverseNumberData element = iterator.next();
                            if (selectedData.getIsdn().equalsIgnoreCase(element.getIsdn())) {
                                iterator.remove();
                            }
                        }
                        // The result area is hidden once the last number has been reserved away.
                        if (numberList.size() > 0) {
                            resultLayout.setVisibility(View.VISIBLE);
                        } else {
                            resultLayout.setVisibility(View.GONE);
                        }
                        numberAdapter.notifyDataSetChanged();
                    } else {
                        resultLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public void onCheckChanged(ModelReverseNumber.ReverseNumberData data, int set, boolean isChecked) {
        // Assigned before branching, so the setProceedVisible(true) call below shows the bar only
        // when the adapter reported a checked state.
        selectionMode= isChecked;
        if (selectedIndex != set) {
            selectedIndex = set;
            selectedData = data;
            for (int i = 0; i < numberList.size(); i++) {
                if (i == set) {
                    numberList.get(i).setChecked(true);
                } else {
                    numberList.get(i).setChecked(false);
                }
            }
            setProceedVisible(true);
            // The price string is parsed as a double and grouped in US style, so "15000" becomes
            // "15,000MMK"; a non-numeric price throws NumberFormatException.
            selectedPriceText.setText(String.format("%sMMK", NumberFormat.getInstance(Locale.US).format(Double.parseDouble(data.getPrice()))));
            selectedNumberText.setText(data.getIsdn());
        } else {
            selectedIndex = -1;
            selectedData = null;
            for (int i = 0; i < numberList.size(); i++) {
                numberList.get(i).setChecked(false);
            }
            setProceedVisible(false);
            selectedPriceText.setText("");
            selectedNumberText.setText("");
        }
        numberAdapter.notifyDataSetChanged();
    }

    public void setProceedVisible(boolean visible) {
        // The visibility checks keep the enter or exit animation from replaying when the bar is
        // already in the requested state; visible=false, or selectionMode false, hides it.
        if (visible && this.selectionMode) {
            if (proceedLayout.getVisibility() == View.GONE) {
                proceedLayout.setVisibility(View.VISIBLE);
                proceedLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.enter_up));
            }
        } else if (proceedLayout.getVisibility() == View.VISIBLE) {
            proceedLayout.setVisibility(View.GONE);
            proceedLayout.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.exit_down));
        }
    }

    @Override
    protected boolean hasBackButton() {
        return  true;
    }

    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_back;
    }
}
