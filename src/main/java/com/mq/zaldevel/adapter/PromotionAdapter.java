/*
 * Shows promotion offers with a name, short description, icon and optional subscribe button, plus
 * an animated load-more row, and supports filtering through ModelFilter. items keeps every loaded
 * offer, while filteredItems holds what is displayed. addItems appends to both, and the filter
 * gets both lists and this adapter. Row taps and button taps go separately to the two methods of
 * the one listener, each with a position in filteredItems and the offer at that position. A
 * listener can only be replaced after removeListener has cleared the current one.
 */
package com.mq.zaldevel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelPromotion;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * All loaded offers; the displayed rows come from filteredItems.
     */
    private List<ModelPromotion> items = new ArrayList<>();
    private List<ModelPromotion> filteredItems = new ArrayList<>();
    private OnPromotionClickListener listener;
    private ModelFilter<ModelPromotion> filter;
    private boolean loadingMore = false;

    public PromotionAdapter(OnPromotionClickListener listener) {
        this.listener = listener;
    }

    public void setListener(OnPromotionClickListener listener) {
        // Keeps an existing listener; only an empty slot is filled.
        if (this.listener == null) {
            this.listener = listener;
        }
    }

    public void removeListener() {
        this.listener = null;
    }

    public void addItems(List<ModelPromotion> items, boolean isLoadingMore) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            filteredItems.addAll(items);
        }
        this.loadingMore = isLoadingMore;
        notifyDataSetChanged();
    }

    /**
     * Also hides the footer. With an empty list, getItemCount gives 0 whatever loadingMore is.
     */
    public void clearItems() {
        this.loadingMore = false;
        if (this.items != null) {
            this.items.clear();
        }
        if (filteredItems != null) {
            filteredItems.clear();
        }
        notifyDataSetChanged();
    }

    public void setLoadingMore(boolean isLoadingMore) {
        this.loadingMore = isLoadingMore;
        notifyDataSetChanged();
    }

    /**
     * Returns the adapter's own list, not a copy, so changing it changes the displayed rows.
     */
    public List<ModelPromotion> getFilteredItems() {
        return filteredItems;
    }

    public List<ModelPromotion> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return createPromotionViewHolder(inflater, parent);
        } else {
            return createLoadMoreViewHolder(inflater, parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PromotionViewHolder) {
            PromotionViewHolder promotionHolder = (PromotionViewHolder) holder;
            promotionHolder.bind(position, filteredItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int count = filteredItems == null ? 0 : filteredItems.size();
        // The footer needs at least one offer: 4 offers with loadingMore give 5 rows, while 0
        // offers give 0.
        return count > 0 && loadingMore ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the row after the last offer is the footer, type 2; every other row is type 1.
        if (loadingMore) {
            return position == getItemCount() - 1 ? 2 : 1;
        }
        return 1;
    }

    public LoadMoreViewHolder createLoadMoreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadMoreViewHolder(view);
    }

    private PromotionViewHolder createPromotionViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_offer_item, parent, false);
        return new PromotionViewHolder(view);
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
     * Interface to notify when item was click.
     */
    public interface OnPromotionClickListener {
        void onPromotionClick(int position, ModelPromotion item);

        void onBuyClick(int position, ModelPromotion item);
    }

    class PromotionViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView desView;
        ImageView imageView;
        ImageView dividerView;
        Button buyButton;

        public PromotionViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            desView = itemView.findViewById(R.id.tv_des);
            imageView = itemView.findViewById(com.brirodor.R.id.image);
            dividerView = itemView.findViewById(R.id.view_line);
            buyButton = itemView.findViewById(R.id.btn_subscribe);

            // The whole row opens the offer. The buy button has its own listener below, so a tap
            // on it goes to onBuyClick instead.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    // The position is read at click time, so it matches the row even after inserts
                    // above it. NO_POSITION during a pending update drops the tap.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onPromotionClick(position, filteredItems == null ? null : filteredItems.get(position));
                }
            });

            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener == null) {
                        return;
                    }
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onBuyClick(position, filteredItems == null ? null : filteredItems.get(position));
                }
            });
        }

        public void bind(int position, ModelPromotion item) {
            // Compares against the full row count, so while the footer shows, the last offer keeps
            // its divider.
            if(position == getItemCount() - 1) {
                dividerView.setVisibility(View.INVISIBLE);
            } else {
                dividerView.setVisibility(View.VISIBLE);
            }

            // Each view is null-checked, so a layout lacking a name, description or button still
            // binds the rest.
            if (nameView != null) {
                nameView.setText(item.name);
            }

            if (desView != null) {
                desView.setText(item.shortDes);
            }

            if (buyButton != null) {
                // Uses GONE rather than INVISIBLE, so offers that canBuy rejects take no space for
                // the button.
                buyButton.setVisibility(item.canBuy() ? View.VISIBLE : View.GONE);
            }
            // ic_goi_data is passed to UiUtils as the fallback drawable.
            UiUtils.loadImage(itemView.getContext(), imageView, item.iconUrl, R.drawable.ic_goi_data);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            // The drawable must be an AnimationDrawable, or creating the footer throws.
            ImageView loadingIcon = itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingIcon.getDrawable()).start();
        }
    }
}
