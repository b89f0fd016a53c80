package com.mq.zaldevel.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    // The minimum amount of items to have below your current scroll position
    // before loading more.
    private int visibleThreshold = 2;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
                .getLayoutManager();

        // This check runs on every scroll callback, so onLoadMore can fire many times in a row
        // while the condition holds.
        if (layoutManager.getItemCount() <= (layoutManager.findLastVisibleItemPosition() + visibleThreshold)) {
            onLoadMore();
        }
    }

    public abstract void onLoadMore();
}
