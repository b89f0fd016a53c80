/*
 * Shows news entries, each with an icon, title and publish date, plus an animated load-more row,
 * and supports filtering through ModelFilter. Two lists are kept: items holds everything loaded
 * and filteredItems holds what is displayed. addItems appends to both, and the filter receives
 * both lists and this adapter. Every position used for binding, clicks and counts refers to
 * filteredItems. Clicks go to at most one listener, which removeListener must clear before
 * setListener can replace it.
 */
package com.mq.zaldevel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelNews;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * All loaded entries; the displayed rows come from filteredItems instead.
     */
    private List<ModelNews> items = new ArrayList<>();
    private List<ModelNews> filteredItems = new ArrayList<>();
    private OnNewsClickListener listener;
    private ModelFilter<ModelNews> filter;
    private boolean loadingMore = false;

    public NewsAdapter(OnNewsClickListener listener) {
        this.listener = listener;
    }

    public void setListener(OnNewsClickListener listener) {
        // Only fills an empty slot, so an existing listener is kept until removeListener runs.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void removeListener() {
        this.listener = null;
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.loadingMore = isLoadingMore;
        notifyDataSetChanged();
    }

    public void addItems(List<ModelNews> items, boolean isLoadingMore) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            filteredItems.addAll(items);
        }
        this.loadingMore = isLoadingMore;
        notifyDataSetChanged();
    }

    /**
     * Sets loadingMore to true, but the footer stays hidden until at least one entry is added,
     * because getItemCount requires a count above zero.
     */
    public void clearItems() {
        this.loadingMore = true;
        if (this.items != null) {
            this.items.clear();
        }
        if (filteredItems != null) {
            filteredItems.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller alter what is
     * displayed.
     */
    public List<ModelNews> getFilteredItems() {
        return filteredItems;
    }

    public List<ModelNews> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return createNewsViewHolder(inflater, parent);
        } else {
            return createLoadMoreViewHolder(inflater, parent);
        }
    }

    public LoadMoreViewHolder createLoadMoreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadMoreViewHolder(view);
    }

    private NewsViewHolder createNewsViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_new, parent, false);
        return new NewsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewsViewHolder) {
            NewsViewHolder newsHolder = (NewsViewHolder) holder;
            newsHolder.bind(position, filteredItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int count = filteredItems == null ? 0 : filteredItems.size();
        // For example, 10 shown entries with loadingMore true give 11 rows, the last being the
        // footer.
        return count > 0 && loadingMore ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (loadingMore) {
            return position == getItemCount() - 1 ? 2 : 1;
        }
        return 1;
    }

    @Override
    public Filter getFilter() {
        // Built once, holding references to the two list fields. It stays in step only because
        // every method here clears and fills those lists in place instead of replacing them.
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(filteredItems);
            filter.setAllItems(items);
            filter.setAdapter(this);
        }
        return filter;
    }

    /**
     * Callback for clicking on news items.
     */
    public interface OnNewsClickListener {
        void onNewsClick(int position, ModelNews item);
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            ImageView loadingIcon = itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingIcon.getDrawable()).start();
        }
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private View dividerView;
        private TextView titleView;
        private TextView dateView;

        public NewsViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.iv_new);
            dividerView = itemView.findViewById(R.id.view_line);
            titleView = itemView.findViewById(R.id.tv_content_new);
            dateView = itemView.findViewById(R.id.tv_date_new);

            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener == null || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // The entry is looked up in filteredItems, so the listener receives a
                    // displayed position, not an index into items.
                    listener.onNewsClick(position, filteredItems == null ? null : filteredItems.get(position));
                }
            });
        }

        public void bind(int position, ModelNews item) {
            // Compares against the full row count, so while the footer shows, the last news row
            // keeps its divider.
            if(position == getItemCount() - 1) {
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            titleView.setText(item.name);
            // The pattern gives day, month and four-digit year separated by slashes.
            dateView.setText(DateUtils.formatDate(item.publishDate, "dd/MM/yyyy"));
            // Image loading is left to UiUtils, with place_hole_image passed as the fallback
            // drawable.
            UiUtils.loadImage(itemView.getContext(), iconView, item.iconUrl, R.drawable.place_hole_image);
        }
    }
}
