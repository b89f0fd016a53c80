/*
 * Shows a cancelable list of rows, each with text and an optional icon. The adapter reads the
 * ListItem list passed to the constructor directly, and a null list shows no rows. A tap does not
 * dismiss the dialog; it passes only the row position and this dialog to the ItemClickListener,
 * which must map the position back to its own list and close the dialog itself.
 */
package com.mq.zaldevel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.vtg.app.mymytel.R;

import java.util.List;

public class ListDialog extends Dialog {
    private List<ListItem> items;
    private ItemClickListener listener;

    public ListDialog(Context context, List<ListItem> items, ItemClickListener listener) {
        super(context);
        this.items = items;
        this.listener = listener;
        initViews();
    }

    private boolean flag = false;

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_list_item);
        setCancelable(true);

        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(new ListAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent,
                                    View view, int position, long id) {
                // The listener is called without a null check, so one must be supplied whenever
                // the list has rows.
                listener.onItemClick(ListDialog.this, position);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        dismiss();
    }

    /**
     * An icon of 0 means the row has no icon; the fields are package-private so the adapter can
     * read them.
     */
    public static class ListItem {
        String text;
        int icon;

        public ListItem(String text, int icon) {
            this.text = text;
            this.icon = icon;
        }
    }

    class ListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ListAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        /**
         * getItem and getItemId return fixed values, so items cannot be recovered through the
         * adapter; positions index straight into items.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            ViewHolder holder;
            // Rows are recycled: a new row stores its views in a ViewHolder tag, and a reused row
            // takes them back from the tag instead of looking them up again.
            if (convertView == null) {
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.cell_dlg_list_item, parent, false);
                holder.text = (TextView) v.findViewById(com.brirodor.R.id.text);
                holder.icon = (ImageView) v.findViewById(com.brirodor.R.id.image);

                v.setTag(holder);
            } else {
                v = convertView;
                holder = (ViewHolder) v.getTag();
            }

            ListItem item = items.get(position);
            // Visibility is set in both branches because a recycled row may still carry the
            // previous item's state; resource id 0 never names a real resource.
            if (item.icon == 0) {
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(item.icon);
            }

            holder.text.setText(item.text);

            return v;
        }

        class ViewHolder {
            public TextView text;
            public ImageView icon;
        }
    }

    public interface ItemClickListener {
        void onItemClick(ListDialog dialog, int position);
    }
}
