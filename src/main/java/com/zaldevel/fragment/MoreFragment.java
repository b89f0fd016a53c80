/*
 * Shows the account header (name, number, avatar) and a menu of account actions, backed by
 * subscriber info that is read from cache first and then fetched from the network. inflateViews
 * builds the views once, routes every menu and avatar click into one listener, and starts
 * loadSubInfo. The cache arrives in onCacheLoaded, and both cached and fetched results pass
 * through handleResult into showSubInfo, which stores the data on the session and redraws the
 * header. The cacheLoaded flag makes the first loadSubInfo read the cache and every later one,
 * such as after a language change, go to the network with the swipe spinner.
 */
package com.zaldevel.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.adapter.MoreAdapter;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.dialog.LanguageDialog;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.fragment.info.ChangePasswordFragment;
import com.mq.zaldevel.fragment.info.CustomerCareFragment;
import com.mq.zaldevel.fragment.info.ExperienceFragment;
import com.mq.zaldevel.fragment.info.NewsListFragment;
import com.mq.zaldevel.fragment.info.NotificationFragment;
import com.mq.zaldevel.fragment.info.OffersFragment;
import com.mq.zaldevel.fragment.info.SubInfoFragment;
import com.mq.zaldevel.model.ModelSubInfo;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class MoreFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {

    /**
     * Last subscriber info shown; showSubInfo points this and sessionApi.subInfo at the same
     * object, and refreshHeader fills the name only when it is set.
     */
    private ModelSubInfo subInfo;

    ImageView avatarView;
    ImageView diamondIcon;
    TextView userNameView;
    TextView mobileNoView;
    ImageButton moreNotiButton;

    private RecyclerView menuList;
    private View headerView;

    private MoreAdapter menuAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept rootView is returned as is, so views, listeners and the first loadSubInfo are set
        // up only when no view exists yet.
        if (rootView != null) return rootView;
        return inflateViews(R.layout.frgmt_more, inflater, container);
    }

    public View inflateViews(int layoutResId, LayoutInflater inflater, ViewGroup container) {
        rootView = inflater.inflate(layoutResId, container, false);
        headerView = rootView.findViewById(R.id.header);

        moreNotiButton = (ImageButton) rootView.findViewById(R.id.btn_more_noti);
        moreNotiButton.setVisibility(View.VISIBLE);
        moreNotiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                openFragment(new NotificationFragment());
            }
        });

        avatarView = (ImageView) rootView.findViewById(R.id.img_avatar);
        diamondIcon = (ImageView) rootView.findViewById(R.id.ic_diamond);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        mobileNoView = (TextView) rootView.findViewById(R.id.tv_mobile_no);

        // Hidden here; nothing in this class shows it again.
        diamondIcon.setVisibility(View.GONE);

        //init menu list
        menuList = rootView.findViewById(R.id.recycleview);
        menuList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));

        // Links the swipe-refresh view; loadSubInfo and onCacheLoaded null-check swipeRefresh
        // before driving its spinner.
        setupSwipeRefresh(rootView);

        // Held in a final local so the avatar click below can route through the same handler.
        final MoreAdapter.MoreListener menuListener = new MoreAdapter.MoreListener() {
            @Override
            public void onMenuItemClick(final int id)
            {
                // When a swipe refresh is running, the spinner is stopped and the action waits 180
                // ms; otherwise the delay is 0 and the action still runs on a later message-loop
                // pass, not inside the click.
                int delay = 0;
                if (refreshing) {
                    stopRefreshing();
                    refreshing  = false;
                    delay = 180;
                }

                // A Handler built without a Looper binds to the calling thread's looper, here the
                // main thread from the click, so the runnable may touch views.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run()
                    {
                        // Ids are drawable resource ids sent by MoreAdapter, plus R.id.img_avatar
                        // from the header avatar; an id matching no case falls to default and does
                        // nothing.
                        switch (id) {
                            case R.drawable.more_ic_state_offer:
                                openFragment(new OffersFragment());
                                break;

                            case R.drawable.more_ic_state_customer_service: //customer care center
                                openFragment(new CustomerCareFragment());
                                break;

                            case R.drawable.more_ic_state_3g4g://3G.4G Coverage
                                openFragment(new ExperienceFragment());
                                break;

                            // This item opens the R.string.url_policy link through AppHelper
                            // rather than a fragment.
                            case R.drawable.more_ic_state_noti:
                                AppHelper.openUrl(getContext(), getContext().getString(R.string.url_policy));
                                break;

                            // No screen sits behind this item; the user only gets the
                            // not-supported message.
                            case R.drawable.more_ic_state_loyalty:
                                UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                                break;
                            case R.drawable.more_ic_state_rating:
                                openRating();
                                break;
                            case R.drawable.more_ic_state_news:
                                openFragment(new NewsListFragment());
                                break;
                            case R.drawable.more_ic_state_change_language:
                                // The language item opens the language and font dialog built in
                                // switchFontSize.
                                switchFontSize();
                                break;
                            case R.drawable.more_ic_state_pwd: //Change Password
                                openFragment(new ChangePasswordFragment());
                                break;
                            case R.drawable.more_ic_state_logout: //logout
                                AnalyticsTracker.trackScreen("Log Out");
                                // Closing does nothing; the positive button gets a null per-button
                                // listener, and only the dialog listener's onPositiveClick
                                // dismisses the dialog and calls logout.
                                new MessageDialog(getActivity())
                                        .setMessage(getString(R.string.msg_confirm_logout))
                                        .setNegativeButton(getString(R.string.label_btn_close), null)
                                        .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                                        .setListener(new MessageDialog.MessageDialogListener() {
                                            @Override
                                            public void onPositiveClick(MessageDialog dialog) {
                                                dialog.dismiss();
                                                logout();
                                            }
                                        })
                                        .show();
                                break;
                            //Get Subinfo
                            case R.id.img_avatar:
                                openFragment(new SubInfoFragment());
                                break;
                            default:
                                break;
                        }
                    }
                }, delay);

            }

            // Profile clicks do nothing here. SubInfoFragment is opened only through the
            // R.id.img_avatar menu id, which the header's avatar sends.
            @Override
            public void onProfileClick() {
            }
        };
        // Created after the listener exists; showSubInfo later hands loaded data to it through
        // setSubInfo.
        menuAdapter = new MoreAdapter(getActivity(), menuListener, getResources());
        menuList.setAdapter(menuAdapter);
        // Avatar taps reuse the menu path, so they get the same spinner stop and delay before
        // SubInfoFragment opens.
        avatarView.setOnClickListener(v -> menuListener.onMenuItemClick(R.id.img_avatar));
        // Registered before loadSubInfo starts the cache read.
        attachView(this);
        loadSubInfo();


        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Scrolls back to the first item only when animations are on and the list already has
        // rows, before the intro animation plays over the list and header.
        if (AnimationHelper.enabled && menuList != null && menuList.getChildCount() > 0) {
            menuList.scrollToPosition(0);
        }
        AnimationHelper.playIntroAnimation(menuList, headerView);

        AnalyticsTracker.trackScreen("More");

        // A pending avatar load is retried here once; the flag is cleared first so later resumes
        // skip it.
        if (avatarPending) {
            avatarPending = false;
            loadAvatar(avatarView, R.drawable.avatar_default);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The first call only reads the cache. Once onCacheLoaded has set cacheLoaded, every later
     * call skips the cache and requests fresh data with the spinner shown.
     */
    public void loadSubInfo() {
        if (cacheLoaded) {
            // Marks a pull-style refresh; a menu click during it stops the spinner and adds the
            // 180 ms delay.
            refreshing = true;
            if (swipeRefresh != null) {
                swipeRefresh.setRefreshing(refreshing);
            }
            refreshData();
        } else {
            loadCache(ModelSubInfo.class);
        }
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cache) {
        // show cached items first
        if (cache != null) {
            handleResult(true, cache, null);
        }
        // cacheLoaded is set even when no cache exists, so the next loadSubInfo goes straight
        // to the network.
        cacheLoaded = true;

        if (isReady()) {
            // active tab, start refresh now
            if (cache != null) {
                refreshing = true;
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(refreshing);
                }
            }

            refreshData();
        }
    }

    @Override
    protected void refreshData() {

        super.refreshData();

        HashMap<String, Object> params = new HashMap<>();
        // The only request parameter is the session's subscriber type.
        params.put("subType", sessionApi.getSubType());
        String functionName = "wsGetSubInfo";

        Class<?> classType = ModelSubInfo.class;

        request(functionName, params, classType, new BaseFragment.RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                if (success) {
                    // needsRefresh is cleared only on success, but the result is shown and cached
                    // whenever data is not null.
                    needsRefresh = false;
                }
                handleResult(success, data, null);
                // A null result skips the cache save; a non-null one is saved under
                // ModelSubInfo.class, the same key loadSubInfo reads first.
                ModelSubInfo result = (ModelSubInfo) data;
                if (result != null) {
                    saveCache(result, classType);
                }

            }
        });
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
    }

    @Override
    protected boolean handleResult(boolean success, Object data, String messageError) {
        // When the base reports the result as handled, this returns true and the header is left as
        // is; otherwise the data is shown.
        if (super.handleResult(success, data, messageError)) {
            return true;
        }

        showSubInfo((ModelSubInfo) data);

        return false;
    }

    private void showSubInfo(ModelSubInfo data) {
        // Null data leaves the session, header and adapter unchanged.
        if(data == null){
            return;
        }
        // Stored on the session first so sessionApi.subInfo and the subInfo field hold the same
        // object.
        sessionApi.subInfo = data;
        this.subInfo = sessionApi.subInfo;
        menuAdapter.setSubInfo(data);
        refreshHeader();
    }
    private void refreshHeader() {
        if (subInfo != null) {
            userNameView.setText(subInfo.name);
        }

        // The number comes from the AccountSession singleton and is set even when subInfo is null.
        mobileNoView.setText(AccountSession.getInstance().getIsdn());

        //refresh avatar
        loadAvatar(avatarView, R.drawable.avatar_default);
    }


    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();
        // Adapter texts are rebuilt for the new language before loadSubInfo, which after the first
        // cache read always fetches from the network.
        if (menuAdapter != null) {
            menuAdapter.refresh(getActivity());
        }
        loadSubInfo();
    }


    protected void switchFontSize() {
        // The dialog gets the current language and the stored user_font flag as its starting
        // state.
        LanguageDialog dialog = new LanguageDialog(getActivity(),
                sessionApi.language,
                PrefsHelper.isFontEnabled(getContext(), "user_font"),
                new LanguageDialog.LanguageListener() {
                    @Override
                    public void selectEnglish() {
                        toggleLanguage();
                    }

                    @Override
                    public void selectUnicode() {
                        // Unicode and Zawgyi both switch the app to "my" and differ only in the
                        // user_font flag, true here and false below; each then notifies observers
                        // with 4, as the English choice does.
                        PrefsHelper.setFontEnabled(getContext(), "user_font", true);
                        ((ZaldeVelApp) getActivity().getApplication()).setLanguage("my");
                        ObserverManager.notifyAll(Integer.valueOf(4));
                    }

                    @Override
                    public void selectZawgyi() {
                        PrefsHelper.setFontEnabled(getContext(), "user_font", false);
                        ((ZaldeVelApp) getActivity().getApplication()).setLanguage("my");
                        ObserverManager.notifyAll(Integer.valueOf(4));
                    }
                });
        // Outside taps do not close the dialog, but back still cancels it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Sets English; choosing it while in English keeps English.
     */
    private void toggleLanguage() {
        ((ZaldeVelApp) getActivity().getApplication()).setLanguage("en");
        ObserverManager.notifyAll(Integer.valueOf(4));
    }


}
