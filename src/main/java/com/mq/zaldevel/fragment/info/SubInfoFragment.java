/*
 * Shows the subscriber's profile details, first from cache and then refreshed from the server,
 * with links to edit the profile and to find a store. initData loads the cached ModelSubInfo or,
 * once the cache has been loaded, starts a refresh, and onCacheLoaded shows the cached copy and
 * then refreshes. refreshData requests wsGetSubInfo for the session's subscriber type, passes the
 * reply to handleResult and caches any non-null result. showSubInfo writes the result into
 * sessionApi.subInfo and fills the text fields. An edit-success notification runs the refresh
 * again.
 */
package com.mq.zaldevel.fragment.info;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.SwipeRefreshFragment;
import com.mq.zaldevel.fragment.buy.FindStoreFragment;
import com.mq.zaldevel.model.ModelSubInfo;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.DateUtils;
import com.vtg.app.mymytel.R;

import java.util.HashMap;

public class SubInfoFragment extends SwipeRefreshFragment implements BaseFragment.BaseContractView {

    /**
     * Holds the same object as sessionApi.subInfo after the latest shown result.
     */
    private ModelSubInfo subInfo;

    private TextView nameView;
    private TextView phoneView;
    private TextView birthdayView;
    private TextView occupationView;
    private TextView hobbyView;
    private TextView emailView;
    private ImageView avatarView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the view kept from the first creation, so views and listeners are set up only
        // once.
        if (rootView != null) return rootView;
        return createView(R.layout.frgmt_personal_info, inflater, container);
    }

    private View createView(int layoutId, LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(layoutId, container, false);

        initHeader(view);
        setupSwipeRefresh(view);

        View findStore = view.findViewById(R.id.btn_find_store);
        findStore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStoreFinder();
            }
        });
        nameView = view.findViewById(R.id.txt_name);
        phoneView = view.findViewById(R.id.txt_phone_num);
        birthdayView = view.findViewById(R.id.txt_birthday);
        occupationView = view.findViewById(R.id.txt_occupation);
        hobbyView = view.findViewById(R.id.txt_hobby);
        emailView = view.findViewById(R.id.txt_email);
        avatarView = view.findViewById(R.id.img_avatar);

        // The avatar is loaded here and again in onResume, so a changed avatar shows when the user
        // returns to this screen.
        loadAvatar(avatarView, R.drawable.avatar_default_dark);

        attachView(this);
        initData();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsTracker.trackScreen("SubInfo");
        loadAvatar(avatarView, R.drawable.avatar_default_dark);
    }

    @Override
    public void onStop() {
        super.onStop();
        stopRefreshing();
        refreshing = false;
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_person_info);
    }

    @Override
    protected void onHeaderButtonClick() {
        // The header button, drawn with the edit icon from getIconRes, opens the edit screen.
        openFragment(new PersonalInfoEditFragment());
    }

    private void openStoreFinder() {
        openFragment(new FindStoreFragment());
    }

    public void initData() {
        // After the cache has been loaded once, each call reloads from the server with the swipe
        // spinner on.
        if (cacheLoaded) {
            refreshing = true;
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            refreshData();
        }
        else loadCache(ModelSubInfo.class);
    }

    @Override
    public void onCacheLoaded(ModelCacheExt cacheExt) {
        if (cacheExt != null) handleResult(true, cacheExt, null);
        cacheLoaded = true;
        if (isReady()) {
            // The swipe spinner is turned on only when cached data is already on screen.
            if (cacheExt != null) {
                refreshing = true;
                if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            }
            refreshData();
        }
    }

    @Override
    protected void refreshData() {
        super.refreshData();

        HashMap<String, Object> params = new HashMap<>();
        params.put("subType", sessionApi.getSubType());

        request("wsGetSubInfo",
                params,
                ModelSubInfo.class,
                new BaseFragment.RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object data) {
                        // handleResult runs even on failure; only a non-null result overwrites the
                        // cache.
                        handleResult(success, data, null);
                        ModelSubInfo result = (ModelSubInfo) data;
                        if (result != null) saveCache(result, ModelSubInfo.class);
                    }
                }
        );
    }

    @Override
    protected void onRefreshStart() {
        super.onRefreshStart();
    }

    @Override
    protected boolean handleResult(boolean success, Object data, String code) {
        // A true from the base handler ends handling, so the fields keep their previous values.
        if (super.handleResult(success, data, code)) return true;

        ModelSubInfo info = (ModelSubInfo) data;
        showSubInfo(info);
        return false;
    }

    private void showSubInfo(ModelSubInfo info) {
        // A null result leaves both the fields and the session copy unchanged.
        if (info == null) return;
        // The result is kept on the session object as well as in this fragment.
        sessionApi.subInfo = info;
        subInfo = sessionApi.subInfo;
        nameView.setText(subInfo.name);
        // The phone number comes from the session, not from the fetched info.
        phoneView.setText(sessionApi.getIsdn());
        // The birthday is formatted with the pattern dd/MM/yyyy before display.
        birthdayView.setText(DateUtils.formatDate(subInfo.birthday, "dd/MM/yyyy"));
        occupationView.setText(subInfo.job);
        hobbyView.setText(subInfo.hobby);
        emailView.setText(subInfo.email);
    }

    @Override
    public void onNotify(String from, String key, Object data) {
        // Only this key triggers a reload, with refreshing and the spinner set as for a
        // pull-to-refresh; other notifications are ignored.
        if (key.equals("KEY_EDIT_INFO_SUCCESS")) {
            refreshing = true;
            if (swipeRefresh != null) swipeRefresh.setRefreshing(true);
            refreshData();
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getIconRes() {
        return R.drawable.bg_btn_state_header_edit;
    }
}
