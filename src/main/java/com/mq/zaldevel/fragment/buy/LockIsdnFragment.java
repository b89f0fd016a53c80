/*
 * Shows whether outgoing calls from the current number are locked and lets the user lock them.
 * Both the first load and the lock action go through refreshData, and the pendingLock flag picks
 * the request: wsGetServiceInfo to read the service state, or wsDoLockCallGoIsdn once the user
 * confirms the dialog. handleResult then reads the same flag to decide between just swapping the
 * block buttons and filling in name, description, banner and lock state from the returned info.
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
import com.mq.zaldevel.model.ModelServiceInfo;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class LockIsdnFragment extends SwipeRefreshFragment {
    private Button btnBlock, btnBlocked;
    private TextView tvName, tvNotification;
    private WebView webDescription;
    private ImageView imgBanner;

    /**
     * Set only by the dialog's confirm action and cleared in handleResult and onRefreshStart, so
     * it marks that the current or next request is the lock call.
     */
    private boolean pendingLock = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.rootView != null)
            return this.rootView;

        return inflateLayout(R.layout.frgmt_chua_khoachieugoidi, inflater, container);
    }

    private View inflateLayout(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View rootView = inflater.inflate(layoutId, container, false);
        setupSwipeRefresh(rootView);
        initHeader(rootView);

        btnBlock = (Button) rootView.findViewById(R.id.btn_block);
        btnBlocked = (Button) rootView.findViewById(R.id.btn_blocked);
        tvName = (TextView) rootView.findViewById(R.id.tv_name);
        webDescription = (WebView) rootView.findViewById(R.id.tv_description);
        UiUtils.setupWebView(webDescription);
        tvNotification = (TextView) rootView.findViewById(R.id.tv_notification);
        imgBanner = (ImageView) rootView.findViewById(R.id.img_banner);

        // Kept invisible until the service state arrives; handleResult shows it only when
        // lockState is not 1.
        btnBlock.setVisibility(View.INVISIBLE);
        btnBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final MessageDialog dialog = new MessageDialog(getActivity());
                dialog.setMessage("Bạn có chắc chắn muốn khóa chiều đi số hiện tại?")
                        .setPositiveButton("Thực hiện", null)
                        .setNegativeButton("Đóng", null)
                        .setListener(new MessageDialog.MessageDialogListener() {
                            @Override
                            public void onPositiveClick(MessageDialog _dialog) {
                                if (dialog != null)
                                    dialog.dismiss();
                                // Must be set before refreshData so that refreshData sends the
                                // lock request instead of reloading the service info.
                                pendingLock = true;
                                refreshData();
                            }
                        })
                        .show();
            }
        });

        // Loads the service state as soon as the view is built, while pendingLock is still false.
        refreshData();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("LockIsdn");
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_khoachieugoidi);
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        // Without a session there is no subscriber type to send, so nothing is requested.
        if (sessionApi == null)
            return;

        if (pendingLock) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("subType", sessionApi.getSubType());
            // The lock reply is also parsed as ModelServiceInfo, but on this path handleResult
            // ignores the body and only swaps the buttons.
            request("wsDoLockCallGoIsdn", params, ModelServiceInfo.class, new BaseFragment.RequestCallback() {
                @Override
                public void onRequestFinish(boolean success, Object object) {
                    handleResult(success, object, null);
                }
            });
        } else {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put("serviceCode", Enums.ServiceCommand.KhoaChieuGoiDi.getCode());
            params.put("subType", sessionApi.getSubType());
            request("wsGetServiceInfo", params, ModelServiceInfo.class, new BaseFragment.RequestCallback() {
                @Override
                public void onRequestFinish(boolean success, Object object) {
                    handleResult(success, object, null);
                }
            });
        }
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();

        // Clearing the flag makes a swipe refresh always reload the state rather than repeat a
        // lock.
        pendingLock = false;
    }

    @Override
    protected boolean handleResult(boolean success, Object object, String command) {
        // When the base handler returns true, the result is handled there: the flag is cleared so
        // the next refresh reads the state again, and no view in this class changes.
        if (super.handleResult(success, object, command)) {
            if (pendingLock) {
                pendingLock = false;
            }
            return true;
        }
        if (pendingLock) {
            // Update after switch state
            pendingLock = false;
            // A successful lock shows the locked button straight away without refetching; the
            // notification text is left unchanged on this path.
            btnBlock.setVisibility(View.GONE);
            btnBlocked.setVisibility(View.VISIBLE);
        } else {
            // Update info
            ModelServiceInfo info = (ModelServiceInfo) object;
            // Each field is applied only when present, so a partial reply keeps earlier values on
            // screen.
            if (info != null) {
                if (info.name != null)
                    tvName.setText(info.name);

                if (info.fullDes != null) {
                    UiUtils.loadHtml(info.fullDes, this.webDescription);
                }

                if (info.imgDesUrl != null) {
                    UiUtils.loadImage(getActivity(), imgBanner, info.imgDesUrl, R.drawable.place_hole_image);
                }

                // lockState 1 shows the locked button and puts the session number in the
                // notification, using an empty string if the session has no number; any other
                // value shows the lock button and clears the notification.
                if (info.lockState == 1) {
                    btnBlock.setVisibility(View.GONE);
                    btnBlocked.setVisibility(View.VISIBLE);
                    if (sessionApi != null)
                        tvNotification.setText(getString(R.string.label_tb_da_khoa, sessionApi.getIsdn() == null ? "" : sessionApi.getIsdn()));
                } else {
                    btnBlock.setVisibility(View.VISIBLE);
                    btnBlocked.setVisibility(View.GONE);
                    tvNotification.setText("");
                }
            }
        }
        return false;
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
}
