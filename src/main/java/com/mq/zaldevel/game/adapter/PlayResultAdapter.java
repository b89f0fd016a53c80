/*
 * Shows an append-only list of game results with a single cell type and no loading footer.
 * addResults appends a batch and reports only the new range. Each cell plays an animation when its
 * holder is created, and bind builds the prize text and loads the prize icon.
 */
package com.mq.zaldevel.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.game.Results;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class PlayResultAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty and only ever grows. This class has no method that removes results.
     */
    private List<Results> results = new ArrayList<>();

    public void addResults(List<Results> results){
        // The size before the append marks where the inserted range begins. For example, 4 results
        // plus 3 more gives notifyItemRangeInserted(4, 3).
        int oldSize = this.results.size();
        if (results != null && results.size() > 0){
            this.results.addAll(results);
        }
        if (oldSize != this.results.size()){
            notifyItemRangeInserted(oldSize, this.results.size() - oldSize);
        }
        else notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return createResultViewHolder(inflater, parent);
    }

    private PlayResultViewHolder createResultViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_play_result, parent, false);
        return new PlayResultViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PlayResultViewHolder){
            ((PlayResultViewHolder)holder).bind(results.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (results == null) return 0;
        else return results.size();
    }

    private class PlayResultViewHolder extends RecyclerView.ViewHolder{
        TextView ticketView = itemView.findViewById(R.id.txt_ticket);
        ImageView resultIcon = itemView.findViewById(R.id.icon_result);

        public PlayResultViewHolder(@NonNull View itemView) {
            super(itemView);

            // Because the animation starts in the constructor, it plays when a holder is first
            // created, not each time a recycled holder is bound again.
            Animation pulseAnimation = AnimationUtils.loadAnimation(this.itemView.getContext(), R.anim.zoom_nhe);

            // Start animating the cell
            this.itemView.startAnimation(pulseAnimation);
        }

        public void bind(Results item){
            try {
                // PRIZE_TYPE is compared without regard to case. A null PRIZE_TYPE throws, the
                // exception is caught, and nothing in the cell is updated.
                if (!item.PRIZE_TYPE.equalsIgnoreCase("MONEY")){
                    // Non-money prizes read as value, unit and expiry text. For example, value 2
                    // and unit X give "2 X (expiry)".
                    ticketView.setText(item.PRIZE_VALUE+" "+item.PRIZE_UNIT +" ("+item.EXPIRED_TEXT+")");
                }else {
                    // Money prizes join the value and unit with no space between them. For
                    // example, 100 and X give "100X".
                    ticketView.setText(item.PRIZE_VALUE+item.PRIZE_UNIT);
                }
                // The icon is loaded from PRIZE_ICON, with place_hole_image passed as the fallback
                // drawable.
                UiUtils.loadImage(itemView.getContext(), resultIcon, item.PRIZE_ICON, R.drawable.place_hole_image);
            }catch (Exception ex){}
        }
    }
}
