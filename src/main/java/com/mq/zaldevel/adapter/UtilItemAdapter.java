/*
 * Shows UtilitiesAdapter.UtilItem entries as a flat, filterable list with no section headers.
 * allItems keeps everything from replaceItems while visibleItems holds the rows that are bound,
 * and getFilter hands both lists to a ModelFilter created on first use. Tapping a row sends the
 * item's actionId to the shared UtilClickListener.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.util.ModelFilter;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class UtilItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<UtilitiesAdapter.UtilItem> allItems = new ArrayList<>();
    private List<UtilitiesAdapter.UtilItem> visibleItems = new ArrayList<>();
    private UtilitiesAdapter.UtilClickListener listener;
    private ModelFilter<UtilitiesAdapter.UtilItem> filter;

    public UtilItemAdapter(UtilitiesAdapter.UtilClickListener listener) {
        this.listener = listener;
    }

    /**
     * Null input returns right after clearItems, which has already redrawn the now empty list.
     */
    public void replaceItems(List<UtilitiesAdapter.UtilItem> items) {
        clearItems();
        if (items == null) {
            return;
        }

        allItems.addAll(items);
        visibleItems.addAll(items);
        notifyDataSetChanged();
    }

    public void clearItems() {
        if (allItems != null) {
            allItems.clear();
        }

        if (visibleItems != null) {
            visibleItems.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UtilItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_util_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A position past the end of visibleItems is left unbound instead of failing.
        if (position < visibleItems.size()) {
            UtilItemViewHolder itemHolder = (UtilItemViewHolder) holder;
            itemHolder.bind(visibleItems.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(visibleItems);
            filter.setAllItems(allItems);
            filter.setAdapter(UtilItemAdapter.this);
        }
        return filter;
    }

    class UtilItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View divider1;
        View divider2;
        ImageView iconView;

        public UtilItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.brirodor.R.id.text);
            divider1 = itemView.findViewById(com.brirodor.R.id.line1);
            divider2 = itemView.findViewById(R.id.line2);
            iconView = itemView.findViewById(com.brirodor.R.id.icon);
        }

        void bind(UtilitiesAdapter.UtilItem item) {
            iconView.setImageResource(item.iconRes);
            titleView.setText(item.name);
            // Every row shows the top divider and hides the bottom one, whatever its place in the
            // list.
            divider1.setVisibility(View.VISIBLE);
            divider2.setVisibility(View.GONE);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so the adapter must be built
                    // with a non-null listener before rows can be tapped.
                    listener.onUtilItemClick(item.actionId);
                }
            });
        }
    }
}
