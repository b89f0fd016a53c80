/*
 * Shows service groups as vertical rows, and each row holds a horizontal sub-list driven by its
 * own ServiceListAdapter. setGroups fills the groups list and the itemAdapters list in step, so
 * index i in both refers to the same group, and bind depends on that pairing to attach the right
 * child adapter to a recycled row. filterItems passes a filter string to each child adapter while
 * the group rows stay as they are. Item clicks from the child adapters and taps on the see-all
 * button both reach the single OnServiceSelectedListener given to the constructor.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelServiceGroup;
import com.mq.zaldevel.model.ModelServiceItem;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroupAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The host implements these callbacks. onSeeAllClicked receives the whole group, and
     * onItemClicked receives the list and index that the child adapter reports.
     */
    public interface OnServiceSelectedListener {
        void onSeeAllClicked(ModelServiceGroup serviceGroup);
        void onItemClicked(List<ModelServiceItem> serviceItem, int index);
    }

    /**
     * Runs in step with itemAdapters, so the group at index i is shown through the adapter at
     * index i.
     */
    private List<ModelServiceGroup> groups = new ArrayList<>();
    /**
     * Holds one child adapter per group, built in setGroups. They are kept here so filterItems can
     * reach every one and bind can reattach one when a row is recycled.
     */
    private List<ServiceListAdapter> itemAdapters = new ArrayList<>();
    private OnServiceSelectedListener listener;

    public ServiceGroupAdapter2(OnServiceSelectedListener listener){
        this.listener = listener;
    }

    public void setGroups(List<ModelServiceGroup> groups) {
        // Clearing first means a second call replaces the groups rather than appending to them.
        // clear also notifies once, before the new data is added.
        clear();
        if (null != groups && groups.size() > 0){
            this.groups.addAll(groups);
            for (int i = 0; i < this.groups.size(); i++){
                // Reads the listener field at click time, so with a null listener the click is
                // dropped quietly.
                ServiceListAdapter adapter = new ServiceListAdapter(new ServiceListAdapter.ServiceItemClickListener() {
                    @Override
                    public void onItemClick(List<ModelServiceItem> serviceItems, int index) {
                        if (listener != null)
                            listener.onItemClicked(serviceItems, index);
                    }
                });
                // The child adapter shows this group's services list.
                adapter.setItems(this.groups.get(i).services);
                itemAdapters.add(adapter);
            }
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (groups != null)
            this.groups.clear();
        if (itemAdapters != null)
            this.itemAdapters.clear();
        notifyDataSetChanged();
    }

    /**
     * Only the contents inside each row are filtered. The group count and getItemCount stay
     * unchanged.
     */
    public void filterItems(String filter) {
        for (int i = 0; i < itemAdapters.size(); i++) {
            itemAdapters.get(i).getFilter().filter(filter);
        }
    }

    /**
     * Returns the internal list itself, so changing it from outside skips every change
     * notification.
     */
    public List<ModelServiceGroup> getGroups() {
        return this.groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services, parent,false);
        return new GroupViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        GroupViewHolder groupViewHolder = (GroupViewHolder)holder;
        try {
            // Binds only positions that have a group. Any exception thrown while binding is
            // caught, and the row is left as it was.
            if (position < groups.size())
                groupViewHolder.bind(groups.get(position), position);
        } catch (Exception ex){}
    }

    @Override
    public int getItemCount() {
        return this.groups == null ? 0 : this.groups.size();
    }

    public class GroupViewHolder extends RecyclerView.ViewHolder{
        private RecyclerView subRecyclerView;
        private Button seeAllButton;
        private TextView groupNameView;

        public GroupViewHolder(@NonNull View itemView) {
            super(itemView);
            subRecyclerView = itemView.findViewById(R.id.sub_recycleview);
            // The horizontal layout manager is set once per holder, because the same holder is
            // later reused for other groups.
            subRecyclerView.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            seeAllButton = itemView.findViewById(R.id.btn_see_all);
            groupNameView = itemView.findViewById(R.id.group_name);
            seeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time instead of being stored at bind time,
                    // because rows can shift. NO_POSITION appears while the holder is being
                    // removed or a layout is pending.
                    int position = getAdapterPosition();
                    if (listener != null && groups != null && position != RecyclerView.NO_POSITION && position < groups.size()){
                        listener.onSeeAllClicked(groups.get(position));
                    }
                }
            });
        }

        public void bind(ModelServiceGroup group, int position){
            seeAllButton.setText(R.string.label_all);
            groupNameView.setText(group.groupName);
            // Swaps in the group's child adapter on every bind. This depends on setGroups having
            // created exactly one adapter for each group.
            this.subRecyclerView.setAdapter(itemAdapters.get(position));

        }
    }
}
