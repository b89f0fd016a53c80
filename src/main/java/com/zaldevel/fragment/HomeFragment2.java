/*
 * Builds and refreshes a home screen with the subscriber's name, number, plan, balances and
 * remaining data, a grid of nine function shortcuts driven by a downloaded app config, and a
 * looping pager of hot news. onCreateView inflates the layout once, shows cached main and account
 * info, then starts three requests: sub main info, which on success chains into sub account info;
 * the app config, fetched only when none is held; and hot news. functItems, functionIds and
 * languageCode are shared state, where position i in functItems belongs to the i-th FunctIcon
 * slot, and the click handler maps a tapped slot back to that index. A Handler-posted runnable
 * advances the pager every two seconds while the fragment is resumed and the pager is idle.
 */
package com.zaldevel.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.fragment.buy.BuyDataFragment;
import com.mq.zaldevel.fragment.buy.BuyNumberFragment;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.buy.ChangeSimFragment;
import com.mq.zaldevel.fragment.buy.ChargeSummaryFragment;
import com.mq.zaldevel.fragment.buy.FindStoreFragment;
import com.mq.zaldevel.fragment.buy.LockIsdnFragment;
import com.mq.zaldevel.fragment.buy.RestoreNumberFragment;
import com.mq.zaldevel.fragment.home.HomeDetailFragment;
import com.mq.zaldevel.fragment.info.NewsDetailFragment;
import com.mq.zaldevel.fragment.info.NewsListFragment;
import com.mq.zaldevel.fragment.info.OffersFragment;
import com.mq.zaldevel.fragment.info.PromotionDetailFragment;
import com.mq.zaldevel.fragment.info.SubInfoFragment;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.model.ModelAppConfig;
import com.mq.zaldevel.model.ModelAppConfig.FunctItem;
import com.mq.zaldevel.model.ModelAppConfigWrapper;
import com.mq.zaldevel.model.ModelHotNews;
import com.mq.zaldevel.model.ModelNews;
import com.mq.zaldevel.model.ModelPromotion;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.model.ModelSubAccountInfo;
import com.mq.zaldevel.model.ModelSubMainInfo;
import com.mq.zaldevel.model.login.ModelListHotNews;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AnimationHelper;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.FunctIcon;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.vtg.app.mymytel.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeFragment2 extends BaseFragment {
    private View cacheView;
    private View scrollHeadView;
    private View scrollTailView;
    /**
     * Hidden on every onResume and made visible next to each openFragment call from this screen.
     */
    private View tabView;

    private TextView titleView;
    private View headerView;
    private ScrollView scrollContainer;
    private ProgressBar progressBar;

    private TextView userNameView;
    private TextView mainPlanView;
    private TextView mainAccountView, promoAccountView, dataRemainView;
    private ImageView avatarView;

    private TextView functLabel1, functLabel2, functLabel3, functLabel4, functLabel5;
    private TextView functLabel6, functLabel7, functLabel8, functLabel9;

    private Button seeAllButton;
    private TextView mainAccountLabel, promoAccountLabel, dataRemainLabel;

    private LoopViewPagerCustomDuration hotNewsPager;
    /**
     * Assigned only by setHotNews, and only with a non-empty list; read by the pager adapter, the
     * pager item click and the see-all button.
     */
    private List<ModelHotNews> hotNewsList;
    /**
     * Replaced by config.home in loadFunctionMenu. While it is empty, updateFunctionLabels falls
     * back to fixed string resources and every function tap shows the not-supported message.
     */
    List<FunctItem> functItems = new ArrayList<>();
    /**
     * Stays null until the first applyLanguage call, so that first call is never skipped as a
     * repeat.
     */
    private String languageCode = null;
    /**
     * Nine view/icon/label id triples, added by initFunctionIds in slot order; entry i is paired
     * with functItems.get(i) both when drawing and when handling taps.
     */
    private List<FunctIcon> functionIds = new ArrayList<>();

    private Handler handler = new Handler();
    /**
     * Moves one page forward with a smooth scroll and wraps from the last page to the first; with
     * 5 pages, page 2 goes to 3 and page 4 goes to 0. It does not post itself again: the next tick
     * comes from startAutoScroll once the pager reports idle after this scroll.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            int current = hotNewsPager.getCurrentItem();
            int total = hotNewsPager.getAdapter().getCount();
            current = current == total - 1 ? 0 : current + 1;
            hotNewsPager.setCurrentItem(current, true);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is requested again, the held rootView is returned as it is, so none of the
        // lookups, cache reads or requests below run a second time.
        if (rootView != null)
            return rootView;

        rootView = inflater.inflate(R.layout.frgmt_home_new, container, false);
        cacheView = rootView.findViewById(R.id.cacheView);
        scrollHeadView = rootView.findViewById(R.id.cacheScrollHead);
        scrollTailView = rootView.findViewById(R.id.cacheScrollTail);
        tabView = rootView.findViewById(R.id.cacheTab);

        progressBar = ((ProgressBar) rootView.findViewById(R.id.refresh_progress));
        titleView = ((TextView) rootView.findViewById(R.id.app_name_view));
        headerView = rootView.findViewById(R.id.header);
        scrollContainer =(ScrollView) rootView.findViewById(R.id.scroll_container);

        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        userNameView.setOnClickListener(clickListener);

        mainPlanView = ((TextView) rootView.findViewById(R.id.txt_goi_cuoc_goi_chinh));
        mainAccountView = ((TextView) rootView.findViewById(R.id.txt_tk_chinh));
        promoAccountView = ((TextView) rootView.findViewById(R.id.txt_tk_km));
        dataRemainView = ((TextView) rootView.findViewById(R.id.txt_data_con_lai));

        TextView mobileNoView = ((TextView) rootView.findViewById(R.id.tv_mobile_no));
        mobileNoView.setOnClickListener(clickListener);

        avatarView = (ImageView) rootView.findViewById(R.id.img_avatar);
        avatarView.setOnClickListener(clickListener);

        mobileNoView.setText(sessionApi.getIsdn());

        // Home function labels
        bindFunctionLabels();
        // languageCode is still null at this point, so the language is always applied on first creation
        // without a refresh.
        applyLanguage(LanguageType.fromCode(AppHelper.getCurrentLanguage(getActivity())), false);

        // Home function items
        int[] buttonIds = {
                R.id.layout02,
                R.id.btn_home_detail_new,
                R.id.funct_01,
                R.id.funct_02,
                R.id.funct_03,
                R.id.funct_04,
                R.id.funct_05,
                R.id.funct_06,
                R.id.funct_07,
                R.id.funct_08,
                R.id.funct_09,
                R.id.btn_see_all
        };

        // Each id listed must be present in the inflated layout, since the lookup result is used
        // without a null check.
        for (int id : buttonIds) {
            View button = rootView.findViewById(id);
            button.setOnClickListener(clickListener);
            // The see-all button is kept so onLanguageChanged can relabel it later.
            if (id == R.id.btn_see_all)
                seeAllButton = (Button) button;
        }


        // Sub main info and Available point/balance
        ModelSubMainInfo mainInfo = ModelSubMainInfo.loadFromCache(getActivity());
        // A null cache entry is ignored by showSubMainInfo, so a first launch leaves the name and
        // avatar views as laid out.
        showSubMainInfo(mainInfo);
        ModelSubAccountInfo accountInfo = ModelSubAccountInfo.loadFromCache(getActivity());
        // Cached values are shown without animation; this call also hides the progress bar and
        // restores the title, even when the cache is empty.
        showSubAccountInfo(accountInfo, false);



        // Init function menu from cache
        AppConfigManager.getInstance().setContext(getActivity());
        // Must run before loadAppConfig, because loadFunctionMenu looks up the slot ids by index
        // in functionIds.
        initFunctionIds();
        // With a held config this only redraws the menu; otherwise it requests one and redraws
        // when the response arrives.
        loadAppConfig();
        // Refresh sub main
        loadSubMainInfo();
        // Refresh Hot News
        loadHotNews(false);

        loadAvatar(avatarView, R.drawable.avatar_default);
        return rootView;
    }

    /**
     * The order of these adds defines slot indexes 0 to 8; changing it changes which config item
     * each grid cell shows and opens.
     */
    private void initFunctionIds() {
        functionIds.add(new FunctIcon(R.id.funct_01,R.id.funct_01_icon,R.id.funct_01_label));
        functionIds.add(new FunctIcon(R.id.funct_02,R.id.funct_02_icon,R.id.funct_02_label));
        functionIds.add(new FunctIcon(R.id.funct_03,R.id.funct_03_icon,R.id.funct_03_label));
        functionIds.add(new FunctIcon(R.id.funct_04,R.id.funct_04_icon,R.id.funct_04_label));
        functionIds.add(new FunctIcon(R.id.funct_05,R.id.funct_05_icon,R.id.funct_05_label));
        functionIds.add(new FunctIcon(R.id.funct_06,R.id.funct_06_icon,R.id.funct_06_label));
        functionIds.add(new FunctIcon(R.id.funct_07,R.id.funct_07_icon,R.id.funct_07_label));
        functionIds.add(new FunctIcon(R.id.funct_08,R.id.funct_08_icon,R.id.funct_08_label));
        functionIds.add(new FunctIcon(R.id.funct_09,R.id.funct_09_icon,R.id.funct_09_label));
    }
    /**
     * Draws up to nine config items into the grid, loading each icon with Glide and setting its
     * localized title. callServer is true only after a fresh download from the server, and in that
     * case the remote icons are then copied to local files.
     */
    public void loadFunctionMenu(final Boolean callServer) {
        ModelAppConfig config = AppConfigManager.getInstance().getConfig();
        // With no config, or with an empty home list, the grid keeps its current icons and labels.
        if (config == null) return;

        functItems = config.home;

        if (functItems == null || functItems.isEmpty()) return;

        // Reads slots 0 to 8, or as many as config.home holds. A null entry is skipped, and that
        // slot keeps whatever icon and label it already had.
        for (int index = 0; index < Math.min(9, functItems.size()) ; index++) {
            FunctItem item = functItems.get(index);

            if(item == null) continue;

            // index stays below 9 and functionIds holds nine entries, so these lookups stay in
            // range.
            final ImageView icon = ((ImageView) rootView.findViewById(functionIds.get(index).iconId));
            final TextView label = ((TextView) rootView.findViewById(functionIds.get(index).labelId));
            // The target tints each loaded drawable with icon_color_n in SRC_IN mode, so only the
            // image's shape shows, filled with that colour, before it is placed in the slot.
            SimpleTarget<GlideDrawable> target = new SimpleTarget<GlideDrawable>() {
                @Override
                public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    applyDrawable(resource, glideAnimation);
                }

                public void applyDrawable(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                    resource.setColorFilter(getResources().getColor(com.brirodor.R.color.icon_color_n), PorterDuff.Mode.SRC_IN);
                    icon.setImageDrawable(resource.getCurrent());
                }
            };


            // A path containing "http" is loaded as a remote URL; anything else is treated as a
            // local file path, such as one written by saveFunctionIcons.
            if(item.normalIconUrl.contains("http")){
                // An empty slot loads with no placeholder; a slot that already shows an icon keeps
                // it as the placeholder, so the cell is not blank while the new image loads.
                if (icon.getDrawable() == null)
                    Glide.with(getActivity())
                            .load(item.normalIconUrl)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .error(R.drawable.ic_default)
                            .into(target);
                else
                    Glide.with(getActivity())
                            .load(item.normalIconUrl)
                            .placeholder(icon.getDrawable())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .error(R.drawable.ic_default)
                            .into(target);

            }else{
                Logger.verbose("DevLog: load image from internal storage");
                if (icon.getDrawable() == null)
                    Glide.with(getActivity())
                            .load(new File(item.normalIconUrl))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .error(R.drawable.ic_default)
                            .into(target);
                else
                    Glide.with(getActivity())
                            .load(new File(item.normalIconUrl))
                            .placeholder(icon.getDrawable())
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .dontAnimate()
                            .error(R.drawable.ic_default)
                            .into(target);
            }

            // The title follows languageCode, which applyLanguage or onLanguageChanged set
            // beforehand.
            label.setText(item.getTitle(languageCode));
        }

        if(callServer)
            saveFunctionIcons(config);

    }

    /**
     * For each remote icon among the first nine items, downloads it as a bitmap and writes it into
     * the app's private "icons" directory as item_0 followed by the index, e.g. index 3 becomes
     * item_03. It then points normalIconUrl at that file and saves the config, so later draws take
     * the local-file branch.
     */
    private void saveFunctionIcons(final ModelAppConfig config) {

        for (int index = 0; index < Math.min(9, functItems.size()) ; index++) {
            final String iconName = "item_0"+index;
            final FunctItem item = functItems.get(index);
            if(item == null) continue;

            if (item.normalIconUrl.contains("http")) {
                Glide.with(getActivity())
                        .load(item.normalIconUrl)
                        .asBitmap()
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                saveBitmap(resource, glideAnimation);
                            }

                            public void saveBitmap(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                                FileOutputStream fos;
                                try {
                                    // getDir with mode 0 (Context.MODE_PRIVATE) creates the
                                    // directory if needed and keeps it inside app storage.
                                    File fileDir = new File(getActivity().getDir("icons", 0), iconName);
                                    fos = new FileOutputStream(fileDir);
                                    // For PNG the quality value 90 is ignored, because
                                    // Bitmap.compress treats PNG as lossless.
                                    resource.compress(Bitmap.CompressFormat.PNG, 90, fos);
                                    item.normalIconUrl = fileDir.getAbsolutePath();
                                    fos.flush();
                                    fos.close();
                                    AppConfigManager.getInstance().saveConfig(config);
                                } catch (IOException e) {
                                    // On a write failure the item keeps its remote URL, so later
                                    // draws go on loading it over the network.
                                    Logger.debug("IOException", e.getLocalizedMessage());
                                }
                            }
                        });
            }

        }

        // This save runs right away, before any download has finished; each completed download
        // saves the config again with its local path.
        AppConfigManager.getInstance().saveConfig(config);

    }



    /**
     * While AppConfigManager returns a config, no request is made and the menu is drawn from it
     * with callServer false. Otherwise the server response carries the config as a JSON string in
     * wrapper.appConfig, which Gson parses; it is saved and then drawn with callServer true.
     */
    public void loadAppConfig() {

        ModelAppConfig config = AppConfigManager.getInstance().getConfig();
        if(config != null){
            loadFunctionMenu(false);
            return;
        }

        Map<String, Object> p = new HashMap<>();
        request("wsGetAppConfig", p, ModelAppConfigWrapper.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object object) {
                // A missing response returns quietly and leaves the grid as it is; parse or
                // drawing errors are only logged.
                if(object == null) return;
                try{

                    ModelAppConfigWrapper wrapper = (ModelAppConfigWrapper) object;
                    ModelAppConfig config = new Gson().fromJson(wrapper.appConfig, ModelAppConfig.class);
                    AppConfigManager.getInstance().saveConfig(config);
                    loadFunctionMenu(true);

                }catch (Exception e){
                    Logger.verbose("DevLog: initFunctionMennu(), exception: " + e.getMessage());
                }
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // The reset to the top only happens when the intro animation is enabled, so the animation
        // starts from the header.
        if (AnimationHelper.enabled) {
            if (scrollContainer != null) {
                scrollContainer.scrollTo(0, 0);
            }
        }

        AnimationHelper.playIntroAnimation(scrollContainer, headerView);
        AnalyticsTracker.trackScreen("Home");


        // The flag is cleared before reloading, so one pending request triggers exactly one avatar
        // load.
        if (avatarPending) {
            avatarPending = false;
            loadAvatar(avatarView, R.drawable.avatar_default);
        }

        // Restarts the pager ticks that onPause cancelled; this does nothing before the first hot
        // news list has built the pager.
        startAutoScroll();

        // pendingRefresh is cleared first, so one pending request triggers one sub main info
        // reload.
        if (pendingRefresh) {
            pendingRefresh = false;
            loadSubMainInfo();
        }

        // Hides the view that navigation from this screen makes visible.
        tabView.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any pending tick so the pager does not advance while the fragment is paused.
        if (handler != null)
            handler.removeCallbacks(autoScrollRunnable);
    }

    /**
     * languageCode holds a language code here and is passed to getTitle to choose menu titles. Passing
     * the code already held does nothing.
     */
    private void applyLanguage(LanguageType language, boolean needRefresh) {
        if (languageCode != null && languageCode.equals(language.getCode()))
            return;

        languageCode = language.getCode();
        ((ZaldeVelApp) (getActivity().getApplication())).setLanguage(language.getCode());
        // Creation passes false; with true the visible labels and data are redrawn at once.
        if (needRefresh) {
            onLanguageChanged();
        }
    }

    /**
     * Maps the two supported language codes to constants used by applyLanguage.
     */
    enum LanguageType {
        English("en"), LocalLanguage("my");

        private String code;

        LanguageType(String lang) {
            this.code = lang;
        }
        static LanguageType fromCode(String code) {
            // Any code other than "en" falls back to LocalLanguage, e.g. "fr" gives LocalLanguage.
            // The code must be non-null, because a switch on a null String throws
            // NullPointerException.
            switch (code) {
                case "en":
                    return English;
                case "my":
                    return LocalLanguage;
                default:
                    return LocalLanguage;
            }
        }

        String getCode() {
            return code;
        }
    }

    /**
     * False when sessionApi.mainInfo has not been set yet, which only showSubMainInfo does here.
     */
    private boolean isPrepaid(){
        ModelSubMainInfo mainInfo = sessionApi.mainInfo;
        return mainInfo != null &&  mainInfo.isTraTruoc();
    }

    /**
     * Must run before applyLanguage and before any label update, since those write through these
     * fields.
     */
    private void bindFunctionLabels() {
        functLabel1 = ((TextView) rootView.findViewById(R.id.funct_01_label));
        functLabel2 = ((TextView) rootView.findViewById(R.id.funct_02_label));
        functLabel3 = ((TextView) rootView.findViewById(R.id.funct_03_label));
        functLabel4 = ((TextView) rootView.findViewById(R.id.funct_04_label));
        functLabel5 = ((TextView) rootView.findViewById(R.id.funct_05_label));
        functLabel6 = ((TextView) rootView.findViewById(R.id.funct_06_label));
        functLabel7 = ((TextView) rootView.findViewById(R.id.funct_07_label));
        functLabel8 = ((TextView) rootView.findViewById(R.id.funct_08_label));
        functLabel9 = ((TextView) rootView.findViewById(R.id.funct_09_label));

        mainAccountLabel = ((TextView) rootView.findViewById(R.id.label_tk_chinh));
        promoAccountLabel = ((TextView) rootView.findViewById(R.id.label_tk_km));
        dataRemainLabel = ((TextView) rootView.findViewById(R.id.label_data_con_lai));
    }

    /**
     * Re-reads the language into languageCode before relabelling so menu titles follow the app language.
     * Account values are re-shown with animation, and hot news is reloaded without the cache
     * replay.
     */
    @Override
    public void onLanguageChanged() {
        languageCode = AppHelper.getCurrentLanguage(getActivity());

        // Function titles use the languageCode just read; with no config items they fall back to
        // string resources, which follow the app locale.
        updateFunctionLabels();
        updateAccountLabels();

        dataRemainLabel.setText(R.string.label_tra_truoc_tk_data_con_lai);
        seeAllButton.setText(R.string.label_btn_see_all);
        titleView.setText(getString(R.string.label_tab_01));
        // Re-shows the session's account info with animation; a null value only hides the progress
        // bar.
        showSubAccountInfo(sessionApi.subAccountInfo, true);

        // true skips the delayed cache replay and only requests fresh news.
        loadHotNews(true);
    }

    /**
     * The labels follow isPrepaid, which is based on sessionApi.mainInfo, so main info should be
     * shown before this runs to get the right pair.
     */
    private void updateAccountLabels() {
        if (isPrepaid()) {
            mainAccountLabel.setText(R.string.label_tra_truoc_tk_chinh);
            promoAccountLabel.setText(R.string.label_tra_truoc_tk_km);
        } else {
            mainAccountLabel.setText(R.string.label_tra_sau_tk_chinh);
            promoAccountLabel.setText(R.string.label_tra_sau_tk_km);
        }
    }

    /**
     * With no config items, the nine cells get fixed string resources. Otherwise only slots that
     * have a non-null item are retitled, and slots past the list size keep their text.
     */
    private void updateFunctionLabels() {
        if(functItems == null || functItems.isEmpty()){
            functLabel1.setText(R.string.label_tra_cuoc);
            functLabel2.setText(R.string.label_nap_cuoc);
            functLabel3.setText(R.string.label_them_data);
            functLabel4.setText(R.string.label_chuyen_tien);
            functLabel5.setText(R.string.label_ung_tien);
            functLabel6.setText(R.string.label_doi_goi_data);
            functLabel7.setText(R.string.label_tim_cua_hang);
            functLabel8.setText(R.string.label_mua_so);
            functLabel9.setText(R.string.label_emoney);

            return;
        }

        for (int index = 0; index < Math.min(9, functItems.size()) ; index++) {
            FunctItem item = functItems.get(index);
            if(item == null) continue;

            final TextView label = ((TextView) rootView.findViewById(functionIds.get(index).labelId));
            label.setText(item.getTitle(languageCode));
        }

    }

    public interface HotNewsClickListener {
        void onItemClick(int position);
    }

    /**
     * Builds one page per hot news item and reports taps by position. Every indicator icon uses
     * the same state drawable.
     */
    private class HotNewsPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private LayoutInflater inflater;
        // Listener for item click
        private HotNewsClickListener clickListener;

        HotNewsPagerAdapter(HomeFragment2.HotNewsClickListener clickListener) {
            this.clickListener = clickListener;
            inflater = LayoutInflater.from(getActivity());
        }

        @Override
        public int getCount() {
            return hotNewsList == null ? 0 : hotNewsList.size();
        }

        @Override
        public int getIconResId(int index) {
            return R.drawable.pager_indicator_icon_state;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ModelHotNews item = hotNewsList.get(position);
            // Each page is inflated new for its position; destroyItem removes it again, so nothing
            // is recycled between pages.
            View view = inflater.inflate(R.layout.cell_home_news_pager, container, false);

            ImageView imageView = ((ImageView) view.findViewById(com.brirodor.R.id.image));
            if (hotNewsList != null) {
                UiUtils.loadImage(getActivity(), imageView, item.advImgUrl, R.drawable.place_hole_image);
            }

            // The position is stored as the tag so the shared click code can read it back from the
            // view.
            view.setTag(position);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onItemClick((Integer) v.getTag());
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == o;
        }
    }

    /**
     * Runs for every non-empty list passed to setHotNews, so the cached list and the later network
     * list each install a new adapter, rebind the indicator and reset its listener. It also
     * reveals the bottom section that holds the pager.
     */
    private void setupHotNewsPager() {
        View container = rootView.findViewById(R.id.layout_bottom);
        container.setVisibility(View.VISIBLE);

        hotNewsPager = (LoopViewPagerCustomDuration) container.findViewById(R.id.viewpager);
        // Sets a scroll duration factor of 2.0 on the pager's page scrolls.
        hotNewsPager.setScrollDurationFactor(2.0);
        IconPageIndicator indicator = (IconPageIndicator) container.findViewById(R.id.indicator);
        hotNewsPager.setAdapter(new HotNewsPagerAdapter(new HotNewsClickListener() {
            @Override
            public void onItemClick(int position) {
                if (hotNewsList == null || hotNewsList.size() == 0)
                    return;

                ModelHotNews hotNews = hotNewsList.get(position);
                AnalyticsTracker.trackEvent("Click", "HotNews");
                // Type 0 opens a service detail built from newsId and the image, type 1 a
                // promotion detail, and type 2 a news detail. Any other type only records the
                // analytics event.
                switch (hotNews.type) {
                    case 0:
                        List<ModelServiceItem> result = new ArrayList<>();
                        ModelServiceItem service = new ModelServiceItem();
                        service.code = hotNews.newsId;
                        service.iconUrl = hotNews.advImgUrl;
                        result.add(service);
                        tabView.setVisibility(View.VISIBLE);
                        openFragment(new ServiceDetailAltFragment()
                                .showItems(result, 0)
                                .setCategory(ServicesFragment.ServiceTab.Recommend));
                        break;

                    case 1:
                        ModelPromotion promotion = new ModelPromotion();
                        promotion.code = hotNews.newsId;
                        ArrayList<ModelPromotion> promotions = new ArrayList<>();
                        promotions.add(promotion);
                        openFragment(new PromotionDetailFragment()
                                .setPromotions(promotions, 0)
                                .setShowRecharge(true));
                        tabView.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        ArrayList<ModelNews> newses = new ArrayList<>();
                        newses.add(new ModelNews(hotNews.newsId, "", hotNews.advImgUrl));
                        tabView.setVisibility(View.VISIBLE);
                        openFragment(new NewsDetailFragment()
                                .setNews(newses, 0).setSearchText(""));
                        break;
                }
            }
        }));

        indicator.setViewPager(hotNewsPager);
        // The listener goes on the indicator, which is bound to the pager and receives its page
        // events.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Idle restarts the two-second countdown, and dragging or settling cancels it, so
                // a manual swipe delays the next auto move. The runnable's own smooth scroll also
                // ends in idle, and that is what schedules the following tick.
                if (state == ViewPager.SCROLL_STATE_IDLE)
                    startAutoScroll();
                else
                    handler.removeCallbacks(autoScrollRunnable);

            }
        });

        startAutoScroll();
    }

    /**
     * Schedules the next pager tick, once the handler, pager and runnable all exist.
     */
    private void startAutoScroll() {
        if (handler == null)
            return;
        if (hotNewsPager == null)
            return;
        if (autoScrollRunnable == null)
            return;
        // The pending tick is removed before posting, so at most one tick waits at a time.
        handler.removeCallbacks(autoScrollRunnable);
        // A single news item gives a count of 1, so nothing is posted and the pager stays still.
        if (hotNewsPager.getAdapter().getCount() > 1)
            handler.postDelayed(autoScrollRunnable, 2000L);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_tab_01);
    }

    // Load sub main info
    private void loadSubMainInfo() {
        // Shows the progress bar in place of the title until the request chain ends. Failure,
        // showSubAccountInfo, or a null account response each restore the title.
        progressBar.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.INVISIBLE);

        request("wsGetSubMainInfo", null, ModelSubMainInfo.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object object) {
                // Passes a null message, so a failed request restores the title without showing an
                // error.
                handleSubMainInfo(success, (ModelSubMainInfo) object, null);
            }
        });
    }

    /**
     * On failure it only restores the title bar. On success it caches the info, with cache errors
     * swallowed, shows it, and then requests account info, even when mainInfo is null.
     */
    private void handleSubMainInfo(boolean success, ModelSubMainInfo mainInfo, String message) {
        if (!success) {
            if (message != null)
                UiUtils.showError(getActivity(), message);
            progressBar.setVisibility(View.GONE);
            titleView.setVisibility(View.VISIBLE);
            return;
        }

        if (mainInfo != null) {
            try {
                mainInfo.saveToCache(getActivity());
            } catch (Exception e) {

            }
        }
        showSubMainInfo(mainInfo);
        loadSubAccountInfo();
    }

    /**
     * Stores the info in sessionApi.mainInfo, which isPrepaid reads, then sets the name. The
     * avatar is replaced only when a non-empty URL is present.
     */
    private void showSubMainInfo(ModelSubMainInfo mainInfo) {
        if (mainInfo == null)
            return;
        Logger.debug(tag, mainInfo.toString());
        sessionApi.mainInfo = mainInfo;
        userNameView.setText(mainInfo.name);

        if (mainInfo.avatar_url != null && mainInfo.avatar_url.length() > 0)
        {
            Glide.with(getActivity())
                    .load(mainInfo.avatar_url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .error(R.drawable.ic_default)
                    .into(avatarView);
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void showSubAccountInfo(ModelSubAccountInfo accountInfo, boolean animate) {
        progressBar.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        if (accountInfo == null)
            return;

        sessionApi.subAccountInfo = accountInfo;
        accountInfo.name = accountInfo.name == null ? "" : accountInfo.name;
        accountInfo.dataPkgName = accountInfo.dataPkgName == null ? "" : accountInfo.dataPkgName;

        // The dash only appears when both parts are present: "Plan A" and "Data 1" give "Plan A -
        // Data 1", while "" and "Data 1" give "Data 1".
        String separator = accountInfo.name.equals("") || accountInfo.dataPkgName.equals("") ? "" : " - ";
        mainPlanView.setText(accountInfo.name + separator + accountInfo.dataPkgName);

        updateAccountLabels();

        // The values come from sessionApi.isPrepaid(): mainAcc and proAcc when true, prePost and
        // debPost otherwise. The labels come from updateAccountLabels, which uses this class's
        // isPrepaid.
        if (sessionApi.isPrepaid()) {
            accountInfo.mainAcc = accountInfo.mainAcc == null ? 0.0 : accountInfo.mainAcc;
            // The text is built from the floored amount, so 12.6 is formatted as 12.
            CharSequence charSequence = UiUtils.formatBalance(getActivity(), Math.floor(accountInfo.mainAcc),
                    getResources().getDimensionPixelSize(R.dimen.acc_value_text_size),
                    getResources().getDimensionPixelSize(R.dimen.acc_unit_text_size));

            AnimationHelper.animateNumberText(mainAccountView, charSequence, Math.round(accountInfo.mainAcc), animate);

            accountInfo.proAcc = accountInfo.proAcc == null ? 0.0 : accountInfo.proAcc;
            charSequence = UiUtils.formatBalance(getActivity(),  Math.floor(accountInfo.proAcc),
                    getResources().getDimensionPixelSize(R.dimen.acc_value_text_size),
                    getResources().getDimensionPixelSize(R.dimen.acc_unit_text_size));
            AnimationHelper.animateNumberText(promoAccountView, charSequence, Math.round(accountInfo.proAcc), animate);
        } else {
            accountInfo.prePost = accountInfo.prePost == null ? 0.0 : accountInfo.prePost;
            CharSequence charSequence = UiUtils.formatBalance(getActivity(), Math.floor(accountInfo.prePost),
                    getResources().getDimensionPixelSize(R.dimen.acc_value_text_size),
                    getResources().getDimensionPixelSize(R.dimen.acc_unit_text_size));
            AnimationHelper.animateNumberText(mainAccountView, charSequence, Math.round(accountInfo.prePost), animate);

            accountInfo.debPost = accountInfo.debPost == null ? 0.0 : accountInfo.debPost;
            charSequence = UiUtils.formatBalance(getActivity(), Math.floor(accountInfo.debPost),
                    getResources().getDimensionPixelSize(R.dimen.acc_value_text_size),
                    getResources().getDimensionPixelSize(R.dimen.acc_unit_text_size));
            AnimationHelper.animateNumberText(promoAccountView, charSequence, Math.round(accountInfo.debPost), animate);
        }

        // Remaining data goes through formatVolume with the rounded value, whichever branch ran
        // above.
        CharSequence charSequence = UiUtils.formatVolume(Math.round(accountInfo.dataVolume),
                getResources().getDimensionPixelSize(R.dimen.acc_value_text_size),
                getResources().getDimensionPixelSize(R.dimen.acc_unit_text_size));

        AnimationHelper.animateNumberText(dataRemainView, charSequence, Math.round(accountInfo.dataVolume), animate);
    }

    /**
     * Sends the session's sub type. A non-null response is shown with animation and then cached; a
     * null one only restores the title, whatever the success flag says.
     */
    private void loadSubAccountInfo() {
        Map<String, Object> p = new HashMap<>();
        p.put("subType", sessionApi.getSubType());

        request("wsGetSubAccountInfo", p, ModelSubAccountInfo.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object object) {
                if (object != null) {
                    showSubAccountInfo((ModelSubAccountInfo) object, true);
                    ((ModelSubAccountInfo) object).saveToCache(getActivity());
                } else {
                    progressBar.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // Hot News: when isCached is false the cached list is shown first, then the list is requested again
    private void loadHotNews(Boolean isCached) {
        if(!isCached){
            // The cached list is shown 100 ms later on a new Handler, so the pager appears quickly
            // while the request below is still in flight.
            final ModelListHotNews list = (ModelListHotNews) ModelListHotNews.loadModelFromCache(getContext(), ModelListHotNews.class);
            if(list != null){
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setHotNews(list.ojbList);
                    }
                }, 100);
            }
        }

        Map<String, Object> p = new HashMap<>();
        // Asks the server for at most five items.
        p.put("limit", 5);
        request("wsGetHotNews", p, ModelListHotNews.class, new RequestCallback() {

            @Override
            public void onRequestFinish(boolean success, Object object) {
                if(object == null) return;
                ModelListHotNews list = (ModelListHotNews) object;
                // The fresh list is cached before it is shown, and showing it rebuilds the pager
                // over any cached list already displayed.
                list.saveModelToCache(getContext(), ModelListHotNews.class);
                setHotNews(list.ojbList);
            }
        });

    }

    private void setHotNews(List<ModelHotNews> hotNewses){
        // A null or empty list leaves the current list and pager as they are, or leaves the pager
        // hidden if none was built yet.
        if (hotNewses != null && hotNewses.size() > 0) {
            hotNewsList = hotNewses;
            setupHotNewsPager();
        }
    }

    /**
     * One listener serves the header views, the refresh area, the see-all button and the nine
     * function cells, and branches on the view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_see_all:
                    if (hotNewsList == null)
                        return;

                    // The item is taken from the pager's current position; with no list yet the
                    // tap is ignored above.
                    ModelHotNews hotNew = hotNewsList.get(hotNewsPager.getCurrentItem());
                    switch (hotNew.type) {
                        case ModelHotNews.TYPE_DICH_VU:
                            // The service type sends a notification to the main activity with the
                            // values 5 and 2 instead of opening a fragment here.
                            ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, 2);
                            break;
                        case ModelHotNews.TYPE_KHUYEN_MAI:
                            tabView.setVisibility(View.VISIBLE);
                            openFragment(new OffersFragment());
                            break;
                        case ModelHotNews.TYPE_TIN_TUC:
                            tabView.setVisibility(View.VISIBLE);
                            openFragment(new NewsListFragment());
                            break;
                    }
                    AnalyticsTracker.trackEvent("Click", "HotNews");
                    break;

                case R.id.btn_home_detail_new:
                    tabView.setVisibility(View.VISIBLE);
                    openFragment(new HomeDetailFragment());
                    break;

                case R.id.tv_mobile_no:
                case R.id.tv_user_name:
                    tabView.setVisibility(View.VISIBLE);
                    openFragment(new HomeDetailFragment());
                    break;

                case R.id.img_avatar:
                    tabView.setVisibility(View.VISIBLE);
                    openFragment(new SubInfoFragment());
                    break;

                case R.id.layout02:
                    // A full refresh: sub main info with its chained account request, hot news
                    // without the cache replay, and the config, which is only fetched again when
                    // none is held.
                    loadSubMainInfo();
                    loadHotNews(true);
                    loadAppConfig();
                    break;

                case R.id.funct_01:
                case R.id.funct_02:
                case R.id.funct_03:
                case R.id.funct_04:
                case R.id.funct_05:
                case R.id.funct_06:
                case R.id.funct_07:
                case R.id.funct_08:
                case R.id.funct_09:
                    try {
                        // With no config items, every function cell shows the not-supported
                        // message.
                        if (functItems == null || functItems.isEmpty()){
                            UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                            return;
                        }

                        int index = 0;
                        // Finds the tapped cell's slot by counting FunctIcon entries until the
                        // view id matches; tapping funct_04 gives index 3 and uses
                        // functItems.get(3).
                        for (FunctIcon obj:functionIds) {
                            if(obj.viewId != v.getId()){
                                index ++ ;
                                continue;
                            }

                            FunctItem item = index < functItems.size() ? functItems.get(index) : null;
                            // A slot beyond the list, a null entry, or a disabled item shows the
                            // not-supported message instead of opening anything.
                            if(item == null || !item.isEnable){
                                UiUtils.showMessage(getContext(), getString(R.string.noti_not_supported));
                                return;
                            }

                            // Type 1 opens a VasFunctionFragment set up with the item's localized
                            // uri title and its service code.
                            if(item.functType == 1){
                                VasFunctionFragment f = new VasFunctionFragment();
                                f.setTitle(item.uri.getTitle(languageCode));
                                f.setServiceCode(item.uri.serviceCode);
                                tabView.setVisibility(View.VISIBLE);
                                openFragment(f);
                                break;
                            }

                            if(item.functType == 0){

                                int key = -1;
                                // Turns the config's function name into a key for the switch
                                // below; an unknown name keeps -1, and the tap opens nothing.
                                switch (item.uri.functionName){
                                    case "charge_his":
                                        key = 0;
                                        break;
                                    case "recharge":
                                        key = 1;
                                        break;
                                    case "data_purchase":
                                        key = 2;
                                        break;
                                    case "data_plans":
                                        key = 3;
                                        break;
                                    case "number_purchase":
                                        key = 4;
                                        break;
                                    case "change_number":
                                        key = 5;
                                        break;
                                    case "restore_number":
                                        key = 6;
                                        break;
                                    case "change_sim":
                                        key = 7;
                                        break;
                                    case "lock_sim":
                                        key = 8;
                                        break;
                                    case "find_a_store":
                                        key = 9;
                                        break;
                                }

                                switch (key) {
                                    // Charge history
                                    case 0:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new ChargeSummaryFragment());
                                        break;

                                    // Recharge
                                    case 1:
                                        // AppConstants.useRechargeDialog chooses between the recharge dialog
                                        // and the card top-up screen.
                                        if (AppConstants.useRechargeDialog) {
                                            showRechargeDialog(null);

                                        }else{
                                            tabView.setVisibility(View.VISIBLE);
                                            openFragment(new CardTopUpFragment());
                                        }

                                        break;

                                    // Buy data
                                    case 2:
                                        // Check data pack
                                        if (sessionApi == null || sessionApi.subAccountInfo == null
                                                || sessionApi.subAccountInfo.dataPkgName == null || sessionApi.subAccountInfo.dataPkgName.isEmpty()) {
                                            AnalyticsTracker.trackScreen("NotifyEmptyDataPurchase");
                                            new MessageDialog(getActivity())
                                                    .setMessage(getString(R.string.notify_empty_data_purchase))
                                                    .setNegativeButton(getString(R.string.label_btn_close), null)
                                                    .setPositiveButton(getString(R.string.label_btn_confirm_agree), null)
                                                    .setListener(new MessageDialog.MessageDialogListener() {
                                                        @Override
                                                        public void onPositiveClick(MessageDialog dialog) {
                                                            dialog.dismiss();
                                                            tabView.setVisibility(View.VISIBLE);
                                                            openFragment(new ChangeDataPackageFragment());
                                                        }
                                                    }).show();
                                            return;
                                        }

                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new BuyDataFragment());
                                        break;

                                    // Change data pckage
                                    case 3:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new ChangeDataPackageFragment());
                                        break;

                                    // Buy number
                                    case 4:
                                        tabView.setVisibility(View.VISIBLE);
                                        // Buying and changing a number open the same fragment,
                                        // told apart only by the service command passed in.
                                        openFragment(new BuyNumberFragment().setServiceCode(Enums.ServiceCommand.MuaSo));
                                        break;
                                    // Change number
                                    case 5:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new BuyNumberFragment().setServiceCode(Enums.ServiceCommand.DoiSo));
                                        break;
                                    // Restore number
                                    case 6:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new RestoreNumberFragment());
                                        break;
                                    // Change sim
                                    case 7:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new ChangeSimFragment());
                                        break;
                                    // Lock ISDN
                                    case 8:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new LockIsdnFragment());
                                        break;
                                    // Find a store
                                    case 9:
                                        tabView.setVisibility(View.VISIBLE);
                                        openFragment(new FindStoreFragment());
                                        break;

                                }


                            }

                            // Stops the scan once the matching slot has been handled.
                            break;

                        }

                    }catch (Exception e){
                        // Any exception from lookup or navigation is logged, and the tap does
                        // nothing further.
                        Logger.verbose("DevLog: FrgmtTabHome.onClick() " + e.getMessage());
                    }



                    break;
            }
        }
    };

    /**
     * Checked and cleared in onResume, where it triggers one sub main info reload.
     */
    private boolean pendingRefresh = false;
}
