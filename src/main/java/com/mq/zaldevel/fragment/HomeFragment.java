/*
 * Shows a subscriber's home screen, with name, number, plan, balances, remaining data, four
 * configurable function tiles and a looping banner of hot news. Cached main and account info
 * appear at once; refreshData then calls wsGetSubMainInfo, and its callback chains loadAppConfig,
 * loadSubAccountInfo and updateDeviceToken. App config entries fill the tiles by index through the
 * functIcons list, and updateFunctions loads their icons with Glide. Every click goes through
 * runAfterRefresh to onActionClick, which opens a sub-fragment and shows cacheTabView first;
 * onResume hides cacheTabView again. AppConfigManager gets the activity as context while the
 * fragment is started or building its view, and null after onStop or onDestroyView.
 */
package com.mq.zaldevel.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.imbryk.viewPager.LoopViewPagerCustomDuration;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.config.AppConfigManager;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.fragment.buy.BuyDataFragment;
import com.mq.zaldevel.fragment.buy.BuyNumberFragment;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.buy.ChangeSimFragment;
import com.mq.zaldevel.fragment.buy.ChargeSummaryFragment;
import com.mq.zaldevel.fragment.buy.FindStoreFragment;
import com.mq.zaldevel.fragment.buy.LockIsdnFragment;
import com.mq.zaldevel.fragment.buy.MyShareFragment;
import com.mq.zaldevel.fragment.buy.ReserveNumberFragment;
import com.mq.zaldevel.fragment.buy.RestoreNumberFragment;
import com.mq.zaldevel.fragment.home.HomeDetailNewFragment;
import com.mq.zaldevel.fragment.info.NewsDetailFragment;
import com.mq.zaldevel.fragment.info.NewsListFragment;
import com.mq.zaldevel.fragment.info.NotificationFragment;
import com.mq.zaldevel.fragment.info.OffersFragment;
import com.mq.zaldevel.fragment.info.PersonalInfoFragment;
import com.mq.zaldevel.fragment.info.PromotionDetailFragment;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.model.ModelAppConfig;
import com.mq.zaldevel.model.ModelAppConfigWrapper;
import com.mq.zaldevel.model.ModelHotNews;
import com.mq.zaldevel.model.ModelNews;
import com.mq.zaldevel.model.ModelPromotion;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.model.ModelSubAccountInfo;
import com.mq.zaldevel.model.ModelSubMainInfo;
import com.mq.zaldevel.model.login.ModelListHotNews;
import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.FunctIcon;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.zaldevel.fragment.ServicesFragment;
import com.zaldevel.fragment.VasFunctionFragment;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.vtg.app.mymytel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The view tree is built once and kept in rootView, so every field below that points at a view
 * stays valid for as long as rootView is reused. Network results come back through the base class
 * request callbacks.
 */
public class HomeFragment extends BaseFragment {
    /**
     * Config items for the home screen. Index i pairs with functIcons entry i for the first four
     * slots, and the list is replaced each time updateFunctions reads the config.
     */
    List<ModelAppConfig.FunctItem> functItems = new ArrayList<>();
    /**
     * Null until setLanguage runs in onCreateView. It selects which title getTitle returns for
     * config items and VAS entries.
     */
    private String languageCode = null;
    /**
     * The insertion order in initFunctIcons is the order that tile clicks and label updates match
     * against functItems.
     */
    private List<FunctIcon> functIcons = new ArrayList<>();
    /**
     * The list instance is shared with BannerAdapter. setHotNews clears and refills it in place so
     * that the adapter always reads the current items.
     */
    private List<ModelHotNews> hotNews = new ArrayList<>();
    /**
     * Made visible before a sub-fragment opens, and hidden again in onResume when this screen
     * returns.
     */
    private View cacheTabView;
    private ScrollView scrollContainer;
    private View headerView;
    private ImageButton notiButton;
    private ImageButton detailButton;
    private SwipeRefreshLayout swipeRefresh;
    private TextView userNameView;
    private TextView mainPlanView;
    private TextView mainAccountView;
    private TextView promoAccountView;
    private TextView dataRemainingView;
    private TextView mainCurrencyView;
    private TextView promoCurrencyView;
    /**
     * Stays null until setupBanner runs from the first banner image callback. startAutoScroll and
     * the see-all click both check it first.
     */
    private LoopViewPagerCustomDuration bannerPager;
    /**
     * A Handler made with no arguments is bound to the looper of the thread that constructs the
     * fragment, so the scroll task runs there.
     */
    private Handler autoScrollHandler = new Handler();
    /**
     * Moves to the next page and wraps to the first after the last. With 3 pages, page 2 goes to 0
     * and page 1 goes to 2. The task does not post itself again; the pager's return to idle calls
     * startAutoScroll, which queues the next tick.
     */
    private Runnable autoScrollTask = new Runnable() {
        public void run() {

            int newPosition = bannerPager.getCurrentItem() == (bannerPager.getAdapter()
                    .getCount() - 1) ? 0 : bannerPager.getCurrentItem() + 1;
            bannerPager.setCurrentItem(newPosition, true);
        }
    };
    /**
     * Shared by the header views and the tiles. The action is deferred through runAfterRefresh so
     * the refresh spinner is stopped before any screen opens.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            runAfterRefresh(new Runnable() {
                @Override
                public void run() {
                    onActionClick(v);
                }
            });
        }
    };
    private ImageView avatarView;
    /**
     * Set from outside by setPendingRefresh and used once in onResume, which clears it before
     * calling refreshData.
     */
    private boolean pendingRefresh = false;

    /**
     * When rootView already exists, the earlier view is returned as it is, so the setup below runs
     * only once for each rootView, listeners and loaded data included.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView != null) {
            return rootView;
        }
        rootView = inflater.inflate(R.layout.frgmt_home, container, false);
        scrollContainer = (ScrollView) rootView.findViewById(R.id.scroll_container);

        this.cacheTabView = rootView.findViewById(R.id.cacheTab);
        this.headerView = rootView.findViewById(R.id.header);

        this.notiButton = (ImageButton) rootView.findViewById(R.id.btn_home_noti);
        this.detailButton = (ImageButton) rootView.findViewById(R.id.btn_home_detail);
        // The notification and detail buttons share clickListener. Only the notification button is
        // shown, but both ids lead into onActionClick.
        this.notiButton.setOnClickListener(clickListener);
        this.detailButton.setOnClickListener(clickListener);
        this.notiButton.setVisibility(View.VISIBLE);
        this.detailButton.setVisibility(View.GONE);

        this.swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh reloads main info and forces a hot news fetch that skips the cache. When
        // there is no network the spinner is cancelled and no request is made.
        this.swipeRefresh.setColorSchemeResources(com.brirodor.R.color.colorPrimary);
        this.swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (!isNetworkAvailable()) {
                    swipeRefresh.setRefreshing(false);
                    return;
                }

                swipeRefresh.setRefreshing(true);

                // refreshData sets the spinner itself. onMainInfoLoaded clears it when the
                // response arrives.
                refreshData();
                loadHotNews(true);
                // check for updated app config
                loadAppConfig();
            }
        });

        // Setup fixed content
        this.userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        this.userNameView.setOnClickListener(clickListener);
        this.mainPlanView = (TextView) rootView.findViewById(R.id.txt_goi_cuoc_goi_chinh);
        this.mainAccountView = (TextView) rootView.findViewById(R.id.txt_tk_chinh);
        this.promoAccountView = (TextView) rootView.findViewById(R.id.txt_tk_km);
        this.dataRemainingView = (TextView) rootView.findViewById(R.id.txt_data_con_lai);
        TextView mobileNo = (TextView) rootView.findViewById(R.id.tv_mobile_no);
        mobileNo.setOnClickListener(clickListener);
        this.avatarView = (ImageView) rootView.findViewById(R.id.img_avatar);
        this.avatarView.setOnClickListener(clickListener);
        // The number comes straight from the session and is not refreshed by later requests.
        mobileNo.setText(sessionApi.getIsdn());

        // The label fields must be bound before setFixedLabels or onLanguageChanged can use them.
        // Passing false below stores the language without refreshing any label.
        bindFunctLabels();
        // Set default language.
        String language = AppHelper.getCurrentLanguage(getActivity());
        // Language.fromCode turns any code other than "en" into LocalLanguage, so the stored code
        // is always one of the two enum codes.
        setLanguage(Language.fromCode(language), false);

        // Each id here gets clickListener. The result of findViewById is used without a null
        // check, so each of these ids must exist in frgmt_home.
        int[] ids = {
                R.id.layout02,
                R.id.funct_01,
                R.id.funct_02,
                R.id.funct_03,
                R.id.funct_06,
                R.id.funct_07,
                R.id.funct_08,
                R.id.funct_10,
                R.id.btn_see_all,
        };
        for (int id : ids) {
            View view = rootView.findViewById(id);
            view.setOnClickListener(clickListener);
            // The see-all view is a TextView in the layout. It is kept so its text can be set
            // here.
            if (id == R.id.btn_see_all) {
                this.seeAllLabel = (TextView) view;
                this.seeAllLabel.setText(R.string.label_btn_see_all);
            }
        }
        // The cached models are shown before any request returns, so the header is filled even
        // when the device is offline. showAccountInfo also stores the cached model in
        // sessionApi.subAccountInfo.
        ModelSubMainInfo modelSubMainInfo = ModelSubMainInfo.loadFromCache(getActivity());
        showMainInfo(modelSubMainInfo);
        showAccountInfo(ModelSubAccountInfo.loadFromCache(getActivity()), false);

        // The config manager needs a context before loadAppConfig runs from the main-info
        // callback.
        AppConfigManager.getInstance().setContext(getActivity());
        // This must run before updateFunctions can be reached, because that method indexes
        // functIcons by slot. The only call to updateFunctions comes later through the network
        // callbacks.
        initFunctIcons();
        refreshData();
        loadHotNews(false);
        loadAvatar(avatarView, R.drawable.avatar_default);
        // Do pending action if we have noti data
        Handler handler = new Handler();
        // Pending notification data is handled one second after the view is built, so its target
        // screen opens over the home screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                HomeFragment.this.handlePendingNotifications();
            }
        }, 1000);
        return rootView;
    }

    /**
     * There are four configurable slots. Entries 0 to 3 are the funct_01, funct_02, funct_06 and
     * funct_07 views, each with its icon id and label id.
     */
    private void initFunctIcons() {
        functIcons.add(new FunctIcon(R.id.funct_01, R.id.funct_01_icon, R.id.funct_01_label));
        functIcons.add(new FunctIcon(R.id.funct_02, R.id.funct_02_icon, R.id.funct_02_label));
        functIcons.add(new FunctIcon(R.id.funct_06, R.id.funct_06_icon, R.id.funct_06_label));
        functIcons.add(new FunctIcon(R.id.funct_07, R.id.funct_07_icon, R.id.funct_07_label));
    }

    /**
     * Does nothing when there is no config or when its home list is null or empty. needSave is
     * true only after a fresh download from loadAppConfig, and it makes cacheFunctIcons store the
     * remote icons locally.
     */
    public void updateFunctions(Boolean needSave) {
        ModelAppConfig appConfig = AppConfigManager.getInstance().getConfig();
        if (appConfig == null) {
            return;
        }
        functItems = appConfig.home;
        if (functItems == null || functItems.isEmpty()) {
            return;
        }
        // Fills the four configurable slots, or as many as the home list holds. A null entry leaves
        // that slot's icon and label unchanged.
        for (int i = 0; i < Math.min(4, functItems.size()); i++) {
            final ModelAppConfig.FunctItem fItem = functItems.get(i);
            if (fItem == null) {
                continue;
            }

            // Both views are found through the slot's ids, so config item i always draws into the
            // tile at functIcons index i.
            final ImageView imageIcon = (ImageView) rootView.findViewById(functIcons.get(i).iconId);
            final TextView textLabel = (TextView) rootView.findViewById(functIcons.get(i).labelId);
            // The target tints the loaded drawable with icon_color_n in SRC_IN mode. That keeps
            // the icon's shape and replaces its colours, so remote icons and local ones match.
            SimpleTarget target = new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    applyIcon((GlideDrawable) resource, glideAnimation);
                }

                public void applyIcon(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    resource.setColorFilter(getResources().getColor(com.brirodor.R.color.icon_color_n),
                            PorterDuff.Mode.SRC_IN);
                    imageIcon.setImageDrawable(resource.getCurrent());
                }
            };
            // An icon path containing "http" is fetched from the network. Any other path is
            // treated as a file written earlier by cacheFunctIcons.
            if (fItem.normalIconUrl.contains("http")) {
                // When the tile already shows an icon, that drawable becomes the placeholder, so
                // the tile does not go blank while the new image loads. On failure ic_default is
                // shown.
                if (imageIcon.getDrawable() == null) {
                    Glide.with(getActivity()).load(fItem.normalIconUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate().error(R.drawable.ic_default).into(target);
                } else {
                    Glide.with(getActivity()).load(fItem.normalIconUrl).placeholder(imageIcon.getDrawable())
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().error(R.drawable.ic_default)
                            .into(target);
                }
            } else {
                Logger.verbose("DevHome: load image from internal storage");
                if (imageIcon.getDrawable() == null) {
                    Glide.with(getActivity()).load(new File(fItem.normalIconUrl))
                            .diskCacheStrategy(DiskCacheStrategy.ALL).dontAnimate().error(R.drawable.ic_default)
                            .into(target);
                } else {
                    Glide.with(getActivity()).load(new File(fItem.normalIconUrl))
                            .placeholder(imageIcon.getDrawable()).diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate().error(R.drawable.ic_default).into(target);
                }
            }
            // The title is picked by the current languageCode, so onLanguageChanged can set it
            // again later through updateFunctLabels.
            textLabel.setText(fItem.getTitle(languageCode));
        }
        // Save fItems List to cache
        if (needSave) {
            cacheFunctIcons(appConfig);
        }
    }

    private void cacheFunctIcons(final ModelAppConfig appConfig) {
        // Writes icons for the first nine config items to item_00 through item_08 in the private
        // "icons" directory, or as many as functItems holds. Items without an http URL are already
        // local and are skipped.
        for (int i = 0; i < Math.min(9, functItems.size()); i++) {
            // Names are built from the index. Index 3 gives "item_03", and the largest index, 8,
            // gives "item_08".
            final String fileName = "item_0" + i;
            final ModelAppConfig.FunctItem fItem = functItems.get(i);
            // A null item or a non-http path means there is nothing to download for that index.
            if (fItem == null || !fItem.normalIconUrl.contains("http")) {
                continue;
            }
            // asBitmap makes Glide deliver a Bitmap, which the callback compresses to disk.
            Glide.with(getActivity()).load(fItem.normalIconUrl).asBitmap().into(new SimpleTarget() {
                @Override
                public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                    saveIcon((Bitmap) resource, glideAnimation);
                }

                public void saveIcon(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {

                    try {
                        // Use the compress method on the BitMap object to write image to the OutputStream
                        File directory = getActivity().getDir("icons", Context.MODE_PRIVATE);
                        File mypath = new File(directory, fileName);

                        FileOutputStream fos = new FileOutputStream(mypath);
                        // PNG is lossless, so Bitmap.compress ignores the quality value for this
                        // format.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
                        // Replace image url
                        fItem.normalIconUrl = mypath.getAbsolutePath();
                        // Flush fos and close
                        fos.flush();
                        fos.close();
                    } catch (IOException e) {
                        Logger.debug("IOException", e.getLocalizedMessage());
                    }
                }
            });
        }
        // The items changed in the callbacks above are the same FunctItem objects held in
        // appConfig.home, because updateFunctions set functItems to that list.
        AppConfigManager.getInstance().saveConfig(appConfig);
    }

    /**
     * When the manager already holds a config, it is only applied again, with needSave false, and
     * nothing is requested. Otherwise wsGetAppConfig is called with a version parameter.
     */
    public void loadAppConfig() {
        if (AppConfigManager.getInstance().getConfig() != null) {
            updateFunctions(false);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        String version = "1.1.0";
        params.put("version", version);
        request("wsGetAppConfig", params, ModelAppConfigWrapper.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                if (!success) {
                    // Checked because the callback can arrive after the fragment has left its
                    // activity, and getString would then fail.
                    if (getActivity() != null) {
                        UiUtils.showError(getActivity(), getString(R.string.noti_get_config_error_new));
                    }
                    return;
                }
                if (data != null) {
                    try {
                        ModelAppConfigWrapper wrapper = ((ModelAppConfigWrapper) data);
                        // The wrapper carries the config as JSON text, which Gson parses. Any
                        // parse or apply error is caught and only logged, and the screen keeps its
                        // current tiles.
                        ModelAppConfig appConfig = new Gson().fromJson(wrapper.appConfig, ModelAppConfig.class);
                        AppConfigManager.getInstance().saveConfig(appConfig);
                        updateFunctions(true);
                    } catch (Exception e) {
                        Logger.verbose("DevHome: initFunctionMennu(), exception: " + e.getMessage());
                    }
                } else {
                    if (getActivity() != null) {
                        UiUtils.showError(getActivity(), getString(R.string.noti_get_config_error_new));
                    }
                }
            }
        });
    }

    /**
     * Runs each time the home screen becomes visible. It hides cacheTabView, scrolls to the top
     * when animations are on, plays the intro animation, and then redoes any deferred work.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.cacheTabView.setVisibility(View.GONE);

        if (AnimationHelper.enabled && this.scrollContainer != null) {
            this.scrollContainer.scrollTo(0, 0);
        }

        AnimationHelper.playIntroAnimation(this.scrollContainer, this.headerView);
        AnalyticsTracker.trackScreen("Home");
        // avatarPending is set elsewhere. It is cleared here before the avatar is loaded again.
        if(avatarPending){
            avatarPending = false;
            loadAvatar(avatarView, R.drawable.avatar_default);
        }
        // Auto-scroll restarts here because onPause removed the queued tick.
        startAutoScroll();
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
            refreshData();
        }
    }

    /**
     * Removing the queued tick stops the banner from moving while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (this.autoScrollHandler != null) {
            this.autoScrollHandler.removeCallbacks(this.autoScrollTask);
        }

    }

    /**
     * Returns early when the code is unchanged. Otherwise it stores the code here and in the
     * application, and calls onLanguageChanged only when asked to.
     */
    private void setLanguage(Language language, boolean notifyLanguageChanged) {
        if (this.languageCode != null && this.languageCode.equals(language.getCode())) {
            return;
        }
        this.languageCode = language.getCode();
        ((ZaldeVelApp)getActivity().getApplication()).setLanguage(language.getCode());
        if(notifyLanguageChanged){
            onLanguageChanged();
        }
    }

    /**
     * These fields are filled by bindFunctLabels and used by updateFunctLabels, setFixedLabels and
     * showAccountInfo.
     */
    private TextView funct01Label;
    private TextView funct02Label;
    private TextView funct03Label;
    private TextView funct04Label;
    private TextView funct05Label;
    private TextView funct06Label;
    private TextView funct07Label;
    private TextView funct08Label;
    private TextView funct09Label;
    private TextView seeAllLabel;
    private TextView tkChinhLabel;
    private TextView tkKmLabel;
    private TextView dataConLaiLabel;
    private TextView myShareLabel;
    private TextView funct03Text;

    /**
     * Binds every label field to its view. funct_03_label is bound to both funct03Label and
     * funct03Text, and funct_08_label to both funct08Label and myShareLabel. Both views then get
     * fixed texts.
     */
    private void bindFunctLabels() {
        this.funct01Label = (TextView) rootView.findViewById(R.id.funct_01_label);
        this.funct02Label = (TextView) rootView.findViewById(R.id.funct_02_label);
        this.funct03Label = (TextView) rootView.findViewById(R.id.funct_03_label);
        this.funct04Label = (TextView) rootView.findViewById(R.id.funct_04_label);
        this.funct05Label = (TextView) rootView.findViewById(R.id.funct_05_label);
        this.funct06Label = (TextView) rootView.findViewById(R.id.funct_06_label);
        this.funct07Label = (TextView) rootView.findViewById(R.id.funct_07_label);
        this.funct08Label = (TextView) rootView.findViewById(R.id.funct_08_label);
        this.funct09Label = (TextView) rootView.findViewById(R.id.funct_09_label);

        this.tkChinhLabel = (TextView) rootView.findViewById(R.id.label_tk_chinh);
        this.tkKmLabel = (TextView) rootView.findViewById(R.id.label_tk_km);
        this.dataConLaiLabel = (TextView) rootView.findViewById(R.id.label_data_con_lai);
        this.funct03Text = (TextView) rootView.findViewById(R.id.funct_03_label);
        this.funct03Text.setText(R.string.label_myID);
        this.myShareLabel = (TextView) rootView.findViewById(R.id.funct_08_label);
        this.myShareLabel.setText(R.string.label_util_item_myshare);
    }

    /**
     * Reads the language again from AppHelper, then refreshes the tile labels, fixed labels,
     * currency units and account values. It also forces a new hot news fetch so banner content
     * matches the language.
     */
    @Override
    public void onLanguageChanged() {
        super.onLanguageChanged();

        this.languageCode = AppHelper.getCurrentLanguage(getActivity());
        updateFunctLabels();
        setFixedLabels();
        if (this.mainCurrencyView != null) {
            this.mainCurrencyView.setText(getString(R.string.currency_unit));
        }
        if (this.promoCurrencyView != null) {
            this.promoCurrencyView.setText(getString(R.string.currency_unit));
        }
        // If the session holds no account info, showAccountInfo only stops the spinner and
        // returns.
        showAccountInfo(sessionApi.subAccountInfo, true);
        loadHotNews(true);
    }

    /**
     * Prepaid and postpaid subscribers get different texts for the two balance labels. The data
     * label text is the same for both.
     */
    private void setFixedLabels() {
        boolean prepaid = sessionApi.isPrepaid();
        this.tkChinhLabel.setText(prepaid ? R.string.label_tra_truoc_tk_chinh : R.string.label_tra_sau_tk_chinh);
        this.tkKmLabel.setText(prepaid ? R.string.label_tra_truoc_tk_km : R.string.label_tra_sau_tk_km);
        this.dataConLaiLabel.setText(R.string.label_tra_truoc_tk_data_con_lai);
    }

    // Labels come from the app config when present, otherwise the default texts are used.
    private void updateFunctLabels() {
        // When there is no config, all nine tiles and the two fixed labels get default texts and
        // the method returns. Any exception, such as a missing view, is caught and logged.
        try {
            if (functItems == null || functItems.isEmpty()) {
                funct01Label.setText(R.string.label_tra_cuoc);
                funct02Label.setText(R.string.label_nap_cuoc);
                funct03Label.setText(R.string.label_them_data);
                funct04Label.setText(R.string.label_chuyen_tien);
                funct05Label.setText(R.string.label_ung_tien);
                funct06Label.setText(R.string.label_doi_goi_data);
                funct07Label.setText(R.string.label_tim_cua_hang);
                funct08Label.setText(R.string.label_mua_so);
                funct09Label.setText(R.string.label_emoney);
                myShareLabel.setText(R.string.label_util_item_myshare);
                funct03Text.setText(R.string.label_myID);
                return;
            }
            // The loop is bounded by functIcons, so at most four labels change. A config with 9
            // items updates only slots 0 to 3.
            for (int i = 0; i < Math.min(functIcons.size(), functItems.size()); i++) {
                final ModelAppConfig.FunctItem fItem = functItems.get(i);
                if (fItem == null) {
                    continue;
                }
                final TextView textLabel = (TextView) rootView.findViewById(functIcons.get(i).labelId);
                textLabel.setText(fItem.getTitle(languageCode));
            }
        } catch (Exception e) {
            Logger.verbose("DevHome: updateFunctLabels(), exception: " + e.getMessage());
        }
    }

    /**
     * Runs from the first banner image callback, once the image size is known. It shows
     * layout_bottom, attaches the adapter and indicator, starts auto-scroll and sets the banner
     * height.
     */
    private void setupBanner() {
        View frmLayout = rootView.findViewById(R.id.layout_bottom);
        frmLayout.setVisibility(View.VISIBLE);

        final LoopViewPagerCustomDuration userViewPager = (LoopViewPagerCustomDuration) frmLayout
                .findViewById(R.id.viewpager);
        this.bannerPager = userViewPager;
        // Slows page transitions by a factor of 2 compared with the pager's default.
        userViewPager.setScrollDurationFactor(2);
        userViewPager.setAdapter(
                new BannerAdapter(new BannerClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        // The position comes from the page's tag, set in instantiateItem, and
                        // indexes the shared hotNews list.
                        if (hotNews == null || hotNews.size() == 0) {
                            return;
                        }
                        ModelHotNews hn = hotNews.get(position);
                        AnalyticsTracker.trackEvent("Click", "HotNews");
                        // A service item opens its detail page. A promotion opens a detail page
                        // built from one promotion that carries only its code. A news item opens
                        // its article.
                        switch (hn.type) {
                            case ModelHotNews.TYPE_DICH_VU:
                                openServiceDetail(hn.newsId, hn.advImgUrl,
                                        getString(R.string.label_service_detail));
                                break;
                            case ModelHotNews.TYPE_KHUYEN_MAI:
                                ModelPromotion pro = new ModelPromotion();
                                pro.code = hn.newsId;
                                ArrayList<ModelPromotion> pros = new ArrayList<>();
                                pros.add(pro);
                                cacheTabView.setVisibility(View.VISIBLE);
                                openFragment(new PromotionDetailFragment()
                                        .setPromotions(pros, 0)
                                        .setShowRecharge(true));
                                break;
                            case ModelHotNews.TYPE_TIN_TUC:
                                openNewsDetail(hn.newsId, "", hn.advImgUrl);
                                break;
                        }
                    }
                }));
        IconPageIndicator indicator = (IconPageIndicator) frmLayout.findViewById(R.id.indicator);

        indicator.setViewPager(userViewPager);
        indicator.notifyDataSetChanged();

        // The listener is set on the indicator, which passes the pager's events on. Any drag or
        // settle cancels the queued tick, and reaching idle queues a new one. Automatic page
        // changes also end idle, so this keeps the banner cycling.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int stage) {
                if (stage == ViewPager.SCROLL_STATE_IDLE) {
                    startAutoScroll();
                } else {
                    autoScrollHandler.removeCallbacks(autoScrollTask);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) { }
        });
        // Queues the first tick. Later ticks come from the idle state above.
        this.startAutoScroll();
        // scale the banner height to the screen width, keeping the image ratio
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        if (this.bannerWidth > 0) {
            int height = this.bannerHeight * width / this.bannerWidth;
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) frmLayout.getLayoutParams();
            params.height = height;
        }
    }

    /**
     * Returns when the handler, pager or task is missing. Any queued tick is removed before
     * posting, so at most one is pending. A single page never scrolls.
     */
    private void startAutoScroll() {
        if (this.autoScrollHandler == null) {
            return;
        }
        if (this.bannerPager == null) {
            return;
        }
        if (this.autoScrollTask == null) {
            return;
        }
        this.autoScrollHandler.removeCallbacks(this.autoScrollTask);
        if (this.bannerPager.getAdapter().getCount() > 1) {
            this.autoScrollHandler.postDelayed(this.autoScrollTask, 2000);
        }
    }

    /**
     * Stops the spinner and runs the action 185 ms later on the calling thread's looper, so the
     * spinner has stopped before the next screen opens.
     */
    private void runAfterRefresh(final Runnable runnable) {
        this.swipeRefresh.setRefreshing(false);

        int delay = 100;
        new Handler().postDelayed(runnable, delay + 85);
    }

    /**
     * Routes each click by view id. Function tiles use the config; the other ids open fixed
     * screens or a URL.
     */
    private void onActionClick(View v) {
        switch (v.getId()) {
            case R.id.img_avatar:
            case R.id.tv_user_name:
            case R.id.tv_mobile_no:
            // The avatar, name, number and detail button all lead to the profile.
            case R.id.btn_home_detail:
                openProfile();
                break;
            case R.id.btn_home_noti:
                openFragment(new NotificationFragment());
                break;
            case R.id.btn_see_all:
                // Uses the banner's current page to choose which full list to open. Nothing
                // happens before the banner exists or while the list is empty.
                if (bannerPager == null || hotNews == null || hotNews.size() == 0) {
                    break;
                }
                ModelHotNews hn = hotNews.get(bannerPager.getCurrentItem());
                if (hn == null) {
                    break;
                }
                switch (hn.type) {
                    case ModelHotNews.TYPE_DICH_VU:
                        // A service item sends arguments 5 and 2 to the main activity observer
                        // instead of opening a fragment here.
                        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, 2);
                        break;
                    case ModelHotNews.TYPE_KHUYEN_MAI:
                        this.cacheTabView.setVisibility(View.VISIBLE);
                        openFragment(new OffersFragment());
                        break;
                    case ModelHotNews.TYPE_TIN_TUC:
                        this.cacheTabView.setVisibility(View.VISIBLE);
                        openFragment(new NewsListFragment());
                        break;
                }
                AnalyticsTracker.trackEvent("Click", "HotNews");
                break;
            // Finds the clicked tile's index in functIcons and uses the config item at the same
            // index. An empty config shows an error. Any exception, such as an index past the end
            // of functItems, is caught and logged.
            case R.id.funct_01:
            case R.id.funct_02:
            case R.id.funct_04:
            case R.id.funct_05:
            case R.id.funct_06:
            case R.id.funct_07:
            case R.id.funct_09: {
                try {
                    if (functItems == null || functItems.isEmpty()) {
                        UiUtils.showError(getActivity(), getString(R.string.noti_get_config_error_new));
                        break;
                    }
                    // i counts slots until the view id matches. A click on funct_06, the third
                    // entry, gives i = 2 and reads functItems.get(2).
                    int i = 0;
                    for (FunctIcon fI : functIcons) {
                        if (fI.viewId != v.getId()) {
                            i++;
                            continue;
                        }
                        final ModelAppConfig.FunctItem fItem = functItems.get(i);
                        // if app config item is nil or inactive for this subscriber type, show a toast
                        if (fItem == null || fItem.isActive == 0
                                || (sessionApi.isPrepaid() && fItem.isActive == 2)
                                || (!sessionApi.isPrepaid() && fItem.isActive == 1)) {
                            String lang = AppHelper.getCurrentLanguage(getActivity().getApplicationContext());
                            if (lang.equals("en")) {
                                if (fItem != null) {
                                    UiUtils.showMessage(getActivity(), fItem.enMsg);
                                }
                            } else {
                                if (fItem != null) {
                                    UiUtils.showMessage(getActivity(), fItem.localMsg);
                                }
                            }
                            // This break and the ones after it leave the for loop, not the switch.
                            // The break after the try block ends the case.
                            break;
                        }
                        // functType 2 opens a service detail page by the item's service code.
                        if (fItem.functType == 2) {
                            openServiceDetail(fItem.uri.serviceCode, "", "");
                            break;
                        }
                        // functType 1 opens a VAS function screen for prepaid subscribers only.
                        // Postpaid subscribers get a not-supported message.
                        if (fItem.functType == 1) {
                            VasFunctionFragment frg = new VasFunctionFragment();
                            frg.setTitle(fItem.uri.getTitle(languageCode));
                            frg.setServiceCode(fItem.uri.serviceCode);
                            if (sessionApi.isPrepaid()) {
                                cacheTabView.setVisibility(View.VISIBLE);
                                openFragment(frg);
                            } else {
                                UiUtils.showMessage(getContext(),getString(R.string.noti_not_supported_debit_air_time));
                            }
                            break;
                        }
                        // functType 0 maps the function name to a code and then to a screen. An
                        // unknown name leaves funct at -1, and nothing opens.
                        if (fItem.functType == 0) {
                            new Bundle();
                            int funct = -1;
                            switch (fItem.uri.functionName) {
                                case "find_a_store":
                                    funct = 9;
                                    break;
                                case "lock_sim":
                                    funct = 8;
                                    break;
                                case "number_purchase":
                                    funct = 4;
                                    break;
                                case "change_number": // change to doi so
                                    funct = 5;
                                    break;
                                case "data_plans":
                                    funct = 3;
                                    break;
                                case "data_purchase":
                                    funct = 2;
                                    break;
                                case "charge_his":
                                    funct = 0;
                                    break;
                                case "recharge":
                                    funct = 1;
                                    break;
                                case "restore_number":
                                    funct = 6;
                                    break;
                                case "change_sim":
                                    funct = 7;
                                    break;
                            }
                            // handle function click
                            switch (funct) {
                                case 0:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new ChargeSummaryFragment());
                                    break;
                                case 1:
                                    // AppConstants.useRechargeDialog selects the recharge dialog over the card
                                    // top-up screen.
                                    if (AppConstants.useRechargeDialog) {
                                        showRechargeDialog(null);
                                    } else {
                                        cacheTabView.setVisibility(View.VISIBLE);
                                        openFragment(new CardTopUpFragment());
                                    }
                                    break;
                                case 2:
                                    // With no data package name in the session, a dialog first
                                    // offers to change the data package. Only the positive button
                                    // opens ChangeDataPackageFragment. Otherwise the data purchase
                                    // screen opens.
                                    if (sessionApi == null || sessionApi.subAccountInfo == null
                                            || sessionApi.subAccountInfo.dataPkgName == null
                                            || sessionApi.subAccountInfo.dataPkgName.isEmpty()) {
                                        AnalyticsTracker.trackScreen("NotifyEmptyDataPurchase");
                                        new MessageDialog(getActivity())
                                                .setMessage(getString(R.string.notify_empty_data_purchase))
                                                .setNegativeButton(getString(R.string.label_btn_close), null)
                                                .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                                                .setListener(new MessageDialog.MessageDialogListener() {
                                                    @Override
                                                    public void onPositiveClick(MessageDialog dialog) {
                                                        dialog.dismiss();
                                                        cacheTabView.setVisibility(View.VISIBLE);
                                                        openFragment(new ChangeDataPackageFragment());
                                                    }
                                                }).show();
                                    } else {
                                        cacheTabView.setVisibility(View.VISIBLE);
                                        openFragment(new BuyDataFragment());
                                    }
                                    break;
                                case 3:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new ChangeDataPackageFragment());
                                    break;
                                case 4:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    // Number purchase and number change share BuyNumberFragment.
                                    // They differ only in the service command passed in.
                                    openFragment(new BuyNumberFragment().
                                            setServiceCode(Enums.ServiceCommand.MuaSo));
                                    break;
                                case 5:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new BuyNumberFragment().
                                            setServiceCode(Enums.ServiceCommand.DoiSo));
                                    break;
                                case 6:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new RestoreNumberFragment());
                                    break;
                                case 7:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new ChangeSimFragment());
                                    break;
                                case 8:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new LockIsdnFragment());
                                    break;
                                case 9:
                                    cacheTabView.setVisibility(View.VISIBLE);
                                    openFragment(new FindStoreFragment());
                                    break;
                            }
                        }
                        // Stops scanning once the matching slot has been handled.
                        break;
                    }
                } catch (Exception e) {
                    Logger.verbose("DevHome: FrgmtTabHome.onClick() " + e.getMessage());
                }
            }
            break;
            case R.id.funct_10:
                openFragment(new ReserveNumberFragment());
                break;
            case R.id.funct_03:
                // funct_03 opens the update link from resources in place of a fragment.
                openUpdateApp();
                break;
	    case R.id.funct_08:
		openFragment(new MyShareFragment());
		break;
            case R.id.layout02:
                openFragment(new HomeDetailNewFragment());
                break;
        }
    }

    /**
     * The link comes from a string resource and is opened through AppHelper.
     */
    private void openUpdateApp() {
        String link = getString(R.string.url_update_version_app);
        AppHelper.openUrl(getContext(), link);
    }

    /**
     * Opening the profile is turned off entirely when AppConstants.enableCache is false.
     */
    private void openProfile() {
        if (!AppConstants.enableCache) {
            return;
        }
        this.openProfileInfo();
    }

    private void openProfileInfo() {
        // The profile opens only when the session's main info has both an id number and an id
        // type. Otherwise an error is shown.
        if (sessionApi.mainInfo.idNo == null || sessionApi.mainInfo.idNo.equals("")
                || sessionApi.mainInfo.idType == null || sessionApi.mainInfo.idType.equals("")) {
            UiUtils.showError(getActivity(), getString(R.string.personal_info_message_empty_profile));
            return;
        } else {
            this.cacheTabView.setVisibility(View.VISIBLE);
            openFragment(new PersonalInfoFragment());
        }
    }

    /**
     * The title is the first tab's label.
     */
    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_01);
    }

    /**
     * Shows the spinner and requests main info. The message passed on is always null, so a failed
     * request shows no error text.
     */
    private void refreshData() {
        this.swipeRefresh.setRefreshing(true);
        request("wsGetSubMainInfo", null, ModelSubMainInfo.class,
                new RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object data) {
                        onMainInfoLoaded(success, (ModelSubMainInfo) data, null);
                    }
                });
    }

    /**
     * Saves and shows main info only on success, and ignores save errors. On success or failure it
     * then chains the config load, account info and device token update.
     */
    private void onMainInfoLoaded(boolean success, ModelSubMainInfo modelSubMainInfo, String message) {
        swipeRefresh.setRefreshing(false);

        if (!success) {
            if (message != null) {
                UiUtils.showError(getActivity(), message);
            }
        } else {
            if (modelSubMainInfo != null) {
                // save ModelSubMainInfo to cache
                try {
                    modelSubMainInfo.saveToCache(getActivity());
                } catch (Exception e) {}
            }
            showMainInfo(modelSubMainInfo);
        }
        loadAppConfig();
        loadSubAccountInfo();
        updateDeviceToken();
    }

    /**
     * A null model leaves the session and views unchanged. Otherwise it becomes
     * sessionApi.mainInfo, and the avatar is replaced only when the model has a non-empty URL.
     */
    private void showMainInfo(ModelSubMainInfo modelSubMainInfo) {
        if (modelSubMainInfo == null) {
            return;
        }
        Logger.debug(this.tag, modelSubMainInfo.toString());
        sessionApi.mainInfo = modelSubMainInfo;

        this.userNameView.setText(modelSubMainInfo.name);
        if (modelSubMainInfo.avatar_url != null && modelSubMainInfo.avatar_url.length() > 0) {
            Glide.with(getActivity()).load(modelSubMainInfo.avatar_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.avatar_default)
                    .into(this.avatarView);
        }
    }

    /**
     * Stops the spinner even for a null model. Nulls are replaced in the model itself: text
     * becomes "" and amounts become 0. Prepaid shows mainAcc and proAcc, and postpaid shows
     * prePost and debPost in the same two views.
     */
    private void showAccountInfo(ModelSubAccountInfo modelSubAccountInfo, boolean statusChange) {
        swipeRefresh.setRefreshing(false);
        if (modelSubAccountInfo == null) {
            return;
        }
        sessionApi.subAccountInfo = modelSubAccountInfo;
        modelSubAccountInfo.name = modelSubAccountInfo.name == null ? "" : modelSubAccountInfo.name;
        modelSubAccountInfo.dataPkgName = modelSubAccountInfo.dataPkgName == null ? "" : modelSubAccountInfo.dataPkgName;
        if (!modelSubAccountInfo.name.equals("")) {
            modelSubAccountInfo.dataPkgName.equals("");
        }
        this.mainPlanView.setText(modelSubAccountInfo.name);

        // Labels are set again here because prepaid status may differ from when they were last
        // set.
        setFixedLabels();
        if (sessionApi.isPrepaid()) {
            modelSubAccountInfo.mainAcc = modelSubAccountInfo.mainAcc == null ? 0 : modelSubAccountInfo.mainAcc;
            modelSubAccountInfo.proAcc = modelSubAccountInfo.proAcc == null ? 0 : modelSubAccountInfo.proAcc;
            this.mainAccountView.setText(UiUtils.formatMoney(getActivity(), modelSubAccountInfo.mainAcc));
            this.promoAccountView.setText(UiUtils.formatMoney(getActivity(), modelSubAccountInfo.proAcc));
        }else{
            modelSubAccountInfo.prePost = modelSubAccountInfo.prePost == null ? 0 : modelSubAccountInfo.prePost;
            modelSubAccountInfo.debPost = modelSubAccountInfo.debPost == null ? 0 : modelSubAccountInfo.debPost;
            this.mainAccountView.setText(UiUtils.formatMoney(getActivity(), modelSubAccountInfo.prePost));
            this.promoAccountView.setText(UiUtils.formatMoney(getActivity(), modelSubAccountInfo.debPost));
        }
        // Remaining data is shown the same way for both subscriber types.
        this.dataRemainingView.setText(UiUtils.formatVolume(getActivity(), modelSubAccountInfo.dataVolume));
    }

    /**
     * Sends the session's subscriber type. Whenever data is non-null, it is cached and shown. With
     * no data, only the spinner stops.
     */
    private void loadSubAccountInfo() {
        Log.e("getSubAccountInfo", "running!");
        HashMap<String, Object> params = new HashMap<>();
        params.put("subType", sessionApi.getSubType());
        request("wsGetSubAccountInfo", params, ModelSubAccountInfo.class,
                new RequestCallback() {
                    @Override
                    public void onRequestFinish(boolean success, Object data) {
                        if (data != null) {
                            final ModelSubAccountInfo modelSubAccountInfo = (ModelSubAccountInfo) data;

                            // save ModelSubAccountInfo to cache
                            modelSubAccountInfo.saveToCache(getActivity());
                            showAccountInfo(modelSubAccountInfo, true);
                        } else {
                            swipeRefresh.setRefreshing(false);
                        }
                    }
                });
    }

    /**
     * With forceHit, only the network is used. Otherwise a cached list is shown 100 ms later and
     * then refreshed from the network. With no cache the list is fetched at once.
     */
    private void loadHotNews(Boolean forceHit) {
        if (forceHit) {
            fetchHotNews();return;
        }
        ModelListHotNews listHotNews = (ModelListHotNews)ModelListHotNews.loadModelFromCache(getContext(), ModelListHotNews.class);
        if (listHotNews != null) {
            final ModelListHotNews cachedListHotNews = listHotNews;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setHotNews(cachedListHotNews.ojbList);
                    fetchHotNews();
                }
            }, 100);

        } else {
            fetchHotNews();
        }
    }

    /**
     * Asks for at most 5 items. A non-null response is cached and replaces the banner list.
     */
    private void fetchHotNews() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("limit", 5);
        request("wsGetHotNews", params, ModelListHotNews.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                if (data != null) {
                    ModelListHotNews listHotNews = (ModelListHotNews) data;
                    listHotNews.saveModelToCache(getContext(),ModelListHotNews.class);
                    setHotNews(listHotNews.ojbList);
                }
            }
        });
    }

    /**
     * Zero means no banner image has been measured yet. setHotNews uses this to decide whether
     * setupBanner still has to run.
     */
    private int bannerWidth = 0;
    private int bannerHeight = 0;

    /**
     * The hot news list is replaced by list. The first image is loaded only while no banner size
     * is known yet, and setupBanner then runs from the image callback; later lists only refresh
     * the pager.
     */
    private void setHotNews(List<ModelHotNews> list) {
        // Clear and addAll keep the same list instance that BannerAdapter reads.
        this.hotNews.clear();
        if (list != null) {
            hotNews.addAll(list);
        }
        // Once the banner exists, only the pager and indicator are told to redraw.
        if (bannerPager != null) {
            bannerPager.getAdapter().notifyDataSetChanged();
            ((IconPageIndicator) rootView.findViewById(R.id.indicator)).notifyDataSetChanged();
        }
        if (list != null && list.size() > 0) {
            // Only the first non-empty list measures the first image. Later lists never call
            // setupBanner again.
            if(this.bannerWidth==0) {

                Glide.with(getActivity()).load(list.get(0).advImgUrl)
                        .asBitmap().into(new SimpleTarget() {
                    @Override
                    public void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                        onBitmapLoaded((Bitmap) resource, glideAnimation);
                    }

                    public void onBitmapLoaded(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        bannerWidth = bitmap.getWidth();
                        bannerHeight = bitmap.getHeight();
                        setupBanner();
                    }

                    @Override
                    public void onLoadFailed(Exception e, final Drawable drawable) {
                        // A failed image still builds the banner, using a 9 by 2 ratio. On a
                        // 1080-pixel-wide screen the height becomes 240.
                        bannerWidth = 9;
                        bannerHeight = 2;
                        setupBanner();
                    }
                });
            }
        }
    }

    /**
     * Gives the config manager the activity again when the fragment restarts.
     */
    @Override
    public void onStart() {
        super.onStart();
        AppConfigManager.getInstance().setContext(getActivity());
    }

    /**
     * Clears the manager's context so it does not keep the activity while the fragment is stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        AppConfigManager.getInstance().setContext(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppConfigManager.getInstance().setContext(null);
    }

    /**
     * Asks for a refresh the next time onResume runs.
     */
    public void setPendingRefresh(final boolean pendingRefresh) {
        this.pendingRefresh = pendingRefresh;
    }

    /**
     * Sends the stored device token, or "" when none is stored, with the number and os "0". The
     * reply only hides loading, and setup errors are logged.
     */
    private void updateDeviceToken(){
        try {

            String deviceToken = PrefsHelper.getString(getActivity(), "KEY_DEVICE_TOKEN", "");
            HashMap<String, Object> params = new HashMap<>();
            params.put("isdn", sessionApi.getIsdn());
            params.put("token", deviceToken);
            params.put("os", "0");
            request("wsUpdateDeviceToken", params, null, new RequestCallback() {
                @Override
                public void onRequestFinish(boolean success, Object data) {

                    UiUtils.hideLoading();
                }
            });
        }catch (Exception e){
            Logger.warn(e.getMessage());
        }
    }

    /**
     * Two codes are known. fromCode returns LocalLanguage for any code other than "en".
     */
    enum Language {
        English("en"),
        LocalLanguage("my");

        private String code;

        Language(String code) {
            this.code = code;
        }

        static Language fromCode(String code) {
            switch (code) {
                case "my":
                    return LocalLanguage;
                case "en":
                    return English;
            }
            return LocalLanguage;
        }

        String getCode() {
            return code;
        }
    }

    /**
     * The count is read live from hotNews. Each page shows its item's image, and clicks go through
     * runAfterRefresh to the listener. Every index uses the same indicator icon.
     */
    private class BannerAdapter extends PagerAdapter implements IconPagerAdapter {
        private BannerClickListener listerner;
        private LayoutInflater inflater;

        BannerAdapter(BannerClickListener listener) {
            this.inflater = LayoutInflater.from(getActivity());
            this.listerner = listener;
        }

        @Override
        public int getCount() {
            return hotNews == null ? 0 : hotNews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ModelHotNews banner = hotNews.get(position);
            View result = this.inflater.inflate(R.layout.cell_home_news_pager, container, false);
            ImageView imageView = (ImageView) result.findViewById(com.brirodor.R.id.image);
            if (hotNews != null) {
                UiUtils.loadImage(getActivity(), imageView, banner.advImgUrl,
                        R.drawable.place_hole_image);
            }
            // The tag stores the position, which is read when the page is clicked.
            result.setTag(position);
            result.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if(listerner!=null) {
                        runAfterRefresh(new Runnable() {
                            @Override
                            public void run() {
                                listerner.onItemClick((int) v.getTag());
                            }
                        });
                    }

                }
            });
            container.addView(result);
            return result;
        }

        /**
         * The pager only removes the page view; it keeps no cache of its own.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        /**
         * instantiateItem returns the page view itself, so identity is the match.
         */
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.pager_indicator_icon_state;
        }
    }

    /**
     * Gets the adapter position of the banner page that was clicked.
     */
    public interface BannerClickListener {
        void onItemClick(int position);
    }

    /**
     * Opens the target of a pending notification and clears it from the preferences.
     */
    private void handlePendingNotifications() {
        // Reads the three notification values, logs the click when an id is present, and opens a
        // screen when a service code is present. Type "1" opens a service, "2" opens news and "4"
        // opens a named function. The keys are always removed, so each stored notification is
        // handled once.
        String service = PrefsHelper.getString(getActivity(), "KEY_SERVICE_CODE", "");
        String nType = PrefsHelper.getString(getActivity(), "KEY_NOTI_TYPE", "");
        String notiId = PrefsHelper.getString(getActivity(), "KEY_NOTI_ID", "");
        // log click notification
        logNotificationClick(notiId);
        if (service.length() > 0) {
            switch (nType) {
                case "1":
                    openServiceDetail(service, "", "");
                    break;
                case "2":
                    openNewsDetail(service, "", "");
                    break;
                case "4":
                    handleNotiType(service);
                    break;
            }
        }
        String[] keys = {
                "KEY_SERVICE_CODE",
                "KEY_NOTI_TYPE",
                "KEY_NOTI_ID"
        };
        PrefsHelper.removeKeys(getActivity(), keys);
    }

    /**
     * Nothing is sent for a null or empty id. The spinner shows while the log request runs and
     * stops when it returns.
     */
    private void logNotificationClick(String notificationId) {
        if (notificationId == null || notificationId.length() == 0) {
            return;
        }
        this.swipeRefresh.setRefreshing(true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("isdn", sessionApi.getIsdn());
        params.put("notificationId", notificationId);
        request("wsLogClickNotification", params, null, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean success, Object data) {
                UiUtils.hideLoading();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Builds a one-item list with the given code, icon and name. The fragment opens only for a
     * non-null code.
     */
    private void openServiceDetail(String service, String image, String name) {
        List<ModelServiceItem> items = new ArrayList<>();
        ModelServiceItem serviceItem = new ModelServiceItem();
        serviceItem.code = service;
        serviceItem.iconUrl = image;
        serviceItem.name = name;
        items.add(serviceItem);
        this.cacheTabView.setVisibility(View.VISIBLE);
        if (service != null) {
            openFragment(new ServiceDetailAltFragment().showItems(items, 0).setCategory(ServicesFragment.ServiceTab.Recommend));
        }
    }

    /**
     * Builds a one-item news list from the code, name and image, and opens it at index 0 with an
     * empty search text.
     */
    private void openNewsDetail(String service, String name, String image) {
        ArrayList<ModelNews> news = new ArrayList<>();
        news.add(new ModelNews(service,name,image));
        this.cacheTabView.setVisibility(View.VISIBLE);
        openFragment(new NewsDetailFragment().setNews(news, 0).setSearchText(""));
    }

    /**
     * Maps a function name to a screen. "buy_packs" selects main tab 3 and "Services" selects main
     * tab 2. Unknown names do nothing.
     */
    private void handleNotiType(String service) {
        switch (service) {
            case "charge_his":
                this.cacheTabView.setVisibility(View.VISIBLE);
                openFragment(new ChargeSummaryFragment());
                break;
            case "recharge":
                this.cacheTabView.setVisibility(View.VISIBLE);
                openFragment(new CardTopUpFragment());
                break;
            case "buy_packs":
                selectMainTab(3);
                break;
            case "data_plans":
                this.cacheTabView.setVisibility(View.VISIBLE);
                openFragment(new ChangeDataPackageFragment());
                break;
            case "Services":
                selectMainTab(2);
                break;
        }
    }
}
