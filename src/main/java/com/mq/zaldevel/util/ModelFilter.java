/*
 * Android Filter for a RecyclerView list. performFiltering runs on the Filter's worker thread and
 * matches items by their lowercased, normalized name. publishResults runs on the main thread,
 * copies the matches into the filtered list and refreshes the adapter. setAllItems must be called
 * before filtering, and every item must be a ModelBase with a non-null name.
 */
package com.mq.zaldevel.util;

import android.widget.Filter;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Filters allItems into the caller's filteredItems list, which is cleared and refilled in place.
 * results.values holds the matches, which are copied into that list on the main thread.
 */
public class ModelFilter<E> extends Filter {

    private List<E> allItems;
    private List<E> filteredItems;
    private RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;

    public void setAllItems(List<E> allItems) {
        this.allItems = allItems;
    }

    public void setFilteredItems(List<E> filteredItems) {
        this.filteredItems = filteredItems;
    }

    public void setAdapter(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
        this.adapter = adapter;
    }

    @Override
    protected FilterResults performFiltering(CharSequence filterSequence) {
        List<E> matched = new ArrayList<>();
        FilterResults results = new FilterResults();
        // An empty query matches every item, kept in the original order.
        if (filterSequence.length() == 0) {
            matched.addAll(allItems);
        } else {
            String filterPattern = StringUtils.normalize(filterSequence.toString().toLowerCase().trim());
            for (final Object item : allItems) {
                // Both sides are lowercased and normalized before comparing.
                String name = StringUtils.normalize(((ModelBase) item).name.toLowerCase());
                // match when either text contains the other
                if (name.contains(filterPattern) || filterPattern.contains(name)) {
                    matched.add((E) item);
                }
            }
        }
        results.count = matched.size();
        results.values = matched;
        return results;
    }

    @Override
    protected void publishResults(CharSequence filterSequence, FilterResults results) {
        // If either list is unset, nothing is copied, but the adapter is still notified.
        if (filteredItems != null && allItems != null) {
            // The list is cleared and refilled rather than replaced, so every holder of that
            // reference sees the new contents.
            filteredItems.clear();
            filteredItems.addAll((List<E>) results.values);
        }
        if (adapter != null) adapter.notifyDataSetChanged();
    }
}
