/*
 * Backs a list of numbers with prices and check boxes. The check state lives in each data item,
 * and the adapter only reports wanted changes through the listener. getView reuses row views
 * through a holder kept in the view tag and sets text and check state from the item. It then
 * attaches fresh click handlers for the current position.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mq.zaldevel.model.ModelReverseNumber;
import com.vtg.app.mymytel.R;

import java.util.List;

public class ReverseNumberAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<ModelReverseNumber.ReverseNumberData> items;
    private ReverseNumberCheckListener listener;

    public interface ReverseNumberCheckListener {
        void onCheckChanged(ModelReverseNumber.ReverseNumberData object, int position, boolean isChecked);
    }


    public ReverseNumberAdapter(List<ModelReverseNumber.ReverseNumberData> data, Context context, ReverseNumberCheckListener listener) {
        this.items = data;
        this.context = context;
        inflater = (LayoutInflater.from(context));
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ReverseNumberViewHolder finalHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.cell_reverse_number, null);
            finalHolder = new ReverseNumberViewHolder();
            finalHolder.checkBox = convertView.findViewById(R.id.cb_check);
            finalHolder.numberText = convertView.findViewById(R.id.txt_number);
            finalHolder.priceText = convertView.findViewById(R.id.txt_price);

            convertView.setTag(finalHolder);
        } else {
            finalHolder = (ReverseNumberViewHolder) convertView.getTag();
        }
        final ModelReverseNumber.ReverseNumberData data = items.get(position);
        finalHolder.numberText.setText(data.getIsdn());
        // The price gets the MMK suffix; for example, 5000 becomes "5000 MMK".
        finalHolder.priceText.setText(data.price + " MMK");
        finalHolder.checkBox.setChecked(data.isChecked());
        // Handlers are set again on every call because a reused row may now show a different item;
        // data and position are captured from this call.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // a row click toggles the current check state
                if (finalHolder.checkBox.isChecked()) {
                    // The box itself is not toggled here; it changes only when getView runs again
                    // after the listener has updated the item.
                    listener.onCheckChanged(data, position, false);
                } else {
                    listener.onCheckChanged(data, position, true);
                }
            }
        });

        finalHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A CompoundButton toggles itself before it calls its click listener, so isChecked
                // already holds the new state.
                listener.onCheckChanged(data, position, finalHolder.checkBox.isChecked());
            }
        });
        return convertView;
    }

    class ReverseNumberViewHolder {
        TextView numberText;
        TextView priceText;
        androidx.appcompat.widget.AppCompatCheckBox checkBox;
    }
}
