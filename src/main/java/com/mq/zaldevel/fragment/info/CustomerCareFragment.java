/*
 * Shows a menu of support options and handles their clicks. SupportMenuAdapter reports each click
 * as a drawable resource id. Chat opens the call-centre SDK at once for the signed-in number. Call
 * us first asks for confirmation, then opens the SDK's selection with the account id and API token
 * read from SettingsConfig. The FAQs and community open web pages. The SDK is set up with this
 * activity in onViewCreated, and its token-invalid callback is routed to handleUnauthorized().
 */
package com.mq.zaldevel.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.BriroDor;
import com.brirodor.configs.SettingsConfig;
import com.mq.zaldevel.adapter.SupportMenuAdapter;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.ConfirmDialog;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Logger;
import com.vtg.app.mymytel.R;

/**
 * The More tab's customer care: chat, community, call us and FAQs (SupportMenuAdapter's rows).
 * Chat and call us open the call-centre SDK (com.brirodor) for the signed-in number, with the
 * call centre's account id and API token from the settings (SettingsConfig).
 */
public class CustomerCareFragment extends BaseFragment implements SupportMenuAdapter.MenuItemListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView is reused as is, so the list and adapter are built only on the first
        // inflate.
        if (rootView != null) return rootView;
        View view = inflater.inflate(R.layout.frgmt_customer_care, container, false);
        initHeader(view);
        RecyclerView menuList = (RecyclerView) view.findViewById(R.id.recycleview);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // Passing this as the listener routes row clicks back to onMenuItemClick.
        menuList.setAdapter(new SupportMenuAdapter(getActivity(), this, getResources()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The SDK shows its screens as dialogs over this activity.
        BriroDor.instance.init(getActivity().getSupportFragmentManager(), getActivity());
        // The call centre refused the token (HTTP 401): the user signs in again.
        BriroDor.instance.setTokenIvalidListener(new BriroDor.TokenIvalidListener() {
            @Override
            public void tokenIvalid() {
                handleUnauthorized();
            }
        });
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_more_customer_service);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    public void onMenuItemClick(int resourceId) {
        // The drawable id serves as the item key; an id not listed here is ignored.
        switch (resourceId) {
            case R.drawable.cskh_ic_state_chat:
                // An exception from the SDK is only logged; the user sees no error and stays on
                // this screen.
                try {
                    BriroDor.instance.showChatView(sessionApi.getIsdn());
                } catch (Exception e) {
                    Logger.logException(tag, e);
                }
                break;
            // Call us goes through a confirmation dialog first, while chat opens directly.
            case R.drawable.more_ic_state_customer_service:
                confirmCall();
                break;
            case R.drawable.cskh_ic_state_faq:
                // Both links come from string resources, so they can differ by app language.
                AppHelper.openUrl(getContext(), getString(R.string.url_cskh_faqs));
                break;
            case R.drawable.cskh_ic_state_giaidap:
                AppHelper.openUrl(getContext(), getString(R.string.url_cskh_community));
                break;
            default:
                break;
        }
    }

    /**
     * Once confirmed, the call centre's selection: voice call, video call or chat.
     */
    private void confirmCall() {
        // The SDK is called only from onConfirm; dismissing the dialog does nothing.
        new ConfirmDialog(getActivity(), new ConfirmDialog.ConfirmListener() {
            @Override
            protected void onConfirm(ConfirmDialog dialog) {
                try {
                    // The id and token are read each time a call is confirmed, with a string
                    // resource passed alongside each settings key.
                    BriroDor.instance.showSelectionFragment(sessionApi.getIsdn(),
                            SettingsConfig.get(getContext(), SettingsConfig.KEY_ACCOUNT_ID, R.string.callcentre_account_id),
                            SettingsConfig.get(getContext(), SettingsConfig.KEY_API_TOKEN, R.string.callcentre_api_token));
                } catch (Exception e) {
                    Logger.logException(tag, e);
                }
            }
        }).setTitleText(getString(R.string.title_confirm_call_cskh))
                .setYesText(getString(R.string.label_btn_call_now))
                .show();
    }
}
