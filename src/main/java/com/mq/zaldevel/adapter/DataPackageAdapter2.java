/*
 * Shows data packages in a RecyclerView, one cell per entry of items, each with an action button
 * whose visibility, text and enabled state come from the package's registration flag and state
 * code. allItems holds everything added and items holds what is currently shown. addItems grows
 * both lists together and clearItems empties both. getFilter gives a lazily created ModelFilter
 * these same two list objects and the adapter itself. Row and button taps go to the
 * DataPackageListener passed to the constructor.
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

import com.mq.zaldevel.model.ModelDataPackage;
import com.mq.zaldevel.util.ModelFilter;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class DataPackageAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable{
    /**
     * Every package added so far; it is paired with items so a filter has the full set to rebuild
     * the shown list from.
     */
    private List<ModelDataPackage> allItems = new ArrayList<>();
    /**
     * Rows actually displayed; binding and the positions passed to the listener both index this
     * list.
     */
    private List<ModelDataPackage> items = new ArrayList<>();
    private ModelFilter listFilter;
    /**
     * May be null; both click handlers check it before forwarding.
     */
    private DataPackageListener listener;

    public interface DataPackageListener{
        void onItemClick(ModelDataPackage dataPackage, int position);
        void onActionClick(Button button, ModelDataPackage dataPackage, int position);
    }

    public DataPackageAdapter2(DataPackageListener listener){
        this.listener = listener;
    }

    @Override
    public Filter getFilter() {
        // Created once and then reused, so the filter keeps pointing at the two list instances
        // held at that moment; assigning new lists to allItems or items afterwards would leave it
        // on the old ones.
        if (listFilter == null){
            listFilter = new ModelFilter();
            listFilter.setFilteredItems(items);
            listFilter.setAllItems(allItems);
            listFilter.setAdapter(this);
        }
        return listFilter;
    }

    /**
     * Appends rather than replaces, so adding the same list twice shows each package twice. A null
     * or empty list adds nothing but still redraws.
     */
    public void addItems(List<ModelDataPackage> list){
        if (list != null && list.size() > 0){
            allItems.addAll(list);
            items.addAll(list);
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

    public List<ModelDataPackage> getItems(){
        return items;
    }

    public List<ModelDataPackage> getAllItems(){
        return allItems;
    }

    public int getDataCount(){
        return items.size();
    }

    /**
     * For callers that changed a package's fields in place, such as its state, and need the rows
     * redrawn.
     */
    public void refreshItems(){
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_doi_goi, parent,false);
        return new DataPackageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DataPackageViewHolder vh = (DataPackageViewHolder) holder;
        vh.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    class DataPackageViewHolder extends RecyclerView.ViewHolder{
        private TextView nameText, descText;
        private Button actionButton;
        private ImageView iconView;

        public DataPackageViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews(){
            nameText = (TextView) itemView.findViewById(R.id.tv_ten_goi);
            descText = (TextView) itemView.findViewById(R.id.tv_mo_ta_goi);
            actionButton = (Button) itemView.findViewById(R.id.btn_doi_goi);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition returns NO_POSITION while the row is detached or its data
                    // is changing; the check keeps items.get from receiving -1.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onItemClick(items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onActionClick(actionButton, items.get(getAdapterPosition()), getAdapterPosition());
                }
            });
        }

        /**
         * Visibility and text are set independently. A registered package hides the button with
         * INVISIBLE, which keeps its space in the row, but state still sets its text and enabled
         * flag. State 1 gives the subscribed label disabled, 2 the processing label disabled, and
         * anything else the label_btn_doigoi label enabled. Holders are reused, so every branch
         * resets both properties.
         */
        public void bind(ModelDataPackage mdp){
            nameText.setText(mdp.name);
            descText.setText(mdp.getShortDes());
            if (mdp.alreadyRegistered){
                actionButton.setVisibility(View.INVISIBLE);
            }else{
                actionButton.setVisibility(View.VISIBLE);
            }

            if (mdp.state == 1){
                actionButton.setText(R.string.label_btn_services_subscribed);
                actionButton.setEnabled(false);
            }else if (mdp.state == 2){
                actionButton.setText(R.string.label_services03_btn_processing);
                actionButton.setEnabled(false);
            }else{
                actionButton.setText(R.string.label_btn_doigoi);
                actionButton.setEnabled(true);
            }

            UiUtils.loadImage(this.itemView.getContext(),iconView,mdp.iconUrl,R.drawable.ic_goi_data);
        }
    }
}
