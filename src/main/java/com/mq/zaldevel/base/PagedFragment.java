/*
 * Shows a row of pages in a ViewPager, each one a PageFragment backed by a ModelBasePageData
 * entry. initPages must run before the view is created, because the adapter's count and initial
 * page come from it. The subclass loads page data and calls loadPage. loadPage finds the page
 * fragment by its pager tag and replaces its loading content with an inner view made by
 * createInnerView and filled by bindInnerView. Selecting a page calls preloadAdjacent, which
 * passes its neighbours through shouldLoadPage; pages already loaded are rebound from their stored
 * data.
 */
package com.mq.zaldevel.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mq.zaldevel.model.ModelBasePageData;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * This is paged fragment, contains a list of child fragments with
 * a view pager component.
 */
public abstract class PagedFragment extends BaseFragment {
    protected ViewPager viewPager;
    /**
     * Set by initPages and applied once the pager is built.
     */
    private int initialPage;
    /**
     * Eight dp in pixels. It sets the page margin, the pager's padding and the inner views' bottom
     * padding.
     */
    private int pagePadding;
    private LayoutInflater inflater;

    /**
     * This will be push list objects that contains
     * information of child fragments.
     * pageData holds {@link com.mq.zaldevel.model.ModelBasePageData} objects
     */
    protected List pageData;

    /**
     * Initialize all pages will be inserted into view pager.
     * 
     * @param pageCount count of child fragments.
     * @param initialPage index of child fragment will be shown up.
     */
    public void initPages(int pageCount, int initialPage) {
        this.initialPage = initialPage;

        // Each page starts with an empty model whose isLoaded flag is unset. A pageCount of 0
        // leaves the adapter empty.
        pageData = new ArrayList<ModelBasePageData>();

        for(int i=0; i<pageCount; i++) {
            pageData.add(new ModelBasePageData());
        }
    }

    public int getCurrentPage() {
        // Returns -1 until onCreateView has built the pager.
        if(viewPager == null)
            return -1;

        return viewPager.getCurrentItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning the existing rootView keeps the pager and its pages when the view is
        // recreated.
        if(rootView != null)
            return rootView;

        View ret = inflater.inflate(R.layout.frgmt_new_detail, container, false);

        // Kept for loadPage, which creates inner views later, outside onCreateView.
        this.inflater = inflater;

        initHeader(ret);
        setupViewPager(ret);

        return ret;
    }

    protected abstract ViewGroup createInnerView(LayoutInflater inflater, ViewGroup container, int position);
    protected abstract void bindInnerView(View innerView, ModelBasePageData pageData);

    private void setupViewPager(View rootView) {
        // The child fragment manager makes the page fragments children of this fragment.
        PageAdapter adapter = new PageAdapter(getChildFragmentManager());

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        // to show adjacent pages
        pagePadding = getResources().getDimensionPixelSize(R.dimen.dimen1dp) * 8;
        // For example, with dimen1dp at 2 px, pagePadding is 16. That gives an 8 px margin, 16 px
        // side padding, 8 px top and -16 px bottom. Turning off clipToPadding draws the
        // neighbouring pages inside the side padding.
        viewPager.setPageMargin(pagePadding / 2);
        viewPager.setPadding(pagePadding, pagePadding / 2, pagePadding, -pagePadding);
        viewPager.setClipToPadding(false);

        // keep nearby pages in memory
        viewPager.setOffscreenPageLimit(3);
        // Runs before the listener is attached, so selecting the initial page does not trigger
        // preloadAdjacent.
        viewPager.setCurrentItem(initialPage, false);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int position) {
                preloadAdjacent(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    protected void loadPage(boolean isOK, int position, ModelBasePageData pageData) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". A page not
        // yet created yields null, and the result is dropped.
        String fragmentTagId = "android:switcher:" + viewPager.getId() + ":" + position;
        PageFragment frg = (PageFragment) getChildFragmentManager().findFragmentByTag(fragmentTagId);
        ImageView imageView;

        if (frg == null) return;

        // Null data counts as a failed load. The fragment is told so and nothing is stored.
        isOK = isOK && pageData != null;
        frg.finishLoading(isOK);

        if (!isOK) {
            return;
        }

        ViewGroup pageRootView = frg.getRootView();

        if (this.pageData == null) {
            this.pageData = new ArrayList<ModelBasePageData>();
        }

        // Marking the page loaded makes shouldLoadPage rebind it from this model instead of asking
        // for a new load.
        pageData.isLoaded = true;
        this.pageData.set(position, pageData);

        imageView = (ImageView) pageRootView.findViewById(R.id.img_loading);
        if (imageView != null) {
            imageView.setVisibility(View.GONE);
        }

        ViewGroup innerView = (ViewGroup) pageRootView.findViewById(R.id.inner_view);

        // The inner view is created once per page, replacing the loading content. Later calls find
        // it by id and only rebind it.
        if (innerView == null) {
            innerView = createInnerView(inflater, pageRootView, position);
            innerView.setId(R.id.inner_view);

            pageRootView.removeAllViews();
            pageRootView.addView(innerView);
        }

        // to fit child fragment in a certain distance.
        innerView.setClipToPadding(false);
        innerView.setPadding(0, 0, 0, pagePadding);

        bindInnerView(innerView, pageData);
    }

    protected boolean isPagingEnabled() {
        return false;
    }

    protected boolean shouldLoadPage(int position) {
        int curPage = getCurrentPage();

        if (position < curPage - 1) return false;
        if (position > curPage + 1) return false;

        // A loaded page within one place of the current page is rebound at once, and false is
        // returned. An unloaded one returns true. For example, with the current page 3, position 5
        // returns false without binding.
        if (((ModelBasePageData) pageData.get(position)).isLoaded) {
            loadPage(true, position, (ModelBasePageData) pageData.get(position));
            return false;
        }

        return true;
    }

    protected void preloadAdjacent(int position) {
        // The bounds checks keep each neighbour index between 0 and size-1. At position 0, only
        // page 1 is checked.
        if (pageData.size() > position - 1 && position - 1 >= 0) {
            shouldLoadPage(position - 1);
        }

        if (pageData.size() > position + 1 && position + 1 >= 0) {
            shouldLoadPage(position + 1);
        }
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }

    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_close;
    }

    class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page fragment gets its model, its index and this fragment as its presenter.
            ModelBasePageData model = (ModelBasePageData) pageData.get(position);
            return new PageFragment()
                    .setPageData(model)
                    .setPageIndex(position)
                    .setPresenter(PagedFragment.this);
        }

        @Override
        public int getCount() {
            // Returns 0 until initPages has created the list.
            return pageData == null ? 0 : pageData.size();
        }
    }
}
