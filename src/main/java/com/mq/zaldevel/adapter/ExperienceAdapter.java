/*
 * Shows 3G/4G experience links in a RecyclerView under a header row that holds an auto-scrolling
 * banner ViewPager with an icon page indicator. links keeps every link added and filteredLinks the
 * ones shown, and getFilter hands both lists and the adapter to one ModelFilter. searchKeyword
 * sets the layout: while it is empty, position 0 is the banner header and link rows move down by
 * one; while it is non-empty, the header is dropped and positions map straight onto filteredLinks.
 * Auto-scroll runs on a Handler: scheduleAutoScroll posts autoScrollRunnable after 2000 ms, and
 * the indicator's scroll-state listener schedules it again each time the pager comes to rest.
 */
package com.mq.zaldevel.adapter;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.imbryk.viewPager.LoopViewPagerCustomDuration;
import com.mq.zaldevel.model.ModelAllApplications;
import com.mq.zaldevel.model.ModelExperience3G4G;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.viewpagerindicator.IconPageIndicator;
import com.viewpagerindicator.IconPagerAdapter;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ExperienceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private List<ModelExperience3G4G.Link> links;
    private List<ModelExperience3G4G.Link> filteredLinks;
    private List<ModelAllApplications.AdsBanner> banners;
    private LoopViewPagerCustomDuration bannerPager;
    private IconPageIndicator indicator;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Empty means no search is active. It is compared with equals in the view-type, count, bind
     * and click code, so it must never be null.
     */
    private String searchKeyword = "";
    private ModelFilter<ModelExperience3G4G.Link> listFilter;

    /**
     * Returns the adapter so calls can be chained. It does not redraw, so a notify or a filter
     * pass has to follow before the header row appears or disappears.
     */
    public ExperienceAdapter setSearchKeyword(String schKey){
        this.searchKeyword = schKey;
        return this;
    }

    public ExperienceAdapter(){
        this.links = new ArrayList<>();
        this.filteredLinks = new ArrayList<>();
        this.banners = new ArrayList<>();
    }
    /**
     * Links are appended to both lists, while banners replace the previous set; a null or empty
     * part of data leaves that part unchanged. The banner adapter exists only after the header has
     * been bound once, so it is notified only from then on.
     */
    public void addData(ModelExperience3G4G data){
        if (data == null)
            return;
        if (data.links != null && data.links.size() > 0){
            this.links.addAll(data.links);
            this.filteredLinks.addAll(data.links);
            notifyDataSetChanged();
        }
        if (data.adBanner != null && data.adBanner.size() > 0){
            this.banners.clear();
            this.banners.addAll(data.adBanner);
            if (bannerAdapter != null)
                bannerAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Also cancels any pending auto-scroll and empties the keyword, so the next layout shows the
     * header row again.
     */
    public void clearData(){
        if (links != null)
            links.clear();
        if (filteredLinks != null)
            filteredLinks.clear();
        notifyDataSetChanged();
        if (banners != null)
            banners.clear();
        if (bannerAdapter != null){
            bannerAdapter.notifyDataSetChanged();
        }
        handler.removeCallbacks(autoScrollRunnable);
        searchKeyword = "";
    }
    /**
     * scheduleAutoScroll removes any earlier post before adding a new one, so repeated calls never
     * leave more than one pending advance.
     */
    public void restartAutoScroll(){
        scheduleAutoScroll();
    }
    public void stopAutoScroll(){
        if (handler != null && autoScrollRunnable != null)
            handler.removeCallbacks(autoScrollRunnable);
    }
    public List<ModelExperience3G4G.Link> getLinks(){
        return links;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 0 is the banner header and 1 a link row, the two values getItemViewType returns.
        switch (viewType){
            case 0:
                View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_header_exp,parent,false);
                return new HeaderViewHolder(header);
            case 1:
                View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_exp,parent,false);
                return new LinkViewHolder(item);
            default:return null;
        }
    }

    // position 0 is the banner header unless a search is active
    @Override
    public int getItemViewType(int position) {
        int result = 1;
        if (position == 0 && searchKeyword.equals(""))
            result = 0;
        else
            result = 1;
        return result;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no search, row 1 shows filteredLinks[0] because the header takes position 0; during
        // a search, row 0 shows filteredLinks[0].
        if (holder instanceof LinkViewHolder){
            LinkViewHolder vh = (LinkViewHolder) holder;
            if (searchKeyword.equals(""))
                vh.bind(filteredLinks.get(position - 1));
            else
                vh.bind(filteredLinks.get(position));
        }else if (holder instanceof HeaderViewHolder){
            HeaderViewHolder vh = (HeaderViewHolder) holder;
            vh.setupBanner();
        }
    }

    @Override
    public int getItemCount() {
        // All banners share a single header row, kept without banners too since position 0 is
        // the header. Example: no search, 3 banners and 5 links give 6; a search with 2 matches
        // gives 2.
        int result = 0;
        if (!searchKeyword.equals(""))
            result = filteredLinks.size();
        else {
            result++;
            if (filteredLinks != null && filteredLinks.size() > 0)
                result += filteredLinks.size();
        }

        return result;
    }

    public class HeaderViewHolder extends RecyclerView.ViewHolder{
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Runs every time the header is bound. The pager, its adapter and the indicator are found
         * or created only on the first call and kept in adapter fields, so later binds reuse them.
         * The pager's adapter is reattached, the indicator is refreshed, and auto-scroll is
         * rescheduled on every call.
         */
        public void setupBanner(){
            if (bannerPager == null){
                bannerPager = (LoopViewPagerCustomDuration) itemView.findViewById(R.id.viewpager);
                bannerPager.setScrollDurationFactor(2);
            }
            if (bannerAdapter == null){
                bannerAdapter = new BannerPagerAdapter(LayoutInflater.from(itemView.getContext()));
            }
            bannerPager.setAdapter(bannerAdapter);
            bannerAdapter.notifyDataSetChanged();
            if (indicator == null){
                indicator = (IconPageIndicator) itemView.findViewById(R.id.indicator);
                indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {

                    }

                    @Override
                    public void onPageSelected(int i) {

                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                        // Dragging or settling cancels the pending advance so the timer does not
                        // move the page under the user; once the pager is idle, a fresh 2-second
                        // delay starts.
                        if (i == ViewPager.SCROLL_STATE_IDLE){
                            scheduleAutoScroll();
                        }else{
                            handler.removeCallbacks(autoScrollRunnable);
                        }
                    }
                });
                indicator.setViewPager(bannerPager);
            }
            indicator.notifyDataSetChanged();

            scheduleAutoScroll();
        }
    }

    public class LinkViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText, descText;
        private ImageView iconView;

        public LinkViewHolder(final View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            descText = (TextView) itemView.findViewById(R.id.tv_des);
            iconView = (ImageView) itemView.findViewById(R.id.iv_app);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // No position while the list is being refreshed: the tap is ignored.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // Uses the same offset as binding: with no search the header sits at position
                    // 0, so the link index is the adapter position minus one.
                    if (searchKeyword.equals(""))
                        AppHelper.openUrl(itemView.getContext(), filteredLinks.get(getAdapterPosition() - 1).sourceLink);
                    else
                        AppHelper.openUrl(itemView.getContext(), filteredLinks.get(getAdapterPosition()).sourceLink);

                }
            });
        }
        public void bind(ModelExperience3G4G.Link link){
            nameText.setText(link.name);
            descText.setText(link.shortDes);
            UiUtils.loadImage(this.itemView.getContext(),iconView,link.iconUrl,R.drawable.ic_goi_data);
        }
    }

    /**
     * Created along with the adapter, so its callbacks run on the looper of the thread that built
     * the adapter.
     */
    private Handler handler = new Handler();
    /**
     * Moves one page forward and wraps to 0 when the new index equals the adapter's count; with 3
     * banners, page 2 goes to 3, which becomes 0. It never posts itself again: the next advance is
     * scheduled by the indicator's idle callback after this animated move ends.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerPager.getAdapter() == null) return;

            int currentPage = bannerPager.getCurrentItem();
            currentPage++;
            if (currentPage == bannerPager.getAdapter().getCount()){
                currentPage = 0;
            }
            bannerPager.setCurrentItem(currentPage,true);
        }
    };

    /**
     * With zero or one banner there is nothing to rotate, so nothing is posted. Removing callbacks
     * first keeps at most one advance pending.
     */
    private void scheduleAutoScroll(){
        handler.removeCallbacks(autoScrollRunnable);
        if (bannerPager == null || bannerPager.getAdapter() == null || bannerPager.getAdapter().getCount() <= 1)
            return;
        handler.postDelayed(autoScrollRunnable,2000);
    }

    @Override
    public Filter getFilter() {
        if (listFilter == null){
            listFilter = new ModelFilter<ModelExperience3G4G.Link>();
            listFilter.setFilteredItems(filteredLinks);
            listFilter.setAllItems(links);
            listFilter.setAdapter(this);
        }

        return listFilter;
    }

    /**
     * Pages come straight from banners. instantiateItem inflates each page, adds it to the
     * container and returns the view itself as the page key, so isViewFromObject compares by
     * identity and destroyItem removes that same view.
     */
    private class BannerPagerAdapter extends PagerAdapter implements IconPagerAdapter {
        private LayoutInflater inflater;

        BannerPagerAdapter(LayoutInflater inflater){
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            return banners == null ? 0 : banners.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            final ModelAllApplications.AdsBanner item = banners.get(position);
            View view = this.inflater.inflate(R.layout.cell_exp_news_pager,container,false);

            ImageView img = (ImageView) view.findViewById(R.id.img_exp);
            UiUtils.loadImage(container.getContext(), img, item.adImgUrl, R.drawable.img_introduce);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is captured when the page is created, and the link is read from
                    // banners at the moment of the click.
                    onBannerClick(view, position);
                }
            });

            container.addView(view);
            return view;
        }

        private void onBannerClick(View view, int position){
            String link = banners.get(position).sourceLink;
            AppHelper.openUrl(view.getContext(), link);
        }
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getIconResId(int i) {
            // Every page shows the same drawable in the indicator.
            return R.drawable.pager_indicator_icon_state;
        }
    }
}
