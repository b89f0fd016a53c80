/*
 * Shows a paged list of lucky codes with an optional spinner row at the bottom. The isLoading flag
 * decides whether that extra last row exists: getItemCount adds one for it, getItemViewType marks
 * the last position as type 2, and onCreateViewHolder inflates the spinner cell for that type. A
 * caller shows the footer with showLoadMore while a page is being fetched, then addItems appends
 * the page and drops the footer in a single step. clear empties the list and hides the footer.
 */
package com.mq.zaldevel.game.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.game.ModelLuckyCode;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.Logger;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class LuckyCodeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelLuckyCode> items = new ArrayList<>();
    /**
     * When true, there is one more row than there are items, and that last row is the spinner.
     */
    private boolean isLoading = false;

    public void showLoadMore(){
        isLoading = true;
        notifyDataSetChanged();
    }

    public void hideLoadMore(){
        isLoading = false;
        notifyDataSetChanged();
    }

    /**
     * A null or empty page adds nothing but still drops the footer through a full refresh. With 15
     * old and 5 new items, notifyItemRangeInserted(15, 5) is called.
     */
    public void addItems(List<ModelLuckyCode> items) {
        // oldSize is captured before the append. It is both the footer's old position and the
        // start of the inserted range.
        int oldSize = this.items.size();
        if (null != items && items.size() > 0){
            this.items.addAll(items);
        }
        // A footer still shown is reported removed before the new rows are inserted in its place.
        if (isLoading) notifyItemRemoved(oldSize);
        // The flag is cleared before the insert notification, so getItemCount no longer counts the
        // footer when the RecyclerView re-reads it.
        isLoading = false;
        if (oldSize != this.items.size()){
            notifyItemRangeInserted(oldSize, this.items.size() - oldSize);
        }
        else notifyDataSetChanged();
    }

    public void clear() {
        isLoading = false;
        if (this.items != null)
            this.items.clear();
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any view type other than 1 gets the spinner holder.
        if (viewType == 1) return createItemViewHolder(inflater, parent);
        else return createLoadingViewHolder(inflater, parent);
    }


    public LoadingViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent){
        View loadingView = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    private LuckyCodeViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_lucky_code, parent, false);
        return new LuckyCodeViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item holders read from items, and those only exist at positions below items.size().
        // The spinner row has nothing to bind.
        if (holder instanceof LuckyCodeViewHolder){
            ((LuckyCodeViewHolder)holder).bind(position, items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) return 0;
        int count = items.size();
        if (isLoading) {
            count++;
        }
        return count;
    }

    // 1: item cell, 2: load-more footer
    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and isLoading set, getItemCount returns 6, so position 5 is type 2
        // and positions 0 to 4 are type 1.
        if (!isLoading) return 1;
        else return position == getItemCount() - 1 ? 2 : 1;
    }

    private class LuckyCodeViewHolder extends RecyclerView.ViewHolder{
        /**
         * Field initializers run after super(itemView), so itemView is already set when these
         * lookups happen.
         */
        TextView timeView = itemView.findViewById(R.id.txt_time);
        TextView luckyCodeView = itemView.findViewById(R.id.txt_lucky_code);

        public LuckyCodeViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int index, ModelLuckyCode item){
            try {
                // CREATED_AT is parsed with the pattern yyyy-MM-dd HH:mm:ss and shown as HH:mm
                // dd/MM/yyyy.
                timeView.setText(DateUtils.convertDateFormat(item.CREATED_AT, "yyyy-MM-dd HH:mm:ss", "HH:mm dd/MM/yyyy"));
                luckyCodeView.setText(item.LUCKY_CODE);
            }catch (Exception ex){
                // If the conversion fails, the code text is not set for this cell either. Only the
                // exception message is logged.
                Logger.warn("xxxxx: "+ex.getMessage());
            }
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assumes the icon's drawable is an AnimationDrawable. The animation is started once,
            // when the holder is created, and not on each bind.
            AnimationDrawable animation = (AnimationDrawable)((ImageView)itemView.findViewById(R.id.icon_loading)).getDrawable();
            animation.start();
        }
    }
}
