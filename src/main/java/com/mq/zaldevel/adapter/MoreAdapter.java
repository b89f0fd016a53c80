/*
 * Builds a two-section menu from static tables of drawable and string resource pairs. It binds
 * each section to a header holder and each item to a row holder. buildItems turns each table row
 * into a MenuItem whose index and icon are both the drawable id, so that id is what reaches
 * MoreListener.onMenuItemClick through the row's view tag. A row whose icon is 0 is drawn as the
 * version line instead of a menu entry. Taps on the header's profile block go to onProfileClick.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mq.zaldevel.base.adapter.SectionAdapter;
import com.mq.zaldevel.base.adapter.holder.ItemViewHolder;
import com.mq.zaldevel.base.adapter.holder.SectionViewHolder;
import com.mq.zaldevel.base.adapter.model.Item;
import com.mq.zaldevel.base.adapter.model.Section;
import com.mq.zaldevel.model.ModelSubInfo;
import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class MoreAdapter extends SectionAdapter {
    /**
     * Each row is {drawable id, string id}, and the row order here is the display order in the
     * first section.
     */
    private static final int[][] mainItems = new int[][]{
            new int[]{R.drawable.more_ic_state_offer, R.string.label_more_offer},
            new int[]{R.drawable.more_ic_state_customer_service, R.string.label_more_customer_service},
            new int[]{R.drawable.more_ic_state_3g4g, R.string.label_more_experience},
            new int[]{R.drawable.more_ic_state_news, R.string.label_more_news},
            new int[]{R.drawable.more_ic_state_rating, R.string.label_more_rating},
                new int[]{R.drawable.more_ic_state_noti, R.string.label_more_policy}
    };

    /**
     * The trailing {0, 0} row becomes an item with icon 0 and a null title, which
     * MenuItemViewHolder.bind shows as the version line.
     */
    private static final int[][] settingsItems = new int[][]{
            new int[]{R.drawable.more_ic_state_change_language, R.string.label_ask_to_change_language},
            new int[]{R.drawable.more_ic_state_pwd, R.string.label_more_pwd},
            new int[]{R.drawable.more_ic_state_logout, R.string.label_more_logout},
            new int[]{0, 0},
    };

    private LayoutInflater inflater;
    private MoreListener listener;
    private ModelSubInfo subInfo;
    /**
     * Used for tinting icons in bind, while labels are read from the context passed to the
     * constructor or to refresh.
     */
    private Resources res;

    public MoreAdapter(Context ctx, MoreListener l, Resources res) {
        inflater = LayoutInflater.from(ctx);
        this.listener = l;
        this.res = res;

        addSections(buildItems(ctx.getResources()));
    }

    /**
     * Re-reads every label from the given context's resources by dropping all sections and
     * building them again.
     */
    public void refresh(Context ctx) {
        clearSections();
        addSections(buildItems(ctx.getResources()));
    }

    public void setSubInfo(ModelSubInfo subInfo) {
        this.subInfo = subInfo;
        // Rebinds every row and header currently shown.
        notifyDataSetChanged();
    }

    /**
     * Example: the first main row yields MenuItem(index = more_ic_state_offer, iconRes =
     * more_ic_state_offer, title = text of label_more_offer).
     */
    private List<Section> buildItems(Resources res) {
        List<Section> list = new ArrayList<>();

        // Header id 0 marks the main section and 1 the settings section. ProfileViewHolder.bind
        // picks its layout from this id.
        MenuSection main = new MenuSection(0);
        for (int i = 0; i < mainItems.length; i++) {
            int[] m = mainItems[i];
            main.addItem(new MenuItem(m[0], main.headerId, m[0], res.getString(m[1])));
        }

        MenuSection settings = new MenuSection(1);
        for (int i = 0; i < settingsItems.length; i++) {
            int[] m = settingsItems[i];
            // The m[1] > 0 test keeps getString from being called with the placeholder 0 of the
            // version row, so that row's title stays null.
            settings.addItem(new MenuItem(m[0], main.headerId, m[0], m[1] > 0 ? res.getString(m[1]) : null));
        }

        list.add(main);
        list.add(settings);

        return list;
    }

    @Override
    protected SectionViewHolder createSectionHolder(ViewGroup parent) {
        // Every section header uses cell_more_00, whatever its header id.
        return new MoreAdapter.ProfileViewHolder(inflater.inflate(R.layout.cell_more_00, parent, false));
    }

    @Override
    protected ItemViewHolder createItemHolder(ViewGroup parent) {
        return new MoreAdapter.MenuItemViewHolder(inflater.inflate(R.layout.cell_more_01, parent, false));
    }

    /**
     * The index passed to onMenuItemClick is the drawable resource id of the tapped row, not its
     * position in the list.
     */
    public interface MoreListener {
        void onProfileClick();

        void onMenuItemClick(int index);
    }

    class MenuSection extends Section {

        public MenuSection(int headerId) {
            super(headerId);
        }
    }

    class MenuItem extends Item {
        int section;
        int iconRes;
        String title;

        public MenuItem(int index, int section, int iconRes, String title) {
            super(index);
            this.section = section;
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    class ProfileViewHolder extends SectionViewHolder implements View.OnClickListener {
        View profileLayout;
        View loginLayout;
        TextView mobileView;
        TextView nameView;
        ImageView avatarView;
        ImageView diamondView;

        public ProfileViewHolder(View itemView) {
            super(itemView);
            profileLayout = itemView.findViewById(R.id.layout01);
            // Only the profile block is clickable; the login block gets no listener here.
            profileLayout.setOnClickListener(this);

            loginLayout = itemView.findViewById(R.id.layout02);

            avatarView = (ImageView) profileLayout.findViewById(R.id.img_avatar);
            diamondView = (ImageView) profileLayout.findViewById(R.id.ic_diamond);
            nameView = (TextView) profileLayout.findViewById(R.id.tv_user_name);
            mobileView = (TextView) profileLayout.findViewById(R.id.tv_mobile_no);

            // The diamond badge starts hidden, and no bind path in this adapter shows it.
            diamondView.setVisibility(View.GONE);
        }

        @Override
        public void bind(Section section) {

            // Header 0 hides both blocks, so the main section has an empty header. Any other id
            // shows the login block. The profile block stays hidden in both cases.
            if (section.headerId == 0) {
                profileLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.GONE);

            } else {
                profileLayout.setVisibility(View.GONE);
                loginLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onProfileClick();
            }
        }
    }

    class MenuItemViewHolder extends ItemViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView versionView;
        View dividerView;
        View layoutFirst;
        View layoutSecond;

        public MenuItemViewHolder(View itemView) {
            super(itemView);

            layoutFirst = itemView.findViewById(R.id.layout01);
            layoutSecond = itemView.findViewById(R.id.layout02);

            iconView = (ImageView) itemView.findViewById(R.id.img_icon);
            titleView = (TextView) itemView.findViewById(R.id.txt_name);
            versionView = (TextView) itemView.findViewById(R.id.txt_version);

            // The version text is set once per holder. It stays on recycled cells but is only
            // visible when the second layout is shown.
            versionView.setText(itemView.getContext().getString(R.string.version) + ": 1.1.2");

            dividerView = itemView.findViewById(R.id.split_line);
        }

        @Override
        public void bind(final Item item) {
            // The cast holds because buildItems only creates MenuItem objects.
            MenuItem info = (MenuItem) item;
            // iconRes 0 marks the version row. Its tag and click listener are cleared in this bind.
            if (info.iconRes == 0) {
                layoutFirst.setVisibility(View.GONE);
                layoutSecond.setVisibility(View.VISIBLE);
                itemView.setOnClickListener(null);
                itemView.setTag(null);
            } else {
                layoutFirst.setVisibility(View.VISIBLE);
                layoutSecond.setVisibility(View.GONE);

                iconView.setImageResource(info.iconRes);
                AppHelper.tintIcon(res, iconView);

                titleView.setText(info.title);

                // The divider is hidden under the item flagged last, so a section does not end
                // with a line.
                if (item.isLast) {
                    dividerView.setVisibility(View.GONE);

                } else {
                    dividerView.setVisibility(View.VISIBLE);

                }
                // Tag and click listener are set on every bind because holders are reused for
                // other rows. The shared itemClickListener reads the index back from this tag.
                itemView.setTag(item.index);
                itemView.setOnClickListener(itemClickListener);
                // Returning false leaves the touch unconsumed, so the click listener still fires.
                itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
            }
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unboxes the Integer tag. Only menu rows can reach this, and each of them gets its
            // tag before the listener is attached.
            int index = (int) v.getTag();
            listener.onMenuItemClick(index);
        }
    };
}
