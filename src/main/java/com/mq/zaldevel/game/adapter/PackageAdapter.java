/*
 * Shows game packages in a RecyclerView. setPackages copies the given list into the adapter's own
 * list and redraws every row. onCreateViewHolder inflates a cell, and onBindViewHolder fills it
 * with the package's name and icon and attaches a tap handler. The listener is read only when a
 * tap happens, so it can be set or swapped after the rows are bound.
 */
package com.mq.zaldevel.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.game.Package;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The game packages of the play screen (icon and name); a tap hands the cell and its package to
 * the listener.
 */
public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Package> packages = new ArrayList<>();
    private OnPackageClickListener listener;

    public void setListener(OnPackageClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the list; null shows none.
     */
    public void setPackages(List<Package> packages) {
        // The caller's elements are copied into the adapter's own list, so later changes to the
        // caller's list show up only after another setPackages call.
        this.packages.clear();
        if (packages != null) {
            this.packages.addAll(packages);
        }
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the cell to itself.
        View cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_game_package, parent, false);
        return new PackageViewHolder(cell);
    }

    /**
     * The cast always holds, since onCreateViewHolder only ever creates a PackageViewHolder.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PackageViewHolder) holder).bind(packages.get(position));
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder {
        /**
         * Field initializers run after super(itemView), so itemView is already set when these
         * lookups run.
         */
        ImageView iconView = itemView.findViewById(R.id.img_package);
        TextView nameView = itemView.findViewById(R.id.txt_package_name);

        public PackageViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(final Package item) {
            nameView.setText(item.PACK_NAME);
            UiUtils.loadImage(itemView.getContext(), iconView, item.PACK_ICON, R.drawable.place_hole_image);
            // Each bind replaces the cell's click handler, so a recycled cell reports the package
            // it shows now, not one it showed before.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, taps are ignored.
                    if (listener != null) {
                        listener.onPackageClick(v, item);
                    }
                }
            });
        }
    }

    public interface OnPackageClickListener {
        void onPackageClick(View view, Package pkg);
    }
}
