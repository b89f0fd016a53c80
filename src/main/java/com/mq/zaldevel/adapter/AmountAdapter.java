/*
 * Shows a fixed set of top-up amount buttons and keeps at most one of them marked as selected. The
 * host calls loadAmounts to turn the static amounts array into labelled items, and may then
 * preselect one with selectAmount. Tapping a button clears every other selection, reports the tap
 * to the listener and redraws the list. The items list and its selected flags are shared between
 * the adapter and its view holders.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class AmountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each value is a plain digit string; selectAmount matches against it after the currency
     * suffix has been stripped from the label.
     */
    public static String[] amounts = new String[]{"500", "800", "1000", "10000"};
    private List<AmountItem> items = new ArrayList<>();
    private OnAmountSelectedListener listener;
    private Context context;

    public AmountAdapter(Context context) {
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.cell_ishare_amount, parent, false);
        return new AmountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AmountViewHolder) {
            ((AmountViewHolder) holder).bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Appends rather than replaces, so a second call lists each amount twice. For "500" the label
     * becomes "500", a space, then the currency_unit string.
     */
    public void loadAmounts() {
        for (int i = 0; i < amounts.length; i++) {
            AmountItem item = new AmountItem();
            item.text = amounts[i] + " " + context.getString(R.string.currency_unit);
            item.selected = false;
            items.add(item);
        }
    }

    public void selectAmount(String money) {
        for (int i = 0; i < items.size(); i++) {
            // Takes the label's first space-separated token and drops commas, so
            // selectAmount("1000") matches the "1000" item. An argument that matches no item
            // leaves every item unselected.
            if (money.equalsIgnoreCase(items.get(i).text.split(" ")[0].replace(",", ""))) {
                items.get(i).selected = true;
            } else {
                items.get(i).selected = false;
            }
        }
        notifyDataSetChanged();
    }

    public void setListener(AmountAdapter.OnAmountSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnAmountSelectedListener {
        void onAmountSelected(int position, String text);
    }

    class AmountItem {
        String text;
        boolean selected = false;
    }

    private class AmountViewHolder extends RecyclerView.ViewHolder {
        Button amountButton;

        public AmountViewHolder(View itemView) {
            super(itemView);
            amountButton = itemView.findViewById(R.id.btn_50k);
        }

        public void bind(AmountItem item) {
            // Context.getDrawable(int) exists only from API 21, so on older devices the background
            // stays as inflated and the selection is not shown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (item.selected) {
                    amountButton.setBackground(context.getDrawable(R.drawable.bg_btn_choose_ishare_press));
                } else {
                    amountButton.setBackground(context.getDrawable(R.drawable.bg_btn_choose_ishare));
                }
            }
            amountButton.setText(item.text);
            amountButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).selected = false;
                    }
                    item.selected = true;
                    if (listener != null) {
                        // The listener gets the item's index in items and its full label, currency
                        // suffix included.
                        listener.onAmountSelected(items.indexOf(item), item.text);
                    }
                    notifyDataSetChanged();
                }
            });
        }
    }
}
