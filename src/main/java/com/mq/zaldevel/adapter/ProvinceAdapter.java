/*
 * Lists provinces and shows a check mark on the one whose id equals the selected id. A ModelFilter
 * narrows the visible rows by working on a copy of the full list. Tapping a row shows its check
 * and passes that province to the ProvinceSelectListener.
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

import com.mq.zaldevel.model.ModelSimpleIdName;
import com.mq.zaldevel.util.ModelFilter;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProvinceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private List<ModelSimpleIdName> allProvinces = new ArrayList<>();
    private List<ModelSimpleIdName> visibleProvinces = new ArrayList<>();

    private ModelFilter<ModelSimpleIdName> filter;
    private ProvinceSelectListener listener;
    /**
     * Compared with Objects.equals in bind, so a null province id matches only a null selection.
     */
    private String selectedId = "-1";

    public ProvinceAdapter(ProvinceSelectListener l) {
        this.listener = l;
    }

    public void setProvinces(List<ModelSimpleIdName> items, String _selectedId) {
        // A null list leaves the current provinces untouched. This method does not notify the
        // RecyclerView itself.
        if (items == null) {
            return;
        }
        // The full list shares the caller's list object, while the visible list is a separate
        // copy. Filtering the visible list therefore leaves the full list intact.
        allProvinces = items;
        visibleProvinces = new ArrayList<>();
        visibleProvinces.addAll(items);
        selectedId = _selectedId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_find_store_province, parent, false);
        return new com.mq.zaldevel.adapter.ProvinceAdapter.ProvinceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        com.mq.zaldevel.adapter.ProvinceAdapter.ProvinceViewHolder provinceHolder = (com.mq.zaldevel.adapter.ProvinceAdapter.ProvinceViewHolder) holder;
        final ModelSimpleIdName province = visibleProvinces.get(position);

        provinceHolder.nameView.setText(province.name);

        provinceHolder.iconView.setVisibility(Objects.equals(province.id, selectedId) ? View.VISIBLE : View.INVISIBLE);
        // INVISIBLE hides the last row's divider but keeps its space, so every row has the same
        // height.
        provinceHolder.dividerView.setVisibility(position != visibleProvinces.size() - 1 ? View.VISIBLE : View.INVISIBLE);
        provinceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the check on this row at once; other rows keep their icons until they are
                // bound again.
                provinceHolder.iconView.setVisibility(View.VISIBLE);
                listener.onProvinceSelected(province);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 rather than failing when the visible list is null.
        return visibleProvinces == null ? 0 : visibleProvinces.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(visibleProvinces);
            filter.setAllItems(allProvinces);
            filter.setAdapter(this);
        }
        return filter;
    }

    public interface ProvinceSelectListener {
        void onProvinceSelected(ModelSimpleIdName model);
    }

    class ProvinceViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        ImageView dividerView;
        TextView nameView;

        public ProvinceViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            dividerView = (ImageView) itemView.findViewById(R.id.line);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
        }
    }
}
