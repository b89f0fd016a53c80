/*
 * Shows one pager page: onCreateView inflates the layout and hands loading to the PagedFragment
 * presenter with this page's index. The presenter reports back through finishLoading, which clears
 * the loading image and the refresh spinner and shows or hides the error panel. The retry button
 * and pull-to-refresh both ask again through shouldLoadPage with the same index. setPageData and
 * setPresenter must be called before the view is created, because onCreateView dereferences both.
 */
package com.mq.zaldevel.base;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mq.zaldevel.model.ModelBasePageData;
import com.vtg.app.mymytel.R;

public class PageFragment extends Fragment {
    private ModelBasePageData pageData;
    private PagedFragment presenter;
    private int pageIndex;

    private ViewGroup rootView;
    private RelativeLayout errorContainer;
    private ImageView loadingImage;
    private TextView tryButton;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Setters return this so they chain, e.g. new
     * PageFragment().setPageData(d).setPresenter(p).setPageIndex(i).
     */
    public PageFragment setPageData(ModelBasePageData pageData) {
        this.pageData = pageData;
        return this;
    }

    public PageFragment setPresenter(PagedFragment presenter) {
        this.presenter = presenter;
        return this;
    }

    /**
     * Index passed back to the presenter on every load request; it stays 0 if never set.
     */
    public PageFragment setPageIndex(int index) {
        this.pageIndex = index;
        return this;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        rootView = (ViewGroup) inflater.inflate(R.layout.cell_pager_base_news_detail, container, false);
        loadingImage = (ImageView) rootView.findViewById(R.id.img_loading);

        // Pages whose data reports isBaseClass get the loading animation and a request through
        // shouldLoadPage; the others hand their existing data straight to loadPage with true as
        // the first argument.
        if (pageData.isBaseClass()) {
            if (loadingImage != null) {
                // The cast needs the image's drawable to be an AnimationDrawable; any other
                // drawable type throws ClassCastException.
                AnimationDrawable loadingDrawable = (AnimationDrawable) loadingImage.getDrawable();
                loadingDrawable.start();
            }
            presenter.shouldLoadPage(pageIndex);
        } else {
            presenter.loadPage(true, pageIndex, pageData);
        }

        errorContainer = (RelativeLayout) rootView.findViewById(R.id.error_container);
        tryButton = (TextView) rootView.findViewById(R.id.tv_try);
        if (tryButton != null) {
            tryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingImage.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    presenter.shouldLoadPage(pageIndex);
                }
            });
        }

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(com.brirodor.R.color.colorPrimary);
            // Pull-to-refresh is only usable when the presenter reports paging as enabled.
            swipeRefresh.setEnabled(presenter.isPagingEnabled());
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    swipeRefresh.setRefreshing(true);
                    presenter.shouldLoadPage(pageIndex);
                }
            });
        }

        return rootView;
    }

    /**
     * A false result shows the error panel with its retry button and true hides it; the loading
     * image is hidden in both cases.
     */
    public void finishLoading(boolean result) {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

        loadingImage.setVisibility(View.GONE);
        if (errorContainer == null) {
            return;
        }

        if (!result) {
            errorContainer.setVisibility(View.VISIBLE);
        } else {
            errorContainer.setVisibility(View.GONE);
        }
    }
}
