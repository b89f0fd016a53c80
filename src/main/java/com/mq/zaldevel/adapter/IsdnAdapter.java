/*
 * Lists phone numbers found by a search, each with a formatted price and a button that either buys
 * that number or changes to it. An animated load-more row can follow the last number. Pages arrive
 * through addItems and are appended. clear empties the list and hides the footer, and markBought
 * disables the button of one number after it has been taken. The purchase type given at
 * construction picks the button label and is passed back with every click, so one adapter serves a
 * single flow.
 */
package com.mq.zaldevel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelFindIsdn;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class IsdnAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelFindIsdn> items = new ArrayList<>();
    private IsdnAdapter.OnBuyListener listener;
    private Enums.ServiceCommand purchaseType = Enums.ServiceCommand.MuaSo;
    /**
     * Adds a footer row only while there is at least one number; see getItemCount.
     */
    private boolean showLoadMore = false;

    public IsdnAdapter(OnBuyListener listener, Enums.ServiceCommand purchaseType) {
        this.listener = listener;
        this.purchaseType = purchaseType;
    }

    public void addItems(List<ModelFindIsdn> items, boolean isLoadingMore) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
        this.showLoadMore = isLoadingMore;
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
            notifyDataSetChanged();
        }
        showLoadMore = false;
    }

    /**
     * Stops at the first number equal to isdn; if none matches, nothing is redrawn.
     */
    public void markBought(String isdn) {
        for (int pos = 0; pos < items.size(); pos++) {
            ModelFindIsdn item = items.get(pos);
            if (item.isdn.equals(isdn)) {
                item.isAlreadyBuy = true;
                notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // View type 1 is a number row. Any other type, which getItemViewType only gives as 2, is
        // the load-more footer.
        if (viewType == 1) {
            View view = inflater.inflate(R.layout.cell_muaso_02, parent, false);
            return new IsdnViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
            return new LoadMoreViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof IsdnViewHolder) {
            IsdnViewHolder isdnViewHolder = (IsdnViewHolder) holder;
            // With 3 numbers and the footer showing, getItemCount is 4, so the last number
            // (position 2) keeps its divider. Without the footer, that divider is hidden.
            isdnViewHolder.divider.setVisibility(position == getItemCount() - 1 ? View.GONE : View.VISIBLE);
            isdnViewHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        int count = items == null ? 0 : items.size();
        // For example, 5 numbers plus showLoadMore give 6 rows. With no numbers the footer is
        // never shown, so the count stays 0.
        return count > 0 && showLoadMore ? count + 1 : count;
    }

    /**
     * Counts only the numbers, leaving out any footer row.
     */
    public int getDataCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (showLoadMore) {
            return position == getItemCount() - 1 ? 2 : 1;
        }
        return 1;
    }

    public interface OnBuyListener {
        void onBuyClick(ModelFindIsdn isdn, Enums.ServiceCommand purchaseType);
    }

    class IsdnViewHolder extends RecyclerView.ViewHolder {
        TextView phoneText;
        TextView priceText;
        View divider;
        Button buyButton;

        public IsdnViewHolder(View itemView) {
            super(itemView);
            phoneText = itemView.findViewById(R.id.txt_phone_num);

            priceText = itemView.findViewById(R.id.txt_price);
            divider = itemView.findViewById(R.id.line);
            buyButton = itemView.findViewById(R.id.btn_mua);
            // The label is fixed once per holder; purchaseType is only assigned in the
            // constructor.
            String label = itemView.getContext().getString(purchaseType == Enums.ServiceCommand.DoiSo ? R.string.label_btn_change : R.string.label_btn_purchase);
            buyButton.setText(label);
            buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time and checked against both NO_POSITION and
                    // the list size. A click during a rebind, or on the footer position, therefore
                    // never indexes past the list.
                    if (listener != null && items != null && items.size() > getAdapterPosition() && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onBuyClick(items.get(getAdapterPosition()), purchaseType);
                    }
                }
            });
        }

        public void bind(ModelFindIsdn item) {
            phoneText.setText(item.isdn);
            String price = UiUtils.formatMoney(itemView.getContext(), item.price);
            String priceLabel = itemView.getContext().getString(R.string.label_purchase_price);
            priceText.setText(String.format(priceLabel, price));
            // A number marked bought keeps a disabled button until the list is cleared.
            buyButton.setEnabled(!item.isAlreadyBuy);
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            // The icon's drawable must be an AnimationDrawable, or the cast below throws when the
            // footer is created.
            ImageView loadingIcon = itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingIcon.getDrawable()).start();
        }
    }
}
