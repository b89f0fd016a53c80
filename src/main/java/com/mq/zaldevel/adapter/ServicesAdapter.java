/*
 * Lists services from two lists: allItems holds everything last given to replaceItems, and
 * visibleItems holds the rows currently shown, which the filter from getFilter may narrow. Rows
 * bind from visibleItems, and clicks pass the visible item and its position to
 * ServiceClickListener. The tab chosen at construction decides whether a row shows a subscribe
 * button and in what state.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldevel.fragment.ServicesFragment;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    public interface ServiceClickListener {
        void onItemClick(ModelServiceItem item, int position);
        void onSubscribeClick(View v, ModelServiceItem item, int position);
    }

    /**
     * Both lists are only changed in place with clear and addAll and are never reassigned, so the
     * references handed to the filter remain the ones the adapter binds from.
     */
    private List<ModelServiceItem> allItems = new ArrayList<>();
    private List<ModelServiceItem> visibleItems = new ArrayList<>();

    private ServiceClickListener listener;
    private ServicesFragment.ServiceTab tab;
    private ModelFilter<ModelServiceItem> filter;

    public ServicesAdapter(ServiceClickListener listener, ServicesFragment.ServiceTab tab) {
        this.listener = listener;
        this.tab = tab;
    }

    /**
     * Puts the same item objects into both lists. Null or empty input leaves both lists empty.
     */
    public void replaceItems(List<ModelServiceItem> items) {
        clearItems();
        if (items != null && items.size() > 0) {
            allItems.addAll(items);
            visibleItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Copies each visible item's alreadyRegistered flag onto the first item in allItems with the
     * same name. Example: with allItems A, B and C and a visible B marked registered, B in
     * allItems becomes registered, while A and C keep their flags. Every pair is compared, so the
     * cost grows with the product of the two sizes.
     */
    public void mergeRegistrations() {
        if (allItems.size() == 0) {
            return;
        }

        if (visibleItems.size() == 0) {
            return;
        }

        for (int i = 0; i < allItems.size(); i++) {
            for (int j = 0; j < visibleItems.size(); j++) {
                if (allItems.get(i).name.equals(visibleItems.get(j).name)) {
                    allItems.get(i).alreadyRegistered = visibleItems.get(j).alreadyRegistered;
                    break;
                }
            }
        }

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

    public List<ModelServiceItem> getAllItems() {
        return allItems;
    }

    public List<ModelServiceItem> getVisibleItems() {
        return visibleItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services_02, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            ServiceViewHolder svh = (ServiceViewHolder) holder;
            svh.bind(visibleItems.get(position));
        } catch (Exception ex) {

        }
    }

    @Override
    public int getItemCount() {
        return visibleItems == null ? 0 : visibleItems.size();
    }

    @Override
    public Filter getFilter() {
        // Created on the first call and reused after that; it is given both lists and this
        // adapter.
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(visibleItems);
            filter.setAllItems(allItems);
            filter.setAdapter(ServicesAdapter.this);
        }
        return filter;
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        Button subscribeButton;
        ImageView iconView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            contentView = itemView.findViewById(R.id.txt_content);
            subscribeButton = itemView.findViewById(R.id.btn_subscribe);
            iconView = itemView.findViewById(R.id.img_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time and NO_POSITION is ignored, so a tap
                    // during a data change does not read a stale row.
                    if (listener != null && visibleItems != null && visibleItems.size() > 0
                            && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(visibleItems.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });

            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && visibleItems != null && visibleItems.size() > 0
                            && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onSubscribeClick(v, visibleItems.get(getAdapterPosition()), getAdapterPosition());
                    }
                }
            });
        }

        public void bind(ModelServiceItem item) {
            titleView.setText(item.name);
            contentView.setText(item.getShortDes());
            UiUtils.loadImage(itemView.getContext(), iconView, item.iconUrl, R.drawable.ic_goi_data);

            // On the Recommend tab the button shows unless the item is already registered, not
            // registerable, a multi-plan item or in state 1. State 2 disables it with the
            // processing label and state 0 enables it with the subscribe label. Any other state
            // keeps the label and enabled flag left from the holder's previous bind.
            if (tab == ServicesFragment.ServiceTab.Recommend) {
                subscribeButton.setVisibility(View.VISIBLE);

                if (item.alreadyRegistered
                        || item.isRegisterAble == 0
                        || item.isMultPlan
                        || item.state == 1) {
                    subscribeButton.setVisibility(View.GONE);
                }

                if (item.state == 2) {
                    subscribeButton.setEnabled(false);
                    subscribeButton.setText(R.string.label_services03_btn_processing);
                } else if (item.state == 0){
                    subscribeButton.setEnabled(true);
                    subscribeButton.setText(R.string.label_services03_btn_subscribe);
                }
            } else if (tab == ServicesFragment.ServiceTab.Subscribed) {
                // On the Subscribed tab the button is always hidden; any other tab leaves its
                // visibility as it was.
                subscribeButton.setVisibility(View.GONE);
            }
        }
    }
}
