/*
 * Shows service packages in a RecyclerView, each with a subscribe button whose presence and label
 * depend on the tab the adapter was built for and on the item's flags. allItems keeps the whole
 * set and items the shown subset. getFilter hands both lists and the adapter to one lazily built
 * ModelFilter. setItems replaces both lists, and restoreRegistrationState copies registration
 * flags from shown items back into the full set. Clicks reach the ServiceItemListener with the
 * item and its position in the shown list.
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

import com.zaldevel.fragment.BuyPacksFragment;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceItemAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{
    private List<ModelServiceItem> allItems = new ArrayList<>();
    private List<ModelServiceItem> items = new ArrayList<>();
    private ServiceItemListener listener;
    private ModelFilter<ModelServiceItem> listFilter;
    /**
     * Fixed at construction; bind uses it to choose how the subscribe button behaves.
     */
    private BuyPacksFragment.ServiceTab tab;

    public interface ServiceItemListener{
        void onItemClick(ModelServiceItem serviceItem, int position);
        void onSubscribeClick(View view, ModelServiceItem serviceItem, int position);
    }

    public ServiceItemAdapter2(ServiceItemListener listener, BuyPacksFragment.ServiceTab tab){
        this.listener = listener;
        this.tab = tab;
    }

    /**
     * Replaces rather than appends: both lists end up holding exactly the given items, or nothing
     * for null or empty input.
     */
    public void setItems(List<ModelServiceItem> items){
        clearItems();
        if(items != null && items.size() > 0){
            this.allItems.addAll(items);
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Matches by name: each entry in allItems takes alreadyRegistered from the first entry in
     * items with an equal name, and entries with no match keep their flag. If either list is
     * empty, it returns without redrawing. name.equals is called on every allItems entry, so each
     * needs a non-null name.
     */
    public void restoreRegistrationState(){
        if (allItems.size() == 0) return;
        if (items.size() == 0) return;
        for (int i=0;i<allItems.size();i++){
            for (int z=0;z<items.size();z++){
                if (allItems.get(i).name.equals(items.get(z).name)){
                    allItems.get(i).alreadyRegistered = items.get(z).alreadyRegistered;
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    public void clearItems(){
        if (allItems != null)
            allItems.clear();
        if (items != null)
            items.clear();
        notifyDataSetChanged();
    }

    public List<ModelServiceItem> getAllItems(){
        return allItems;
    }

    public List<ModelServiceItem> getItems(){
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services_02,parent,false);
        return new ServiceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try{
            ServiceViewHolder vh = (ServiceViewHolder) holder;
            vh.bind(items.get(position));
        }catch (Exception e){

        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Filter getFilter() {
        // Built once, so the filter keeps working on the two list instances held at that moment;
        // setItems and clearItems change their contents, not the instances.
        if (listFilter == null){
            listFilter = new ModelFilter<>();
            listFilter.setFilteredItems(items);
            listFilter.setAllItems(allItems);
            listFilter.setAdapter(this);
        }
        return listFilter;
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder{
        TextView titleText, contentText;
        Button subscribeButton;
        ImageView iconView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            contentText = (TextView) itemView.findViewById(R.id.txt_content);
            subscribeButton = (Button) itemView.findViewById(R.id.btn_subscribe);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The range check also rejects NO_POSITION (-1) and positions left over after
                    // items has shrunk.
                    int position = getAdapterPosition();
                    if (listener != null && items != null && position >= 0 && position < items.size())
                        listener.onItemClick(items.get(position), position);
                }
            });
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = getAdapterPosition();
                    if (listener != null && items != null && position >= 0 && position < items.size())
                        listener.onSubscribeClick(view, items.get(position), position);
                }
            });
        }

        public void bind(ModelServiceItem serviceItem){
            titleText.setText(serviceItem.name);
            contentText.setText(serviceItem.getShortDes());
            UiUtils.loadImage(this.itemView.getContext(), iconView, serviceItem.iconUrl, R.drawable.ic_goi_data);

            // In the Recommend tab the button is first made visible, then hidden when the item is
            // registered, has isRegisterAble 0, is a multi plan or is in state 1. State 2 disables
            // it with the processing label and state 0 enables it with the subscribe label; other
            // states keep the text and enabled flag a reused button last had. In the Subscribed
            // tab it is hidden, and for any other tab it is left as the layout or an earlier bind
            // set it.
            if (tab == BuyPacksFragment.ServiceTab.Recommend){
                subscribeButton.setVisibility(View.VISIBLE);
                if (serviceItem.alreadyRegistered || serviceItem.isRegisterAble == 0 ||
                        serviceItem.isMultPlan || serviceItem.state == 1){
                    subscribeButton.setVisibility(View.GONE);
                }

                if (serviceItem.state == 2){
                    subscribeButton.setEnabled(false);
                    subscribeButton.setText(R.string.label_services03_btn_processing);
                }else if (serviceItem.state == 0){
                    subscribeButton.setEnabled(true);
                    subscribeButton.setText(R.string.label_services03_btn_subscribe);
                }
            }else if (tab == BuyPacksFragment.ServiceTab.Subscribed){
                subscribeButton.setVisibility(View.GONE);
            }
        }
    }
}
