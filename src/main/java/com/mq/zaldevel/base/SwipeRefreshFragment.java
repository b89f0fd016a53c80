/*
 * Adds pull-to-refresh to a BaseFragment through the swipe_refresh_layout view. A pull calls
 * refreshData, which subclasses extend to load data. handleResult then hides the loading and
 * refresh indicators and shows any error. The refreshing field marks a pull in progress.
 */
package com.mq.zaldevel.base;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.vtg.app.mymytel.R;

public abstract class SwipeRefreshFragment extends BaseFragment {

    protected boolean refreshing = false;

    protected SwipeRefreshLayout swipeRefresh;

    protected void setupSwipeRefresh(View rootView) {
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);

        // Layouts without the view get no pull-to-refresh, and the other helpers check for null.
        if(swipeRefresh == null)
            return;

        swipeRefresh.setColorSchemeResources(com.brirodor.R.color.colorPrimary);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);

                // Offline, refreshData hides the loading indicator and the spinner is cleared at
                // once. Online, refreshing stays true until handleResult or the subclass resets
                // it.
                if(!SwipeRefreshFragment.this.isNetworkAvailable()) {
                    refreshing = true;
                    refreshData();
                    swipeRefresh.setRefreshing(false);
                    refreshing = false;
                } else {
                    refreshing = true;
                    onRefreshStart();
                    refreshData();
                }
            }
        });
    }

    protected void refreshData() {
        // The full loading indicator is shown only when the spinner is not already visible.
        if(!isRefreshing())
            this.showLoading();

        // Offline, the refresh ends here at once.
        if(!isNetworkAvailable()) {
            hideLoading();
            stopRefreshing();
        }
    }

    /**
     * Returns true only when the request failed: the refreshing flag is reset only on that path,
     * and the error text is shown there.
     */
    protected boolean handleResult(boolean success, Object result, String text) {
        hideLoading();
        stopRefreshing();

        if(!success) {
            this.showError(text);

            refreshing = false;
            return true;
        }

        return false;
    }

    protected void onRefreshStart() {

    }

    protected void showRefreshIndicator() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(true);
        }
    }

    protected boolean isRefreshing() {
        // Reads the widget's spinner state, not the refreshing field.
        return swipeRefresh != null && swipeRefresh.isRefreshing();
    }

    protected void stopRefreshing() {
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
            swipeRefresh.setVisibility(View.VISIBLE);
        }
    }
}
