/*
 * Shows a paged list of charge transactions with an optional spinner row at the bottom. The
 * isLoading flag adds one trailing row, which getItemCount counts, getItemViewType marks as type
 * 2, and onCreateViewHolder inflates as the spinner cell. showLoadMore turns the footer on while a
 * page loads, addItems appends the page and turns the footer off, and clear empties the list and
 * the flag together. Each transaction cell shows the charge time, the amount and the channel code.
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

import com.mq.zaldevel.model.game.ModelTransactions;
import com.mq.zaldevel.util.DateUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class TransactionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelTransactions> items = new ArrayList<>();
    /**
     * While true, the row after the last transaction is the spinner.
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
     * Appends a page. A null or empty page still clears the loading flag and refreshes everything,
     * so the footer goes away. For example, 20 rows plus 10 new gives notifyItemRangeInserted(20, 10).
     */
    public void addItems(List<ModelTransactions> items) {
        // Taken before the append. It is the footer's old position and the start of the inserted
        // range.
        int oldSize = this.items.size();
        if (null != items && items.size() > 0){
            this.items.addAll(items);
        }
        // A footer still shown is reported removed before the new rows are inserted in its place.
        if (isLoading) notifyItemRemoved(oldSize);
        // Cleared before the insert is reported, so the footer is not counted any more.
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

        // Type 1 builds a transaction cell, and any other value builds the spinner.
        if (viewType == 1) return createItemViewHolder(inflater, parent);
        else return createLoadingViewHolder(inflater, parent);
    }


    public LoadingViewHolder createLoadingViewHolder(LayoutInflater inflater, ViewGroup parent){
        View loadingView = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadingViewHolder(loadingView);
    }

    private TransactionViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_transactions, parent, false);
        return new TransactionViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spinner holder has nothing to bind, so items is only read for real rows.
        if (holder instanceof TransactionViewHolder){
            ((TransactionViewHolder)holder).bind(position, items.get(position));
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
        // Example: with 20 items and loading on, the count is 21, and position 20 alone returns 2.
        if (!isLoading) return 1;
        else return position == getItemCount() - 1 ? 2 : 1;
    }

    private class TransactionViewHolder extends RecyclerView.ViewHolder{
        /**
         * Looked up after super(itemView), so itemView is available.
         */
        TextView timeView = itemView.findViewById(R.id.txt_time);
        TextView feeView = itemView.findViewById(R.id.txt_fee);
        TextView channelView = itemView.findViewById(R.id.txt_channel);

        public TransactionViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int index, ModelTransactions item){
            try {
                // CHARGE_TIME is read as yyyy-MM-dd HH:mm:ss and shown as HH:mm dd/MM/yyyy. If
                // this throws, the fee and channel are not set either.
                timeView.setText(DateUtils.convertDateFormat(item.CHARGE_TIME, "yyyy-MM-dd HH:mm:ss", "HH:mm dd/MM/yyyy"));
                // MONEY and CHANNEL_CODE are shown without any formatting.
                feeView.setText(item.MONEY);
                channelView.setText(item.CHANNEL_CODE);
            }catch (Exception ex){}
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(@NonNull View itemView) {
            super(itemView);
            // The icon's drawable is cast to AnimationDrawable and started once per holder.
            AnimationDrawable animation = (AnimationDrawable)((ImageView)itemView.findViewById(R.id.icon_loading)).getDrawable();
            animation.start();
        }
    }
}
