/*
 * Shows the data packages a subscriber can buy and handles buying one. On each resume it asks the
 * wsGetDataAccountDetail service for the account detail, and handleResult hands its dataPackages
 * list to a PackageAdapter, whose buy and info taps come back to buyPackage and openPackageInfo. A
 * purchase goes to wsDoBuyData, and on success the home activity is notified and the list is
 * reloaded. When the detail or its package list is missing, a dialog sends the user either back or
 * on to ChangeDataPackageFragment. The static renderVolumeLevels builds a row of tappable volume
 * levels for any caller and reports the tapped one through OnLevelSelectedListener.
 */
package com.mq.zaldevel.fragment.buy;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirodor.observer.ObserverManager;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.PackageAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.ModelDataAccountDetail;
import com.mq.zaldevel.model.ModelDataVolumeLevel;
import com.mq.zaldevel.model.ModelDoAction;
import com.mq.zaldevel.model.ModelMainPackage;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.DebugConfig;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;
import java.util.List;

public class BuyDataFragment extends SwipeRefreshFragment {

    /**
     * Receives the level a user taps in a row built by renderVolumeLevels.
     */
    public interface OnLevelSelectedListener {
        void onLevelSelected(ModelDataVolumeLevel level);
    }

    private PackageAdapter adapter;
    private RecyclerView packageList;
    /**
     * Index of the last tapped level, shared by every row and every instance because it is static;
     * it stays -1 until a level is tapped.
     */
    private static int selectedLevel = -1;

    /**
     * Fills layoutLevel with one cell per level, showing its volume and price, and wires each cell
     * to recolour the whole row on tap. volumeLevels must hold at least one entry, since its first
     * element is read before the loop. A zero entry may be added at index 0 of the caller's own
     * list, so the cell count and the indices seen by the listener include it. The first cell
     * starts selected.
     */
    public static void renderVolumeLevels(final Context context, final List<ModelDataVolumeLevel> volumeLevels, final LinearLayout layoutLevel, final OnLevelSelectedListener listener) {
        if (layoutLevel != null) {
            // Cleared first so that repeated calls replace the row rather than append to it.
            layoutLevel.removeAllViews();
        }
        //nếu có volume đầu tiên khác 0 thì thêm style gói zero
        if (volumeLevels.get(0).volume != 0) {
            insertZeroLevel(volumeLevels);
        }
        for (int i = 0; i < volumeLevels.size(); i++) {
            ModelDataVolumeLevel dataVolumeLevel = volumeLevels.get(i);
            View item = LayoutInflater.from(context).inflate(R.layout.cell_mua_them_data_level, layoutLevel, false);
            TextView txtVolume = (TextView) item.findViewById(R.id.txt_volume);
            TextView txtPrice = (TextView) item.findViewById(R.id.txt_price);
            txtVolume.setText(UiUtils.formatVolume(context, dataVolumeLevel.volume));
            txtPrice.setText(UiUtils.formatMoney(context, (double) dataVolumeLevel.price));
            // The first cell hides its left connector and the last cell hides its right one, so
            // the lines only join neighbouring cells; a single level hides both.
            if (i == 0) {
                item.setSelected(true);
                item.findViewById(R.id.line_left).setVisibility(View.GONE);
            }
            if (i == volumeLevels.size() - 1) {
                item.findViewById(R.id.line_right).setVisibility(View.GONE);
            }
            // The tag holds the cell's position, which the click handler reads back as the
            // selected index; it must match the child order in layoutLevel.
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setSelected(true);
                    selectedLevel = (int) v.getTag();
                    //update all levels after selected
                    int colorOff = ContextCompat.getColor(context, com.brirodor.R.color.tab_text_color_n);
                    int colorOn = ContextCompat.getColor(context, com.brirodor.R.color.orange);
                    // Recolours each cell by its position relative to the tapped index. Earlier
                    // cells are selected with both connectors in the on colour, later cells are
                    // unselected with both in the off colour, and the tapped cell gets an on left
                    // connector and an off right one. For example, with four levels and index 2
                    // tapped, cells 0 and 1 are fully on, cell 2 is on only to the left, and cell
                    // 3 is off.
                    for (int k = 0; k < volumeLevels.size(); k++) {
                        View levelView = layoutLevel.getChildAt(k);
                        View colorLeftView = levelView.findViewById(R.id.line_left);
                        View colorRightView = levelView.findViewById(R.id.line_right);
                        if (k < selectedLevel) {
                            colorLeftView.setBackgroundColor(colorOn);
                            colorRightView.setBackgroundColor(colorOn);
                            levelView.setSelected(true);
                        } else if (k > selectedLevel) {
                            levelView.setSelected(false);
                            colorLeftView.setBackgroundColor(colorOff);
                            colorRightView.setBackgroundColor(colorOff);
                        } else {
                            colorLeftView.setBackgroundColor(colorOn);
                            colorRightView.setBackgroundColor(colorOff);
                        }
                    }
                    // The listener must be non-null; it gets the level at the tapped position,
                    // which can be the inserted zero level.
                    listener.onLevelSelected(volumeLevels.get(selectedLevel));
                }
            });
            layoutLevel.addView(item);
        }
    }

    /**
     * Puts a level with volume 0 and price 0 at the front of the given list, shifting every
     * existing level up by one index.
     */
    private static void insertZeroLevel(List<ModelDataVolumeLevel> volumeLevels) {
        ModelDataVolumeLevel volume = new ModelDataVolumeLevel();
        volume.volume = 0;
        volume.price = 0;
        volumeLevels.add(0, volume);
    }

    /**
     * Last account detail that arrived non-null; it is replaced on each refresh that returns one.
     */
    private ModelDataAccountDetail accountDetail = null;
    /**
     * True until the first refreshData call, which loads without showing the swipe spinner.
     */
    private boolean firstLoad = true;

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("WrongConstant")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is set by the base class; when it is present the earlier view is reused and
        // none of the setup below runs again.
        if (rootView != null) {
            return rootView;
        }

        View view = inflater.inflate(R.layout.frgmt_muathem_detail, container, false);
        initHeader(view);
        setupSwipeRefresh(view);

        packageList = (RecyclerView) view.findViewById(R.id.listDataPackages);
        packageList.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        // Buy and info taps in the list are routed to buyPackage and openPackageInfo.
        adapter = new PackageAdapter(new PackageAdapter.PackageActionListener() {

            @Override
            public void onBuyClick(ModelDataVolumeLevel modelDataVolumeLevel, ModelMainPackage modelMainPackage) {
                buyPackage(modelDataVolumeLevel, modelMainPackage);
            }

            @Override
            public void onInfoClick(ModelMainPackage mainPackage) {
                openPackageInfo(mainPackage);
            }

        });
        adapter.setSession(sessionApi);

        packageList.setAdapter(adapter);

        return view;
    }

    /**
     * Opens the detail screen for the package's code; nothing happens when the package or its code
     * is null.
     */
    private void openPackageInfo(ModelMainPackage mainPackage) {
        if (mainPackage != null && mainPackage.code != null) {
            DataPackageInfoFragment f = new DataPackageInfoFragment();
            f.setPackageCode(mainPackage.code);
            openFragment(f);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // Ends any running spinner and clears the flag, so no refresh stays marked as in progress
        // while the fragment is stopped.
        stopRefreshing();
        refreshing = false;
    }

    /**
     * Sends a register request for the package at the chosen level's price and volume, with a
     * loading indicator shown until onBuyResult hides it. A null level sends nothing. No result
     * class is given, so the callback casts any returned object to ModelDoAction to read its user
     * message.
     */
    private void buyPackage(final ModelDataVolumeLevel level, final ModelMainPackage mainPackage) {
        if (level == null) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("actionType", Enums.RegisterAction.Register.getCode());
        params.put("packageCode", mainPackage.code);
        params.put("price", level.price);
        params.put("volume", level.volume);
        params.put("subType", sessionApi.getSubType());

        UiUtils.showLoading(getActivity());
        request("wsDoBuyData", params, null, new BaseFragment.RequestCallback() {

            @Override
            public void onRequestFinish(boolean isSuccess, Object object) {
                if (object != null) {
                    ModelDoAction action = (ModelDoAction) object;
                    onBuyResult(isSuccess, action.userMsg, level);
                } else {
                    onBuyResult(isSuccess, null, level);
                }
            }
        });
    }

    /**
     * Hides the loading indicator first in every case. A failure shows the server message only
     * when one exists and otherwise shows nothing. A success shows the purchase text followed by
     * the level's volume in MB (a volume of 500 gives "500MB"), then notifies the home activity
     * and reloads the list.
     */
    private void onBuyResult(boolean isSuccess, String msg, ModelDataVolumeLevel level) {
        UiUtils.hideLoading();

        if (!isSuccess) {
            if (msg != null) {
                UiUtils.showError(getActivity(), msg);
            }

            return;
        }

        UiUtils.showSuccess(getActivity(), getResources().getString(R.string.noti_purchase_success) + " " + level.volume + "MB");
        // Posts the values 6 and 0 to the observer registered as ACTIVITY_HOME.
        ObserverManager.notifyOne("ACTIVITY_HOME", new Object[]{6, 0});
        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();

        AnalyticsTracker.trackScreen("BuyData");
        // Runs on every resume, so the list is reloaded each time the screen comes back into view.
        refreshData();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_muathem_title);
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        // The first load shows no swipe spinner; later loads mark refreshing and show the spinner.
        if (firstLoad) {
            firstLoad = false;
        } else {
            onRefreshStart();
            refreshing = true;
            swipeRefresh.setRefreshing(true);
        }

        HashMap<String, Object> param = new HashMap<String, Object>();
        param.put("subType", sessionApi.getSubType());
        // The reply is parsed into ModelDataAccountDetail and is always routed through
        // handleResult with no error text.
        request("wsGetDataAccountDetail", param, ModelDataAccountDetail.class, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object obj) {
                handleResult(isSuccess, obj, null);
            }
        });
    }

    @Override
    protected boolean handleResult(boolean isSuccess, Object result, String error) {
        // A null detail raises the no-data dialog before the base class sees the result, so the
        // dialog shows even when super.handleResult reports the result as handled. After that, a
        // non-null detail is stored: if it has no packages the dialog is shown, and otherwise the
        // adapter gets them. Returns false whenever the base class did not handle the result.
        ModelDataAccountDetail detail = (ModelDataAccountDetail) result;
        if (detail == null) {
            showNoDataDialog();
        }
        if (super.handleResult(isSuccess, result, error)) {
            return true;
        }

        if (refreshing) {
            refreshing = false;
        }

        if (detail != null) {
            accountDetail = detail;
            if (accountDetail.dataPackages == null || accountDetail.dataPackages.size() == 0) {
                showNoDataDialog();
                return false;
            }
            adapter.setPackages(accountDetail.dataPackages);
        }

        return false;
    }

    /**
     * Offers two ways out when there are no packages. The positive button pops this screen and
     * opens ChangeDataPackageFragment, while the negative button or cancelling returns to the
     * previous screen. Any exception while building or using the dialog is caught and ignored.
     */
    private void showNoDataDialog() {
        try {
            String msg = getString(R.string.msg_no_data_packet_info);
            new MessageDialog(getActivity()).setMessage(msg).setNegativeButton(getString(R.string.label_btn_close), null).setPositiveButton(getString(com.brirodor.R.string.label_ok), null).setListener(new MessageDialog.MessageDialogListener() {
                @Override
                public void onPositiveClick(MessageDialog dialog) {
                    try {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        //pop current buy data pkg fragment btn back
                        popBackStackSafely();
                        openFragment(new ChangeDataPackageFragment());
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onNegativeClick(MessageDialog dialog) {
                    super.onNegativeClick(dialog);
                    try {
                        goBack();
                    } catch (Exception e) {

                    }

                }

                @Override
                public void onCancel(MessageDialog dialog) {
                    super.onCancel(dialog);
                    try {
                        goBack();
                    } catch (Exception e) {

                    }

                }

            }).show();

        } catch (Exception e) {

        }

    }

    /**
     * Pops the top back-stack entry only when more than one entry exists, so the last entry is
     * kept. DebugConfig.debugMode is switched on for the pop and off again afterwards.
     */
    private void popBackStackSafely() {
        DebugConfig.debugMode = true;
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 1) {
            fm.popBackStack();
        }
        DebugConfig.debugMode = false;
    }
}
