/*
 * Shows one group's services in a horizontal row, followed by a single footer cell. Two lists are
 * kept: items holds everything given to setItems, and filteredItems is what the rows show. A
 * ModelFilter created in getFilter is given both lists and this adapter. setItems allocates items
 * on first use and after that only clears and refills both lists, so the list objects given to the
 * filter stay the ones this adapter fills. Item taps report the filtered list together with the
 * tapped position.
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

/**
 * ServiceGroupAdapter>SubRecyclerView(HorizontalLinearlayoutManager)
 */
public class ServiceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private ModelFilter<ModelServiceItem> filter;
    private List<ModelServiceItem> items;
    private List<ModelServiceItem> filteredItems = new ArrayList<>();
    private ServiceItemClickListener listener;

    public interface ServiceItemClickListener{
        void onItemClick(List<ModelServiceItem>items, int position);// full list and selected position
    }

    public ServiceItemAdapter(ServiceItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        if(filter == null){
            filter = new ModelFilter<>();
            filter.setFilteredItems(filteredItems);
            // Called before the first setItems, items is still null at this point.
            // ServiceGroupAdapter calls setItems straight after construction.
            filter.setAllItems(items);
            filter.setAdapter(this);
        }
        return filter;
    }

    public void setItems(List<ModelServiceItem> items) {
        if (this.items == null) {
            this.items = new ArrayList<>();
        }
        // Both lists are emptied before the new items are added, so a null or empty argument
        // leaves the row with only the footer.
        clearAll();
        if(items != null && items.size() > 0){
            this.items.addAll(items);
            filteredItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void clearAll(){
        if (this.items != null){
            this.items.clear();
        }
        if(filteredItems != null){
            filteredItems.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is an item; any other type, which in practice is only 2 from getItemViewType,
        // gets the footer layout.
        if (viewType == 1) { // item holder
            return new ServiceItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services_item, parent, false));
        }else {// trailing footer cell
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services_item_02, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ServiceItemHolder){
            try {
                // Footer positions fail the instanceof check above. The bounds check and the catch
                // keep a position beyond the list from binding.
                if(position < filteredItems.size())
                    ((ServiceItemHolder)holder).bind(filteredItems.get(position));
            } catch (Exception ignored) {

            }
        }
    }

    // reset the image to the placeholder
    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // This resets the image so a reused cell does not show the previous service's icon while
        // the next one loads.
        if(holder instanceof ServiceItemHolder){
            ((ServiceItemHolder)holder).resetImage();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the footer. Example: 4 items give 5 rows, with the footer at position
        // 4; an empty list gives just the footer at 0.
        return filteredItems != null ? 1 + filteredItems.size() : 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The position just past the last filtered item is the footer; every other position is an
        // item.
        return position == filteredItems.size() ? 2 : 1;
    }

    class ServiceItemHolder extends RecyclerView.ViewHolder {
        private ImageView thumbView;
        private TextView titleView, descView;

        public ServiceItemHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(com.brirodor.R.id.image);
            titleView = itemView.findViewById(R.id.title);
            descView = itemView.findViewById(com.brirodor.R.id.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only item holders get this listener, so the position always indexes
                    // filteredItems, and the same list is passed along so the receiver can index
                    // it.
                    if (listener != null && filteredItems != null && filteredItems.size() > 0 && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(filteredItems, getAdapterPosition());
                    }
                }
            });
        }

        public void bind(ModelServiceItem item){
            // Title and description are set only if the layout has those views.
            if(titleView != null){
                titleView.setText(item.getName());
            }
            if(descView != null){
                descView.setText(item.getShortDes());
            }
            UiUtils.loadImage(itemView.getContext(), thumbView, item.iconUrl, R.drawable.place_hole_image);
        }

        public void resetImage() {
            thumbView.setImageResource(R.drawable.place_hole_image);
        }
    }

    class FooterHolder extends RecyclerView.ViewHolder{
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }
}
