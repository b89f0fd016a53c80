/*
 * Shows a list of adverts in a dialog, each row with a name and an optional image, and reports the
 * tapped row back to the caller. The constructor stores the list and listener, inflates the layout
 * and then wires a ListView to the inner adapter, which reads the shared adverts list for both its
 * count and its rows. A tap hands the row position, not the advert, to the AdvertClickListener and
 * then closes the dialog, so the caller maps the index back into its own list.
 */
package com.mq.zaldevel.game.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mq.zaldevel.model.game.ModelGameAdvertisment;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.List;

/**
 * Generic dialog used to display banner list
 * with text and image
 * <p>
 * <p>
 * User choose a banner will generate onAdvertSelected with correspond
 * dialog and selected position
 */
public class AdvertListDialog extends Dialog {
    /**
     * Read live by the adapter; a null list gives a count of zero, so the dialog shows an empty
     * list instead of failing.
     */
    private List<ModelGameAdvertisment> adverts;
    private ListView listView;
    private AdvertAdapter adapter;
    private AdvertClickListener listener;

    public AdvertListDialog(Context context,
                            List<ModelGameAdvertisment> adverts,
                            AdvertClickListener listener) {
        super(context);
        this.adverts = adverts;
        this.listener = listener;
        // The layout must be set before setupList runs, since findViewById looks up the list view
        // inside it.
        setContentView(R.layout.dlg_list_item);
        setupList();
    }

    private void setupList() {
        listView = (ListView) findViewById(R.id.listview);
        adapter = new AdvertAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The listener gets the position before the dialog is dismissed, and it must be
                // non-null or the tap throws.
                listener.onAdvertSelected(AdvertListDialog.this, i);
                AdvertListDialog.this.dismiss();
            }
        });
    }

    class AdvertAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public AdvertAdapter() {
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return adverts == null ? 0 : adverts.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are not exposed through the adapter; callers get only the position from the
            // click listener.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                // A new cell is inflated, and its child views are cached in a ViewHolder tag, only
                // when no recycled view is passed in; recycled cells reuse the cached references.
                view = inflater.inflate(R.layout.cell_dlg_list_item, viewGroup, false);
                holder.name = (TextView) view.findViewById(com.brirodor.R.id.text);
                holder.image = (ImageView) view.findViewById(com.brirodor.R.id.image);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            ModelGameAdvertisment ad = adverts.get(i);
            // Visibility is set in both branches because a recycled cell may still carry the state
            // of the advert it showed before; the drawable resource is the placeholder passed to
            // loadImage.
            if (ad.image_path == null) {
                holder.image.setVisibility(View.GONE);
            } else {
                holder.image.setVisibility(View.VISIBLE);
                UiUtils.loadImage(AdvertListDialog.this.getContext(), holder.image, ad.image_path, R.drawable.tab_icon_image_game_5);
            }
            holder.name.setText(ad.name);
            return view;
        }
    }

    class ViewHolder {
        public TextView name;
        public ImageView image;
    }

    public interface AdvertClickListener {
        public void onAdvertSelected(AdvertListDialog dialog, int index);
    }
}
