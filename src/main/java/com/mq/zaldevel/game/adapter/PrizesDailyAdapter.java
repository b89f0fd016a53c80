/*
 * Shows a paged list of daily winners with an optional spinner row at the bottom. isLoading adds
 * one trailing row: getItemCount counts it, getItemViewType returns 2 for it, and
 * onCreateViewHolder inflates the spinner cell. showLoadMore is meant to come before a page
 * request, and addItems appends the page and removes the footer. bind shows the win date, a masked
 * phone number together with the lucky code, and the prize name.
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

import com.mq.zaldevel.model.game.ModelPrizes;
import com.mq.zaldevel.util.DateUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class PrizesDailyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelPrizes> items = new ArrayList<>();
    /**
     * When true, one more row is shown after the last item, and that row is the spinner.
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
     * A null or empty page still clears the loading flag and refreshes everything, so the footer
     * disappears. With 10 old and 10 new items, notifyItemRangeInserted(10, 10) is called.
     */
    public void addItems(List<ModelPrizes> items) {
        // Recorded before the append. It gives both the footer's old position and the start of the
        // insert range.
        int oldSize = this.items.size();
        if (null != items && items.size() > 0){
            this.items.addAll(items);
        }
        // A footer still shown is reported removed before the new rows are inserted in its place.
        if (isLoading) notifyItemRemoved(oldSize);
        // Reset before notifyItemRangeInserted so the footer is no longer counted once the new
        // rows are reported.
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
        // Any view type other than 1 produces the spinner holder.
        if (viewType == 1) return createItemViewHolder(inflater, parent);
        else return createLoadingViewHolder(inflater, parent);
    }


    public LoadingViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent){
        View loadingView = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    private PrizesDailyViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_prizes_daily, parent, false);
        return new PrizesDailyViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only item holders touch items, and they sit at positions below items.size().
        if (holder instanceof PrizesDailyViewHolder){
            ((PrizesDailyViewHolder)holder).bind(position, items.get(position));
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
        // Example: 10 items while loading gives a count of 11, and position 10 is the footer.
        if (!isLoading) return 1;
        else return position == getItemCount() - 1 ? 2 : 1;
    }

    private class PrizesDailyViewHolder extends RecyclerView.ViewHolder{
        /**
         * Initialized after super(itemView) has set itemView.
         */
        TextView timeView = itemView.findViewById(R.id.txt_time);
        TextView phoneView = itemView.findViewById(R.id.txt_phone_num);
        TextView prizeView = itemView.findViewById(R.id.txt_prize);

        public PrizesDailyViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int index, ModelPrizes item){
            try {
                // Unlike the other lists, only the date is shown here, formatted as dd/MM/yyyy.
                timeView.setText(DateUtils.convertDateFormat(item.WIN_DATE, "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));

                // Mask the last three digits of the phone number and append the lucky code
                String hightlightPhone = item.MSISDN;
                // Drops the last three characters and adds "xxx", a line break and the code in
                // parentheses. For example, "12345678" becomes "12345xxx" followed by the code. A
                // number shorter than 3 characters, or a null one, throws, and then neither the
                // phone nor the prize is set.
                hightlightPhone = hightlightPhone.substring(0, hightlightPhone.length()-3)+ "xxx \n("+item.LUCKY_CODE+")";
                phoneView.setText(hightlightPhone);
                prizeView.setText(item.PRIZE_NAME);
            }catch (Exception ex){}
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assumes an AnimationDrawable and starts it once, when the holder is built.
            AnimationDrawable animation = (AnimationDrawable)((ImageView)itemView.findViewById(R.id.icon_loading)).getDrawable();
            animation.start();
        }
    }
}
