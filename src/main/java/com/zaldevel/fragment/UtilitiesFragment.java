/*
 * Shows the utilities menu as a vertical list and turns each tapped entry, identified by its
 * label's string resource id, into a screen, dialog, activity or "not supported" message. The list
 * starts on the grouped adapter. The header button fills a flat search adapter from the grouped
 * adapter's items, and typing switches the RecyclerView between the two adapters while filtering
 * the flat one. Both adapters report clicks to handleMenuItem, so an entry is routed the same way
 * whether it was picked from the full list or from search results. Most entries first check a
 * remote function switch from the config manager.
 */
package com.zaldevel.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.UtilitiesAdapter;
import com.mq.zaldevel.adapter.UtilItemAdapter;
import com.mq.zaldevel.activity.ActivityMyLuck;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.UiUtils;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.fragment.buy.ClaimScratchFragment;
import com.mq.zaldevel.fragment.buy.RestoreNumberFragment;
import com.mq.zaldevel.fragment.buy.LockIsdnFragment;
import com.mq.zaldevel.fragment.buy.BuyNumberFragment;
import com.mq.zaldevel.fragment.buy.BuyDataFragment;
import com.mq.zaldevel.fragment.buy.LoanFragment;
import com.mq.zaldevel.fragment.buy.MyShareFragment;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.buy.ChangeSimFragment;
import com.mq.zaldevel.fragment.buy.ChargeSummaryFragment;
import com.mq.zaldevel.fragment.buy.FindStoreFragment;
import com.mq.zaldevel.fragment.buy.GetPasswordFragment;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.model.FunctionConfig;
import com.vtg.app.mymytel.R;

public class UtilitiesFragment extends BaseFragment {

    private RecyclerView recyclerView;
    /**
     * Created lazily on the first header button click and null until then, which is why the search
     * watcher checks it before filtering.
     */
    private UtilItemAdapter searchAdapter;
    private UtilitiesAdapter utilitiesAdapter;
    /**
     * Becomes true on any text change in the search field and is reset to false each time the
     * search panel is opened.
     */
    private boolean searching = false;
    /**
     * Last text typed in the search field. A value that is blank after trimming puts the grouped
     * list back.
     */
    private String searchText = "";

    /**
     * Passed with the list to the intro animation on every resume.
     */
    private View header;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the base class already holds a root view, it is returned as is and no new list or
        // adapters are built.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_utilities, container, false);

        header = view.findViewById(R.id.header);

        initList(view);
        initHeader(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Jumps back to the top only when animation is enabled and the list already has rows. A
        // null or empty list is left untouched.
        if (AnimationHelper.enabled && null != recyclerView && recyclerView.getChildCount() > 0) {
            recyclerView.scrollToPosition(0);
        }
        AnimationHelper.playIntroAnimation(recyclerView, header);
        AnalyticsTracker.trackScreen("Utilities");
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHeaderButtonClick() {
        if (null == searchAdapter) {
            // Built once and reused. Its clicks go to the same handleMenuItem as the grouped list,
            // so search results behave like the menu rows.
            searchAdapter = new UtilItemAdapter(new UtilitiesAdapter.UtilClickListener() {
                @Override
                public void onUtilItemClick(int item) {
                    handleMenuItem(item);
                }
            });
        }
        // Fill the search list with all items before the search bar opens
        if (!isSearchActive()) {
            // Skipping the reload while a search is active keeps the flat adapter's current
            // filtered contents.
            searchAdapter.replaceItems(utilitiesAdapter.getFlatItems());
        }
        showSearchPanel();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_02);
    }

    @Override
    protected boolean hasBackButton() {
        return false;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.bg_btn_state_search;
    }

    @Override
    protected void showSearchPanel() {
        // Cleared before the base opens the panel. It turns true again on the first keystroke.
        searching = false;
        super.showSearchPanel();
    }

    @Override
    protected TextWatcher createSearchWatcher() {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change re-chooses the adapter. For example, "  " trims to empty and
                // restores the grouped list, while "da" shows the flat adapter.
                searching = true;
                searchText = s.toString();
                if (searchText.trim().equals("")) {
                    recyclerView.setAdapter(utilitiesAdapter);
                } else {
                    recyclerView.setAdapter(searchAdapter);
                }
                // The filter runs even for blank text, but only once the flat adapter exists,
                // which requires the header button to have been pressed at least once.
                if (null != searchAdapter) {
                    searchAdapter.getFilter().filter(searchText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    private void initList(View v) {
        utilitiesAdapter = new UtilitiesAdapter(getActivity(), new UtilitiesAdapter.UtilClickListener() {
            @Override
            public void onUtilItemClick(int item) {
                handleMenuItem(item);
            }
        }, getResources());

        recyclerView = (RecyclerView) v.findViewById(R.id.list_view);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false after hiding the keyboard leaves the touch unconsumed, so the
                // list still scrolls and its rows still receive clicks.
                hideKeyboard();
                return false;
            }
        });
        recyclerView.setAdapter(utilitiesAdapter);
    }

    private void handleMenuItem(int menuItem) {
        // The argument is the string resource id of the tapped label, and ids with no case are
        // ignored. Gated entries follow one pattern: look up the function config by key, open the
        // screen only when it exists and its enable flag is true, and otherwise show the
        // not-supported message. A missing config therefore counts as disabled.
        switch (menuItem) {
            case R.string.label_myID:
                // This entry opens the update URL and then closes the host activity.
                updateApp();
                break;
            case R.string.label_mycredit:
                // Opened without consulting any function switch.
                openFragment(new LoanFragment());
                break;
            case R.string.label_util_item_chuyentien:
                FunctionConfig function_transfiiter = AppConfigManager.getInstance().getFunctionConfig("i_share");
                if (null != function_transfiiter && function_transfiiter.enable) {
                    openFragment(new GetPasswordFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_ungtien:
                // openAirtime ignores its argument. It decides from the prepaid status and the
                // "airtime" switch instead.
                openAirtime(null);
                break;
            case R.string.label_util_item_timcuahang:
                FunctionConfig function_find_store = AppConfigManager.getInstance().getFunctionConfig("find_a_store");
                if (null != function_find_store && function_find_store.enable) {
                    openFragment(new FindStoreFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_napcuoc:
                FunctionConfig function_recharge = AppConfigManager.getInstance().getFunctionConfig("recharge");
                if (null != function_recharge && function_recharge.enable) {
                    // Once recharge is enabled, the static constant picks between the recharge
                    // dialog and the top-up screen.
                    if (AppConstants.useRechargeDialog) {
                        showRechargeDialog(null);
                    } else {
                        openFragment(new CardTopUpFragment());
                    }
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_tracuoc:
                FunctionConfig function_charge_hist = AppConfigManager.getInstance().getFunctionConfig("charge_his");
                if (null != function_charge_hist && function_charge_hist.enable) {
                    openFragment(new ChargeSummaryFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_muaso:
                FunctionConfig function_number_purchase = AppConfigManager.getInstance().getFunctionConfig("number_purchase");
                if (null != function_number_purchase && function_number_purchase.enable) {
                    // The same screen serves buying a number and changing a number, told apart by
                    // the service command passed to it.
                    openFragment(new BuyNumberFragment().setServiceCode(Enums.ServiceCommand.MuaSo));
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_doiso:
                FunctionConfig function_change_number = AppConfigManager.getInstance().getFunctionConfig("change_number");
                if (null != function_change_number && function_change_number.enable) {
                    openFragment(new BuyNumberFragment().setServiceCode(Enums.ServiceCommand.DoiSo));
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_myshare:
                openFragment(new MyShareFragment());
                break;
            case R.string.label_util_item_doisim:
                FunctionConfig function_change_sim = AppConfigManager.getInstance().getFunctionConfig("change_sim");
                if (null != function_change_sim && function_change_sim.enable) {
                    openFragment(new ChangeSimFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_doidata:
                FunctionConfig function_data_plans = AppConfigManager.getInstance().getFunctionConfig("data_plans");
                if (null != function_data_plans && function_data_plans.enable) {
                    openFragment(new ChangeDataPackageFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_muadata:
                FunctionConfig function_data = AppConfigManager.getInstance().getFunctionConfig("data_purchase");
                if (null != function_data && function_data.enable) {
                    // Buying data requires the session to report a non-empty current data package
                    // name. Otherwise a dialog is shown instead, where confirm opens the
                    // change-package screen and close only dismisses it.
                    if (null != sessionApi && null != sessionApi.subAccountInfo && null != sessionApi.subAccountInfo.dataPkgName && !sessionApi.subAccountInfo.dataPkgName.isEmpty()) {
                        openFragment(new BuyDataFragment());
                    } else {
                        // Logged as its own screen so that the empty-package prompt can be
                        // counted.
                        AnalyticsTracker.trackScreen("NotifyEmptyDataPurchase");
                        new MessageDialog(getActivity())
                                .setMessage(getString(R.string.notify_empty_data_purchase))
                                .setNegativeButton(getString(R.string.label_btn_close), null)
                                .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                                .setListener(new MessageDialog.MessageDialogListener() {
                                    @Override
                                    public void onPositiveClick(MessageDialog md) {
                                        md.dismiss();
                                        openFragment(new ChangeDataPackageFragment());
                                    }
                                }).show();
                    }
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_khoagoidi:
                FunctionConfig function_lock_sim = AppConfigManager.getInstance().getFunctionConfig("lock_sim");
                if (null != function_lock_sim && function_lock_sim.enable) {
                    openFragment(new LockIsdnFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_util_item_khoiphucso:
                FunctionConfig function_restore_number = AppConfigManager.getInstance().getFunctionConfig("restore_number");
                if (null != function_restore_number && function_restore_number.enable) {
                    openFragment(new RestoreNumberFragment());
                } else {
                    UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                }
                break;
            case R.string.label_eload_scratch_claim:
                // Like the loan and share entries, this opens without any function switch check.
                openFragment(new ClaimScratchFragment());
                break;
            case R.string.label_game_logo:
                // Launches a separate activity rather than a fragment inside this host.
                startActivity(new Intent(getActivity(), ActivityMyLuck.class));
                break;
        }
    }

    private void updateApp() {
        AppHelper.openUrl(getContext(), getString(R.string.url_update_version_app));
        // Finishing the activity right after opening the URL takes the user out of this screen, so
        // nothing runs after it.
        getActivity().finish();
    }

    private void openAirtime(final FunctionConfig functionConfig) {
        // Non-prepaid subscribers get a distinct message before the airtime switch is even read.
        // Prepaid users with the switch off get the generic one.
        if (sessionApi.isPrepaid()) {
            FunctionConfig airtimeFuntion = AppConfigManager.getInstance().getFunctionConfig("airtime");
            if (null != airtimeFuntion && airtimeFuntion.enable) {
                VasFunctionFragment vasFF = new VasFunctionFragment();
                // The title depends only on the language code: "en" gets the English title, and
                // any other code gets the other literal.
                if (AppHelper.getCurrentLanguage(getActivity()).equalsIgnoreCase("en")) {
                    vasFF.setTitle("Airtime Credit");
                } else {
                    vasFF.setTitle("\u0e9a\u0ecd\u0ea5\u0eb4\u0e81\u0eb2\u0e99\u0ea2\u0eb7\u0ea1\u0ec0\u0e87\u0eb5\u0e99");
                }
                // Becomes the serviceCode parameter of the page request and the suffix of that
                // fragment's cache key, so it must be set before the fragment creates its view.
                vasFF.setServiceCode("AIRTIME");
                openFragment(vasFF);
            } else {
                UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
            }
        } else {
            UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported_debit_air_time));
        }
    }

    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        updateTitle();
        // Reloads the grouped adapter with the activity so the labels follow the new language. The
        // title is refreshed separately by updateTitle.
        utilitiesAdapter.reload(getActivity());
    }

}
