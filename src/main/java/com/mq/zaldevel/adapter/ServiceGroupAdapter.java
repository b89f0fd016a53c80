/*
 * Lists service groups vertically, each row with its name, a See All button and a horizontal list
 * of that group's services. setGroups builds one ServiceItemAdapter per group, and the two lists
 * are index-aligned: subAdapters.get(i) belongs to groups.get(i). Binding a row only attaches its
 * ready-made child adapter. Item taps in any child adapter are forwarded to ServiceGroupListener,
 * and filterAll sends the same text to every child's filter.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelServiceGroup;
import com.mq.zaldevel.model.ModelServiceItem;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ServiceGroupAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelServiceGroup> groups = new ArrayList<>();
    private List<ServiceItemAdapter> subAdapters = new ArrayList<>();
    private ServiceGroupListener listener;

    public interface ServiceGroupListener{
        void onSeeAll(ModelServiceGroup group);
        void onItemClick(List<ModelServiceItem> items, int position);
    }

    public ServiceGroupAdapter(ServiceGroupListener listener) {
        this.listener = listener;
    }

    public void setGroups(List<ModelServiceGroup> groups) {
        // Clears first, so each call replaces the previous groups and their child adapters instead
        // of appending.
        clearAll();
        if(groups != null && groups.size() > 0){
            this.groups.addAll(groups);
            for (int i = 0; i < this.groups.size(); i++) {
                ServiceItemAdapter adapter = new ServiceItemAdapter(new ServiceItemAdapter.ServiceItemClickListener() {
                    @Override
                    public void onItemClick(List<ModelServiceItem> items, int position) {
                        // The listener is checked at tap time, not when the child adapter is
                        // created.
                        if (listener != null){
                            listener.onItemClick(items, position);
                        }
                    }
                });
                adapter.setItems(this.groups.get(i).services);
                subAdapters.add(adapter);
            }
        }
        notifyDataSetChanged();
    }

    public void clearAll(){
        if(groups != null){
            groups.clear();
        }
        if(subAdapters != null){
            subAdapters.clear();
        }
        notifyDataSetChanged();
    }

    public void filterAll(String text) {
        for (int i = 0; i < subAdapters.size(); i++) {
            // Each child filters its own items against the same text. Groups with no matches stay
            // in the list with an empty row.
            subAdapters.get(i).getFilter().filter(text);
        }
    }

    public List<ModelServiceGroup> getGroups() {
        // Returns the adapter's own list, not a copy.
        return groups;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_services, parent, false);
        return  new ServiceGroupHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ServiceGroupHolder groupHolder = (ServiceGroupHolder)holder;
        try{
            // Guards against a position beyond the groups list; any exception thrown while binding
            // is caught and ignored.
            if(position < groups.size())
                groupHolder.bind(groups.get(position), position);
        } catch (Exception ignored) {

        }
    }

    @Override
    public int getItemCount() {
        return groups == null ? 0 : groups.size();
    }

    public class ServiceGroupHolder extends RecyclerView.ViewHolder {
        private RecyclerView subList;
        private Button seeAllButton;
        private TextView groupNameView;

        public ServiceGroupHolder(View itemView) {
            super(itemView);
            subList = itemView.findViewById(R.id.sub_recycleview);
            // The horizontal layout manager is set once per holder, since holders are reused
            // across groups.
            subList.setLayoutManager(new LinearLayoutManager(itemView.getContext(),  LinearLayoutManager.HORIZONTAL, false));
            seeAllButton = itemView.findViewById(R.id.btn_see_all);
            groupNameView = itemView.findViewById(R.id.group_name);

            seeAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int pos = getAdapterPosition();
                    // Ignores taps while the row has no adapter position, or when that position is
                    // past the current groups.
                    if(listener != null && groups != null && pos != RecyclerView.NO_POSITION && pos < groups.size()){
                        listener.onSeeAll(groups.get(pos));
                    }
                }
            });
        }

        public void bind(ModelServiceGroup group, int position){
            seeAllButton.setText(R.string.label_all);
            groupNameView.setText(group.groupName);
            // Swapping in the child adapter at the same index is what makes this row show its
            // group's services.
            subList.setAdapter(subAdapters.get(position));
        }
    }
}
