/*
 * Shows a paged list of prizes with an optional spinner row at the bottom. The isLoading flag adds
 * one trailing row: getItemCount counts it, getItemViewType gives it type 2, and
 * onCreateViewHolder builds the spinner holder for it. showLoadMore turns the footer on while a
 * page is fetched, addItems appends the page and turns it off, and clear resets both. bind turns
 * each ModelPrizes into a time, a type label and a prize text that depends on the prize area.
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

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PrizesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelPrizes> items = new ArrayList<>();
    /**
     * While true, the last row is the spinner and not a prize.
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
     * A null or empty page still resets the loading flag and refreshes, so the footer goes away.
     * With 12 old and 4 new items, notifyItemRangeInserted(12, 4) is called.
     */
    public void addItems(List<ModelPrizes> items) {
        // Taken before appending, so it is both the footer's old position and the start of the
        // inserted range.
        int oldSize = this.items.size();
        if (null != items && items.size() > 0){
            this.items.addAll(items);
        }
        // A footer still shown is reported removed before the new rows are inserted in its place.
        if (isLoading) notifyItemRemoved(oldSize);
        // Cleared before the insert notification so that getItemCount matches what was reported.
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
        // Every view type other than 1 falls through to the spinner cell.
        if (viewType == 1) return createItemViewHolder(inflater, parent);
        else return createLoadingViewHolder(inflater, parent);
    }


    public LoadingViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent){
        View loadingView = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    private PrizesViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_prizes, parent, false);
        return new PrizesViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spinner holder is skipped, so items.get is only reached for positions below
        // items.size().
        if (holder instanceof PrizesViewHolder){
            ((PrizesViewHolder)holder).bind(position, items.get(position));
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
        // Example: with 12 items and loading on, the count is 13 and only position 12 returns 2.
        if (!isLoading) return 1;
        else return position == getItemCount() - 1 ? 2 : 1;
    }

    private class PrizesViewHolder extends RecyclerView.ViewHolder{
        /**
         * These lookups run after super(itemView), so itemView is already set.
         */
        TextView timeView = itemView.findViewById(R.id.txt_time);
        TextView typeView = itemView.findViewById(R.id.txt_type);
        TextView prizesView = itemView.findViewById(R.id.txt_prizes);


        public PrizesViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int index, ModelPrizes item){
            try {
                timeView.setText(DateUtils.convertDateFormat(item.WIN_DATE, "yyyy-MM-dd HH:mm:ss", "HH:mm dd/MM/yyyy"));
                // The match on MONEY is case-sensitive here, and such prizes are labelled BALANCE.
                // Any other type is shown exactly as received.
                if (item.PRIZE_TYPE.equals("MONEY"))
                    typeView.setText("BALANCE");
                else
                    typeView.setText(item.PRIZE_TYPE);

                String prize;
                // DAILY is matched without regard to case. PRIZE_VALUE must parse as an Integer.
                // If it does not, NumberFormatException is caught and prizesView is not updated
                // for this bind.
                if (item.PRIZE_AREA.equalsIgnoreCase("DAILY")) {
                    if (item.EXPIRED_TEXT == null) {
                        // US grouping inserts commas. For example, "1500000" becomes "1,500,000",
                        // followed by a space and the unit.
                        prize = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(item.PRIZE_VALUE)) + " " + item.PRIZE_UNIT;
                    } else {
                        // The expiry text is added in parentheses only when it is not null.
                        prize = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(item.PRIZE_VALUE)) + " " + item.PRIZE_UNIT + " (" + item.EXPIRED_TEXT + ")";
                    }
                } else{
                    // Areas other than DAILY show the prize name instead of a formatted value.
                    prize = item.PRIZE_NAME;
                }

                prizesView.setText(prize);
            }catch (Exception ex){}
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // Casts the icon's drawable to AnimationDrawable and starts it once, when the footer
            // holder is created.
            AnimationDrawable animation = (AnimationDrawable)((ImageView)itemView.findViewById(R.id.icon_loading)).getDrawable();
            animation.start();
        }
    }
}
