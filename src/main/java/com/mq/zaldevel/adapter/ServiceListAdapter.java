/*
 * Shows a list of services with a title, a short description and an icon, followed by one extra
 * row in a second layout that appears even when the list is empty. sourceItems holds the full list
 * and items what is shown. setItems copies the given data into both, and getFilter passes the same
 * two list objects, with the adapter, to a filter. Tapping a service row hands the shown list and
 * the row's position to the listener. Recycling a row resets its icon to the placeholder.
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

import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private ServiceItemClickListener listener;
    private ModelFilter<ModelServiceItem> filter;
    /**
     * Stays null until the first setItems call creates it.
     */
    private List<ModelServiceItem> sourceItems;

    public interface ServiceItemClickListener {
        public abstract void onItemClick(List<ModelServiceItem> items, int position);
    }

    public ServiceListAdapter(ServiceItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Never replaced, only cleared and refilled, so the reference passed to the filter stays the
     * shown list.
     */
    private List<ModelServiceItem> items = new ArrayList<>();


    @Override
    public Filter getFilter() {
        // Created once, with the adapter's current list objects.
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(this.items);
            filter.setAllItems(this.sourceItems);
            filter.setAdapter(this);
        }
        return filter;
    }

    /**
     * Replaces rather than appends: clear empties both lists and the new data is then copied in,
     * so the caller's list is not kept. A null or empty list leaves only the trailing row.
     */
    public void setItems(List<ModelServiceItem> items) {
        if (this.sourceItems == null) {
            this.sourceItems = new ArrayList<>();
        }
        clear();
        if (items != null && items.size() > 0) {
            this.sourceItems.addAll(items);
            this.items.addAll(items);
        }
        this.notifyDataSetChanged();
    }

    public void clear() {
        if (sourceItems != null) {
            this.sourceItems.clear();
        }
        if (items != null) {
            this.items.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 2 is the trailing row, which shows the second layout with no data bound to it.
        if (viewType == 1)
            return new ServiceItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services_item, parent, false));
        return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services_item_02, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ServiceItemViewHolder) {
            try {
                // The trailing row's position equals items.size(), and this check keeps get in
                // range. Any exception thrown while binding is caught, and the row keeps its
                // previous content.
                if (position < items.size()) {
                    ((ServiceItemViewHolder) holder).bind(items.get(position));
                }
            } catch (Exception ex) {

            }
        }
    }


    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Resets the icon when a row is recycled, so a reused row does not show the previous
        // service's icon while the new one loads.
        if (holder instanceof ServiceItemViewHolder) {
            ((ServiceItemViewHolder) holder).releaseImage();
        }
    }

    @Override
    public int getItemCount() {
        // one extra trailing row after the items
        return items != null ? 1 + items.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 4 items the count is 5, positions 0 to 3 are services and position 4 is
        // the trailing row.
        return position == items.size() ? 2 : 1;
    }

    class ServiceItemViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText, descriptionText;
        private ImageView iconImage;

        public ServiceItemViewHolder(View itemView) {
            super(itemView);
            iconImage = (ImageView) itemView.findViewById(com.brirodor.R.id.image);
            titleText = (TextView) itemView.findViewById(R.id.title);
            descriptionText = (TextView) itemView.findViewById(com.brirodor.R.id.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener gets the shown list object itself, together with the position
                    // read at tap time.
                    if (listener != null && items != null && items.size() > 0 && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(items, getAdapterPosition());
                    }
                }
            });
        }

        public void bind(ModelServiceItem item) {
            // The null checks cover layouts that lack these views, since findViewById returns null
            // for a missing id.
            if (titleText != null) {
                titleText.setText(item.getName());
            }
            if (descriptionText != null) {
                descriptionText.setText(item.getShortDes());
            }
            UiUtils.loadImage(itemView.getContext(), iconImage, item.iconUrl, R.drawable.place_hole_image);
        }

        public void releaseImage() {
            iconImage.setImageResource(R.drawable.place_hole_image);
        }
    }

    class EmptyViewHolder extends RecyclerView.ViewHolder{
        public EmptyViewHolder(View view) {
            super(view);
        }
    }
}
