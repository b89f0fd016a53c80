/*
 * Reuses the store list adapter to show nearby stores under a plain text header instead of the map
 * header. Rows are bound from filteredStores so the filter can narrow them. Only store selection
 * is passed on, to a StoreClickListener; the other StoreListener events are dropped. Each
 * item-count query also reports the number of stores to a CountListener.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelStore;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.ModelFilter;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class NearbyStoreAdapter extends com.mq.zaldevel.adapter.StoreListAdapter implements Filterable {
    private static final String TAG = NearbyStoreAdapter.class.getCanonicalName();
    private ModelFilter<ModelStore> storeFilter;
    private com.mq.zaldevel.adapter.NearbyStoreAdapter.CountListener countListener;

    public NearbyStoreAdapter(final BaseFragment fragment, final com.mq.zaldevel.adapter.NearbyStoreAdapter.StoreClickListener clickListener, com.mq.zaldevel.adapter.NearbyStoreAdapter.CountListener countListener) {
        // No map touch listener is passed, as this header holds no map.
        super(fragment
                , null
                , new com.mq.zaldevel.adapter.StoreListAdapter.StoreListener() {
                    @Override
                    public void onSearchTypeSelected(Enums.LocationType locationType) {
                    }

                    @Override
                    public void onMyLocationClick() {
                    }

                    @Override
                    public void onLocationChanged(double langtitude, double longtitude) {
                    }

                    @Override
                    public void onStoreSelected(ModelStore store) {
                        clickListener.onStoreClicked(store);
                    }

                });
        this.countListener = countListener;
    }

    public void updateStores(List<ModelStore> items) {
        if (stores == null) {
            stores = new ArrayList<>();
        }

        // Both lists are cleared and refilled in place rather than replaced, so a filter created
        // earlier by getFilter still holds the current list objects.
        stores.clear();

        if (filteredStores == null) {
            filteredStores = new ArrayList<>();
        }

        filteredStores.clear();

        if (items != null && items.size() > 0) {
            stores.addAll(items);
            filteredStores.addAll(items);
        }

        notifyDataSetChanged();
    }

    @Override
    public void clear() {
        // Unlike the parent's clear, this leaves the parent's cleared flag alone, so the header
        // row stays.
        if (stores != null) {
            stores.clear();
        }

        if (filteredStores != null) {
            filteredStores.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Position 0 is the header, which needs no binding. Row n shows filteredStores[n - 1]; for
        // example, position 3 shows the third filtered store.
        if (holder instanceof com.mq.zaldevel.adapter.StoreListAdapter.StoreViewHolder) {
            ((com.mq.zaldevel.adapter.StoreListAdapter.StoreViewHolder) holder).bind(filteredStores.get(position - 1));
        }
    }

    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(LayoutInflater inflater, ViewGroup parent) {
        // This override does not set the parent's headerHolder, so setProvinceName and
        // setDistrictName only store their values here.
        View view = inflater.inflate(R.layout.cell_simple_list_header, parent, false);

        return new com.mq.zaldevel.adapter.NearbyStoreAdapter.HeaderViewHolder(view);
    }

    @Override
    public int getItemCount() {
        if (countListener != null) {
            // Reports the store count without the header each time the RecyclerView asks. For
            // example, 4 filtered stores report 4 and the method returns 5; a null list returns 0,
            // with no header row.
            countListener.onCountChanged(filteredStores == null ? 0 : filteredStores.size());
        }
        return filteredStores != null ? filteredStores.size() + 1 : 0;
    }

    @Override
    public Filter getFilter() {
        // Created once and handed the list objects that updateStores keeps refilling in place.
        if (storeFilter == null) {
            storeFilter = new ModelFilter<>();
            storeFilter.setFilteredItems(filteredStores);
            storeFilter.setAllItems(stores);
            storeFilter.setAdapter(this);
        }
        return storeFilter;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
            ((TextView) itemView.findViewById(com.brirodor.R.id.text)).setText(R.string.label_nearest_store);
        }
    }

    public interface StoreClickListener {
        void onStoreClicked(ModelStore store);
    }

    public interface CountListener {
        void onCountChanged(int c);
    }

}
