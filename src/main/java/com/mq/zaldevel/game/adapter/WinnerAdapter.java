/*
 * Shows a paged list of winners with an optional spinner row at the bottom. isLoading adds a
 * trailing row: getItemCount counts it, getItemViewType gives it type 2, and onCreateViewHolder
 * inflates the spinner cell for it. showLoadMore is meant to come before a page request, and
 * addItems appends the page and drops the footer. bind fills each cell with the win time, a masked
 * phone number and a prize text whose form depends on the prize area.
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

import com.mq.zaldevel.model.game.ModelWinner;
import com.mq.zaldevel.util.DateUtils;
import com.vtg.app.mymytel.R;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class WinnerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelWinner> items = new ArrayList<>();
    /**
     * When true, the last row is the spinner instead of a winner.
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
     * A null or empty page still clears the loading flag and refreshes, so the footer is removed.
     * With 30 old and 10 new items, notifyItemRangeInserted(30, 10) is called.
     */
    public void addItems(List<ModelWinner> items) {
        // Captured before appending. It gives the footer's old position and the start of the
        // inserted range.
        int oldSize = this.items.size();
        if (null != items && items.size() > 0){
            this.items.addAll(items);
        }
        // A footer still shown is reported removed before the new rows are inserted in its place.
        if (isLoading) notifyItemRemoved(oldSize);
        // Reset before the insert notification so the footer is no longer counted.
        isLoading = false;
        if (oldSize != this.items.size()){
            notifyItemRangeInserted(oldSize, this.items.size() - oldSize);
        }
        else notifyDataSetChanged();
    }

    public void clear() {
        if (this.items != null)
            this.items.clear();
        // The items and the flag are both reset before the single refresh, so the order of these
        // two steps does not matter.
        isLoading = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Any type other than 1 gets the spinner holder.
        if (viewType == 1) return createItemViewHolder(inflater, parent);
        else return createLoadingViewHolder(inflater, parent);
    }


    public LoadingViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent){
        View loadingView = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    private WinnerViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_winner, parent, false);
        return new WinnerViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only winner holders read items, and those only exist at positions below items.size().
        if (holder instanceof WinnerViewHolder){
            ((WinnerViewHolder)holder).bind(position, items.get(position));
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
        // Example: with 30 winners while loading, the count is 31 and position 30 returns 2.
        if (!isLoading) return 1;
        else return position == getItemCount() - 1 ? 2 : 1;
    }

    private class WinnerViewHolder extends RecyclerView.ViewHolder{
        /**
         * Initialized after super(itemView) has set itemView.
         */
        TextView noView = itemView.findViewById(R.id.txt_no);
        TextView phoneView = itemView.findViewById(R.id.txt_phone_num);
        TextView prizeView = itemView.findViewById(R.id.txt_prize);
        public WinnerViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int index, ModelWinner item){
            try {
                // noView receives the formatted win time, converted from yyyy-MM-dd HH:mm:ss to
                // HH:mm dd/MM/yyyy.
                noView.setText(DateUtils.convertDateFormat(item.WIN_DATE, "yyyy-MM-dd HH:mm:ss", "HH:mm dd/MM/yyyy"));
                // Mask the last three digits of the phone number
                String hightlightPhone = item.MSISDN;
                // Keeps all but the last three characters and adds "xxx". For example, "12345678"
                // becomes "12345xxx". Input shorter than 3 characters, or null, throws, and then
                // the phone and prize are not set.
                hightlightPhone = hightlightPhone.substring(0, hightlightPhone.length()-3)+"xxx";
                phoneView.setText(hightlightPhone);

                String prize;
                // The match on DAILY is case-sensitive here. The value is parsed as an Integer and
                // grouped US style, so "250000" gives "250,000" plus the unit. A value that does
                // not parse leaves prizeView unset.
                if (item.PRIZE_AREA.equals("DAILY"))
                    prize = NumberFormat.getNumberInstance(Locale.US).format(Integer.valueOf(item.PRIZE_VALUE)) + " "+item.PRIZE_UNIT;
                else
                    prize = item.PRIZE_NAME;

                prizeView.setText(prize);
            }catch (Exception ex){}
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // Assumes the icon holds an AnimationDrawable and starts it once, when the holder is
            // created.
            AnimationDrawable animation = (AnimationDrawable)((ImageView)itemView.findViewById(R.id.icon_loading)).getDrawable();
            animation.start();
        }
    }
}
