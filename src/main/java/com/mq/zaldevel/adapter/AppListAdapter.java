/*
 * Shows a scrollable list of apps topped by a banner carousel that pages itself every 2000 ms.
 * Apps are kept in two lists: allApps is everything added, and visibleApps is what the rows show;
 * a ModelFilter created in getFilter is given both lists and this adapter. Banners fill a pager
 * that lives inside the header row. The pager, its adapter and its page indicator are stored on
 * this adapter, not on the holder, so they are built once and then reused whenever the header is
 * bound again. The shared Handler runs a single auto-scroll task, which is cancelled while the
 * user drags and posted again once the pager settles. Tapping a row or a banner either launches
 * the app or opens its link, and then reports back through AppClickListener.
 */
package com.mq.zaldevel.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.imbryk.viewPager.LoopViewPagerCustomDuration;
import com.mq.zaldevel.model.ModelAllApplications;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List of apps behind an optional banner header. While the keyword is empty and there are banners,
 * position 0 is the header row and app i appears at position i + 1. Otherwise there is no header,
 * and positions map one to one onto visibleApps.
 */
public class AppListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private AppClickListener listener;
    private LoopViewPagerCustomDuration viewPager;
    private BannerPagerAdapter bannerAdapter;
    private IconPageIndicator indicator;
    private ModelFilter<ModelAllApplications.App> filter;
    private ArrayList<ModelAllApplications.App> allApps, visibleApps;
    private ArrayList<ModelAllApplications.AdsBanner> banners;
    /**
     * Created by the no-argument constructor, so it posts to the looper of the thread that builds
     * the adapter. Both auto-scroll scheduling and cancelling go through it.
     */
    private Handler handler = new Handler();
    private boolean filterActive = false;
    /**
     * Any non-empty value hides the header and turns off the one-position offset used by
     * getItemCount, getItemViewType and both click handlers.
     */
    private String keyword = "";

    /**
     * onAppSelected receives the tapped row's app. onAppLaunched fires after a launch or open
     * attempt from either the Open button or a banner.
     */
    public interface AppClickListener {
        void onAppSelected(ModelAllApplications.App app);
        void onAppLaunched();
    }

    public AppListAdapter(AppClickListener listener) {
        allApps = new ArrayList<>();
        visibleApps = new ArrayList<>();
        banners = new ArrayList<>();
        this.listener = listener;
    }

    /**
     * Returns this so calls can be chained. It does not notify, so a changed keyword only shows in
     * counts and positions after the next refresh.
     */
    public AppListAdapter setKeyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    @Override
    public Filter getFilter() {
        // The filter is built on the first call and the same instance is returned after that. It
        // is handed visibleApps as its output list, allApps as its source and this adapter to
        // refresh.
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(visibleApps);
            filter.setAllItems(allApps);
            filter.setAdapter(this);
        }
        filterActive = true;
        return filter;
    }

    public void addApps(List<ModelAllApplications.App> apps){
        // Null or empty input is ignored. Otherwise the apps are added to both lists, so repeated
        // calls accumulate.
        if (apps == null || apps.size() <= 0 ){
            return;
        }
        allApps.addAll(apps);
        visibleApps.addAll(apps);
        notifyDataSetChanged();
    }

    public void setBanners(List<ModelAllApplications.AdsBanner> banners) {
        // Null or empty input returns before anything is cleared, so earlier banners stay; only
        // clearAll empties them.
        if (banners == null || banners.size() == 0) {
            return;
        }
        this.banners.clear();
        this.banners.addAll(banners);
        // The outer list is refreshed because adding banners can make the header row appear. The
        // pager adapter is only refreshed if the header has already been bound once and created
        // it.
        notifyDataSetChanged();
        if (bannerAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
        }
    }

    public void clearAll(){
        if (allApps != null){
            allApps.clear();
        }
        if (visibleApps != null){
            visibleApps.clear();
        }
        notifyDataSetChanged();

        if(banners != null){
            banners.clear();
        }
        if (bannerAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
        }
        // Cancels any pending page advance, because the banner list it would page through is now
        // empty.
        handler.removeCallbacks(autoScrollTask);
        // Putting the keyword back to empty makes the header eligible again as soon as banners are
        // set.
        keyword = "";
    }

    public void startAutoScroll() {
        // Does nothing unless the header has been bound and the pager holds at least two pages;
        // see scheduleNextPage.
        scheduleNextPage();
    }

    public void stopAutoScroll() {
        if (handler != null && autoScrollTask != null) {
            handler.removeCallbacks(autoScrollTask);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 is the header and 1 is an app row, matching getItemViewType.
        switch (viewType) {
            case 0: {
                return new AppHeaderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_app_header, parent, false));
            }
            case 1: {
                return new AppItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_app_item, parent, false));
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && hasHeader()) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With the header row shown, one is subtracted to skip it.
        if (holder instanceof AppItemHolder) {
            if (hasHeader())
                ((AppItemHolder)holder).bind(visibleApps.get(position-1));
            else
                ((AppItemHolder)holder).bind(visibleApps.get(position));
        } else if (holder instanceof AppHeaderHolder) {
            ((AppHeaderHolder)holder).setupBannerPager();
        }
    }

    @Override
    public int getItemCount() {
        // A search keyword hides the header. Example: 5 apps and 2 banners give 6 rows with an
        // empty keyword and 5 rows with a keyword.
        if (!keyword.equals(""))
            return visibleApps.size();

        int extra = 0;
        if (banners.size() > 0) {
            extra = 1;
        }
        // With no apps the result is just the header count, so banners alone give one row and no
        // banners give zero.
        if (visibleApps != null && visibleApps.size() > 0) {
            return visibleApps.size() + extra;
        } else{
            return extra;
        }

    }

    /**
     * The header row shows only with an empty keyword and at least one banner, as getItemCount
     * counts it.
     */
    private boolean hasHeader() {
        return keyword.equals("") && banners.size() > 0;
    }

    public class AppHeaderHolder extends RecyclerView.ViewHolder {
        public AppHeaderHolder(View itemView) {
            super(itemView);
        }

        public void setupBannerPager() {
            if (viewPager == null) {
                // The pager is looked up only on the first bind; later binds reuse the stored
                // view.
                viewPager = itemView.findViewById(R.id.viewpager);
                viewPager.setScrollDurationFactor(2);
            }

            if (bannerAdapter == null) {
                bannerAdapter = new BannerPagerAdapter(LayoutInflater.from(itemView.getContext()));
            }

            // The adapter is attached again on every bind and refreshed, so the pager picks up
            // banners set since the last bind.
            viewPager.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();

            if(indicator == null){
                indicator = itemView.findViewById(R.id.indicator);
                // The page listener is set on the indicator, which then takes the pager through
                // setViewPager.
                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        //Ignore
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // When the pager comes to rest, whether after a drag or an automatic step,
                        // the next advance is scheduled. During a drag or settle any pending
                        // advance is cancelled, so the timer does not jump pages under the user's
                        // finger.
                        if (state == ViewPager.SCROLL_STATE_IDLE) {
                            scheduleNextPage();
                        } else {
                            handler.removeCallbacks(autoScrollTask);
                        }
                    }

                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        //Ignore
                    }
                });
                indicator.setViewPager(viewPager);
            }
            indicator.notifyDataSetChanged();

            // Starts the auto-scroll cycle as soon as the header is shown.
            scheduleNextPage();
        }

    }

    public class AppItemHolder extends RecyclerView.ViewHolder {
        public TextView nameView, descView, installView;
        public ImageView iconView;
        public Button openButton;

        public AppItemHolder(final View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_des);
            installView = itemView.findViewById(R.id.tv_install);
            iconView = itemView.findViewById(R.id.iv_app);
            openButton = itemView.findViewById(R.id.btn_open);

            openButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // No position while the list is being refreshed: the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Adapter positions count the header when it is shown, so one is
                    // subtracted to reach the visibleApps index.
                    if (hasHeader())
                        launchApp(itemView, getAdapterPosition()-1);
                    else
                        launchApp(itemView, getAdapterPosition());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The adapter position is turned into a visibleApps index the same way as in
                    // the Open button handler, and the app at that index goes to onAppSelected.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION){
                        if (hasHeader())
                            listener.onAppSelected(visibleApps.get(getAdapterPosition()-1));
                        else
                            listener.onAppSelected(visibleApps.get(getAdapterPosition()));
                    }
                }
            });
        }

        private void launchApp(View itemView, int pos) {
            // get package name from androidLink
            int appPosition = visibleApps.get(pos).androidLink.lastIndexOf("com");
            if (appPosition != -1) {
                String pac = AppHelper.stripQueryParams(visibleApps.get(pos).androidLink.substring(appPosition));
                // launch app
                if (AppHelper.isAppInstalled(itemView.getContext(), pac)) {
                    // An installed package is launched, with an empty string as the third
                    // argument. Otherwise, or when the link has no "com", the link itself is
                    // opened.
                    AppHelper.launchAppOrInstall(itemView.getContext(), pac, "");
                } else {
                    AppHelper.openUrl(itemView.getContext(), visibleApps.get(pos).androidLink);
                }
            } else {
                AppHelper.openUrl(itemView.getContext(), visibleApps.get(pos).androidLink);
            }
            // onAppLaunched fires whichever branch ran.
            if(listener != null){
                listener.onAppLaunched();
            }

        }

        public void bind(ModelAllApplications.App app){
            UiUtils.loadImage(itemView.getContext(), iconView, app.iconUrl, R.drawable.place_hole_image);
            nameView.setText(app.name);
            descView.setText(app.shortDes);
            // check app's installed / package name
            int appPosition = app.androidLink.lastIndexOf("com");
            if (appPosition != -1) {
                String pac = AppHelper.stripQueryParams(app.androidLink.substring(appPosition));
                if (AppHelper.isAppInstalled(itemView.getContext(), pac)) {
                    installView.setVisibility(View.VISIBLE);
                    openButton.setText(R.string.label_btn_open);
                } else {
                    installView.setVisibility(View.GONE);
                    openButton.setText(R.string.label_btn_install);
                }
            } else {
                installView.setVisibility(View.GONE);
                openButton.setText(R.string.label_btn_install);
            }
        }
    }

    private Runnable autoScrollTask = new Runnable() {
        public void run() {
            // The pager is never null here, because scheduleNextPage only posts this task after
            // checking it. The adapter check covers the case where the adapter is removed between
            // posting and running.
            if (viewPager.getAdapter() == null) {
                return;
            }
            int newPage = viewPager.getCurrentItem() + 1;
            // Wraps back to the first page. Example: with 3 pages and page 2 showing, newPage
            // becomes 3, which equals the count, so it resets to 0.
            if (newPage == viewPager.getAdapter().getCount()) {
                newPage = 0;
            }
            viewPager.setCurrentItem(newPage, true);
        }
    };

    private void scheduleNextPage() {
        // Removing any pending post first keeps at most one advance queued, however many times
        // this is called.
        handler.removeCallbacks(autoScrollTask);
        // With zero or one page there is nothing to page to, so nothing is posted.
        if (viewPager == null || viewPager.getAdapter() == null || viewPager.getAdapter().getCount() <= 1) {
            return;
        }
        handler.postDelayed(autoScrollTask, 2000);
    }

    private class BannerPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private LayoutInflater inflater;

        BannerPagerAdapter(LayoutInflater inflater){
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Reads the outer banners list directly, so the outer adapter must call
            // notifyDataSetChanged on this one whenever banners change.
            return banners == null ? 0 : banners.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Each page is inflated fresh. The view itself is returned as the page key, which is
            // why isViewFromObject compares by identity and destroyItem can cast the key back to a
            // View.
            View view = inflater.inflate(R.layout.cell_app_news_pager, container, false);
            ImageView bannerImage = view.findViewById(R.id.img_banner);
            // With no image URL, the image view keeps whatever the layout gives it.
            if (banners.get(position).adImgUrl != null) {
                UiUtils.loadImage(view.getContext(), bannerImage, banners.get(position).adImgUrl, R.drawable.place_hole_image);
            }
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBanner(v,position);
                }
            });
            container.addView(view);
            return view;
        }

        /**
         * The text from the last "com" in sourceLink, with query parameters stripped, is taken as
         * the package name. An installed
         * package is launched; otherwise sourceLink is opened. onAppLaunched fires in every case.
         */
        private void openBanner(View v, int position) {
            // get package name from sourceLink
            int appPosition = banners.get(position).sourceLink.lastIndexOf("com");
            if (appPosition != -1) {
                String pac = AppHelper.stripQueryParams(banners.get(position).sourceLink.substring(appPosition));
                // launch app
                if (AppHelper.isAppInstalled(v.getContext(), pac)) {
                    AppHelper.launchAppOrInstall(v.getContext(), pac, "");
                } else {
                    AppHelper.openUrl(v.getContext(), banners.get(position).sourceLink);
                }
            } else {
                AppHelper.openUrl(v.getContext(), banners.get(position).sourceLink);
            }
            if(listener != null){
                listener.onAppLaunched();
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getIconResId(int index) {
            // Every page uses the same indicator drawable.
            return R.drawable.pager_indicator_icon_state;
        }
    }
}
