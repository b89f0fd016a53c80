/*
 * Shows one data package's name, HTML description and image, fetched from wsGetDataPackageInfo by
 * the code set through setPackageCode, and lets the user unsubscribe from it. Creating the view
 * starts the fetch at once, and handleResult passes the reply to bindDetail, which fills the
 * widgets and decides whether the unsubscribe button is shown. The button goes through a
 * confirmation dialog and then calls performAction with UnRegister for the same code.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.ModelDataPackageDetail;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class DataPackageInfoFragment extends SwipeRefreshFragment {

    private WebView webFullDes;
    private ImageView imgDes;
    private TextView tvName;
    private TextView tvNotFound;
    private Button btnUnsubscribe;
    /**
     * Code of the package shown; it is used both to load the detail and to unsubscribe.
     */
    private String packageCode;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    /**
     * Must be called before the view is created, because creating it sends the request with this
     * code. Returns this so calls can be chained.
     */
    public DataPackageInfoFragment setPackageCode(String packageCode) {
        this.packageCode = packageCode;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the view cached by the base class; the fetch in inflateInfoView then does not run
        // again.
        if (rootView != null) {
            return rootView;
        }

        return inflateInfoView(R.layout.frgmt_muathem_info, inflater, container);

    }

    private View inflateInfoView(int layout, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layout, container, false);
        initHeader(view);
        setupSwipeRefresh(view);

        tvName = (TextView) view.findViewById(R.id.tv_name);
        imgDes = (ImageView) view.findViewById(R.id.iv_img_des);
        webFullDes = (WebView) view.findViewById(R.id.tv_full_des);
        UiUtils.setupWebView(webFullDes);
        btnUnsubscribe = (Button) view.findViewById(R.id.btn_huy);
        btnUnsubscribe.setEnabled(true);
        // Asks for confirmation, with the package name from tvName in the message. On yes the
        // button is disabled and the unsubscribe action is sent; the button stays disabled after
        // success and is enabled again after a failure. The dialog is dismissed as soon as the
        // action is sent, not when it finishes.
        btnUnsubscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = getResources().getString(R.string.dlg_message_unsub) + " " + tvName.getText() + "?";
                final MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setMessage(msg).setPositiveButton(getResources().getString(R.string.dlg_btn_purchase_y), null).setNegativeButton(getResources().getString(R.string.dlg_btn_purchase_n), null).setListener(new MessageDialog.MessageDialogListener() {
                    @Override
                    public void onPositiveClick(MessageDialog clickedDialog) {
                        btnUnsubscribe.setEnabled(false);
                        performAction(Enums.RegisterAction.UnRegister, packageCode, null, new BaseFragment.ActionCallback() {
                            @Override
                            public void onResult(boolean isSuccess, Object object) {
                                if (isSuccess) {
                                    btnUnsubscribe.setEnabled(false);
                                } else {
                                    btnUnsubscribe.setEnabled(true);
                                }
                            }
                        });
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                }).show();

            }
        });
        tvNotFound = (TextView) view.findViewById(R.id.textDataNotFound);
        // Kept hidden until bindDetail gets a detail whose enableAct allows unsubscribing.
        btnUnsubscribe.setVisibility(View.INVISIBLE);
        refreshData();
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();

        stopRefreshing();
        refreshing = false;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_muathem_info);
    }

    @Override
    protected void refreshData() {
        super.refreshData();
        HashMap<String, Object> params = new HashMap<>();
        params.put("packageCode", packageCode);
        request("wsGetDataPackageInfo", params, ModelDataPackageDetail.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object object) {
                handleResult(isSuccess, object, null);
            }
        });
    }

    @Override
    protected boolean handleResult(boolean isSuccess, Object object, String error) {
        // A null result reaches bindDetail only when the base class has not handled it.
        if (super.handleResult(isSuccess, object, error)) {
            return true;
        }
        if (refreshing) {
            refreshing = false;
        }
        ModelDataPackageDetail detail = (ModelDataPackageDetail) object;
        bindDetail(detail);

        return false;
    }

    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_close;
    }

    private void bindDetail(ModelDataPackageDetail detail) {
        // A null detail clears the name and description, shows the placeholder image and the
        // not-found text, and hides the button.
        tvNotFound.setVisibility(View.INVISIBLE);
        if (detail == null) {
            tvName.setText("");
            webFullDes.loadData("", "text/html; charset=utf-8", "UTF-8");
            imgDes.setImageResource(R.drawable.place_hole_image);
            btnUnsubscribe.setVisibility(View.INVISIBLE);
            tvNotFound.setVisibility(View.VISIBLE);
            return;
        }

        tvName.setText(detail.name);
        UiUtils.loadHtml(detail.fullDes, webFullDes);
        UiUtils.loadImage(getActivity(), imgDes, detail.imgDesUrl, R.drawable.img_introduce);
        btnUnsubscribe.setVisibility(View.VISIBLE);

        // enableAct decides the button: 0 or 1 hides it, and any other value, such as 2, shows it.
        // This overrides the VISIBLE set just above.
        if (detail.enableAct == 0 || detail.enableAct == 1) {
            btnUnsubscribe.setVisibility(View.INVISIBLE);
        } else {
            btnUnsubscribe.setVisibility(View.VISIBLE);
        }
    }
}
