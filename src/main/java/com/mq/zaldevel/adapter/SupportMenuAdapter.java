/*
 * Shows a fixed support menu of the four entries in MENU_ITEMS, each an icon and a label, and
 * reports a tap by that entry's icon resource id. buildMenuItems resolves the labels once, in the
 * constructor. Each bind stores the icon id as the row's tag and attaches one shared click
 * listener, which reads the tag back and passes it to MenuItemListener.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class SupportMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = SupportMenuAdapter.class.getCanonicalName();
    private List<MenuItem> menuItems;
    private LayoutInflater inflater;
    private MenuItemListener listener;
    /**
     * Used only to tint each row's icon when its holder is created.
     */
    private Resources resources;

    public SupportMenuAdapter(Context context, MenuItemListener listener, Resources resources){
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.resources = resources;
        this.menuItems = buildMenuItems(context.getResources());
    }
    // pairs of {icon drawable, label string}
    private static final int[][] MENU_ITEMS = new int[][] {
            {R.drawable.cskh_ic_state_chat, R.string.label_cskh_chat},
            {R.drawable.cskh_ic_state_giaidap, R.string.label_cskh_halotel_community},
            {R.drawable.more_ic_state_customer_service,R.string.label_cskh_call_us},
            {R.drawable.cskh_ic_state_faq, R.string.label_cskh_faqs} };
    /**
     * Rows follow MENU_ITEMS order. Labels are resolved with the Resources passed in, which the
     * constructor takes from the context rather than from the resources field.
     */
    private List<MenuItem> buildMenuItems(Resources r){
        List<MenuItem> list = new ArrayList<>();
        for (int[] icon_text : MENU_ITEMS) {
            list.add(new MenuItem(icon_text[0], r.getString(icon_text[1])));
        }
        return list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_more_01,parent,false);
        return new MenuViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MenuViewHolder vh = (MenuViewHolder) holder;
        vh.bind(menuItems.get(position));
    }

    @Override
    public int getItemCount() {
        return menuItems == null ? 0 : menuItems.size();
    }

    /**
     * Receives the icon resource id of the tapped entry, which is what callers compare to tell the
     * entries apart.
     */
    public interface MenuItemListener{
        void onMenuItemClick(int resourceId);
    }
    class MenuViewHolder extends RecyclerView.ViewHolder{
        ImageView icon;
        TextView titleText;
        View divider;

        public MenuViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.img_icon);
            AppHelper.tintIcon(resources, icon);
            titleText = (TextView) itemView.findViewById(R.id.txt_name);
            divider = (View) itemView.findViewById(R.id.split_line);
        }

        public void bind(MenuItem item){
            icon.setImageResource(item.iconRes);
            titleText.setText(item.label);
            // the icon resource identifies the clicked entry
            this.itemView.setTag(item.iconRes);
            // The same listener instance is attached on every bind, so rebinding swaps only the
            // tag it reads.
            this.itemView.setOnClickListener(onItemClickListener);
        }
    }

    class MenuItem{
        int iconRes;
        String label;
        MenuItem(int resid, String text){
            iconRes = resid;
            label = text;
        }
    }

    /**
     * Shared by all rows. It calls listener without a null check, so the constructor must receive
     * a non-null MenuItemListener.
     */
    private View.OnClickListener onItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in bind is an Integer and is unboxed here, so a row must be bound before
            // a tap on it can be handled.
            int resid = (int) view.getTag();
            listener.onMenuItemClick(resid);
        }
    };
}
