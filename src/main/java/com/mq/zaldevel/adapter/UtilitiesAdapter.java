/*
 * Builds a fixed menu of utility entries grouped into sections and shows it as one flat list,
 * where each section adds a header row followed by its items. buildSections fills the sections
 * from string and drawable resource ids. The position helpers map a flat position back to a header
 * or an item by walking the section sizes. Each item's label resource id also serves as the
 * actionId sent to UtilClickListener on a tap.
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

import com.mq.zaldevel.model.ModelBase;
import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class UtilitiesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface UtilClickListener {
        void onUtilItemClick(int actionId);
    }

    private List<UtilSection> sections = new ArrayList<>();
    private UtilClickListener listener;
    /**
     * Used to tint each item's icon when it is bound.
     */
    private Resources resources;

    public UtilitiesAdapter(Context context, UtilClickListener listener, Resources resources) {
        this.listener = listener;
        this.resources = resources;
        buildSections(context);
    }

    public void clearSections() {
        if (sections != null) {
            sections.clear();
        }

        notifyDataSetChanged();
    }

    /**
     * Clears and rebuilds the sections from the given context; the list is redrawn once by each
     * step.
     */
    public void reload(Context context) {
        clearSections();
        buildSections(context);
    }

    /**
     * Returns all section items in order, without headers; the list is new but holds the same item
     * objects.
     */
    public List<UtilItem> getFlatItems() {
        List<UtilItem> result = new ArrayList<>();
        for(UtilSection section : sections) {
            result.addAll(section.items);
        }

        return result;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return new UtilSectionViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_util_header, parent, false));
            case 2:
                return new UtilItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_util_item, parent, false));
            default:
                // getItemViewType returns only 1 for headers and 2 for items, so no other type
                // arrives here.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof UtilSectionViewHolder) {
            UtilSection section = getSectionAt(position);
            UtilSectionViewHolder sectionHolder = (UtilSectionViewHolder) holder;
            sectionHolder.bind(section);
        } else {
            UtilItem item = getItemAt(position);
            UtilItemViewHolder itemHolder = (UtilItemViewHolder) holder;
            itemHolder.bind(item);
        }
    }

    /**
     * One row per item plus one header row per section; with sections of 5, 9 and 3 items that
     * makes 17 + 3 = 20 rows.
     */
    @Override
    public int getItemCount() {
        if (sections == null) {
            return 0;
        }

        int count = 0;
        for (UtilSection section : sections) {
            count += section.items.size();
        }

        return count + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Walks the sections, adding each section's size plus one for its header; a position equal
        // to the running sum is a header. With sizes 5, 9 and 3 the headers sit at 0, 6 and 16.
        // Position 6 matches at the second section and returns 1, while position 7 falls below the
        // new sum of 16 and returns 2.
        int sum = 0;

        for (int i = 0; i < sections.size(); i++) {
            if (position == sum) {
                return 1;
            }

            sum += (sections.get(i).items.size() + 1);

            if (position < sum) {
                break;
            }
        }

        return 2;
    }

    /**
     * Uses the same walk as getItemViewType and is called only for header positions; it returns
     * the section whose header sits there.
     */
    private UtilSection getSectionAt(int position) {
        int sum = 0;
        int i = 0;

        for (; i < sections.size(); i++) {
            if (position == sum) {
                return sections.get(i);
            }

            sum += (sections.get(i).items.size() + 1);

            if (position < sum) {
                break;
            }
        }

        return sections.get(i);
    }

    /**
     * sum is the first position after the current section and prevSum is that section's header
     * position, so index = position - prevSum - 1. With sizes 5, 9 and 3, position 7 is index 0 of
     * the second section and position 15 is index 8, its last item. At least one section must
     * exist.
     */
    private UtilItem getItemAt(int position) {
        int prevSum = 0;
        int sum = sections.get(0).items.size() + 1; // plus one for header;

        for (int i = 1; i <= sections.size(); i++) {
            if (position < sum) {
                UtilSection s = sections.get(i - 1);
                int index = position - prevSum - 1;
                UtilItem item = s.items.get(index);
                // Marks the section's final item so its bind shows the bottom divider instead of
                // the top one; the flag is rewritten on the shared item at every lookup.
                item.last = (index == (s.items.size() - 1));
                return item;
            }

            prevSum = sum;
            sum += (sections.get(i).items.size() + 1); // plus one for header;
        }

        return null;
    }

    private void buildSections(Context context) {
        sections.clear();

        // labels and icons are parallel arrays: the label id at each index pairs with the icon at
        // the same index.
        sections.add(new UtilSection(context, R.string.label_util_section_cuocvienthong,
                new int[] {R.string.label_util_item_tracuoc, R.string.label_util_item_napcuoc, R.string.label_eload_scratch_claim, R.string.label_util_item_muadata, R.string.label_util_item_doidata},
                new int[] {R.drawable.bg_btn_state_tra_cuoc, R.drawable.bg_btn_state_nap_cuoc, R.drawable.bg_btn_state_claim_scratch, R.drawable.bg_btn_state_mua_data, R.drawable.bg_btn_state_doi_data}));

        sections.add(new UtilSection(context, R.string.label_util_my_utility,
                new int[] {R.string.label_util_item_myshare, R.string.label_mycredit, R.string.label_util_item_chuyentien, R.string.label_util_item_ungtien, R.string.label_util_item_muaso, R.string.label_util_item_doiso, R.string.label_util_item_doisim, R.string.label_util_item_khoagoidi, R.string.label_util_item_khoiphucso},
                new int[] {R.drawable.bg_btn_state_myshare, R.drawable.bg_btn_state_mycredit, R.drawable.bg_btn_state_chuyen_tien, R.drawable.bg_btn_state_ung_tien, R.drawable.bg_btn_state_mua_so, R.drawable.bg_btn_state_doi_so, R.drawable.bg_btn_state_doi_sim, R.drawable.bg_btn_state_khoa_goi_di, R.drawable.bg_btn_state_khoi_phuc_so}));

        // Built with null arrays so the section starts empty and receives its items one by one
        // through addItem.
        UtilSection khacSection = new UtilSection(context, R.string.label_util_section_khac,null, null);
        khacSection.addItem(context, R.string.label_util_item_timcuahang, R.drawable.bg_btn_state_tim_cua_hang);
        khacSection.addItem(context, R.string.label_myID, R.drawable.ic_image_2_new);
        khacSection.addItem(context, R.string.label_game_logo, R.drawable.tab_icon_image_game_5);
        sections.add(khacSection);

        notifyDataSetChanged();
    }

    class UtilItem extends ModelBase {
        int actionId;
        int iconRes;
        boolean last;

        /**
         * actionId is a string resource id and also supplies the display name.
         */
        UtilItem(Context context, int actionId, int iconRes) {
            this.actionId = actionId;
            this.name = context.getString(actionId);
            this.iconRes = iconRes;
        }
    }

    class UtilSection extends ModelBase {
        List<UtilItem> items;
        int titleRes;

        UtilSection(Context context, int titleRes, int[] labels, int[] icons) {
            this.titleRes = titleRes;
            this.name = context.getString(titleRes);
            this.items = new ArrayList<>();

            // If either array is null the section stays empty; the icons array must be at least as
            // long as the labels array.
            if (labels != null && icons != null) {
                for(int i = 0; i < labels.length; i++) {
                    items.add(new UtilItem(context, labels[i], icons[i]));
                }
            }
        }

        public void addItem(Context context, int actionId, int iconRes) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }

            items.add(new UtilItem(context, actionId, iconRes));
        }
    }

    class UtilSectionViewHolder extends RecyclerView.ViewHolder {

        UtilSectionViewHolder(View itemView) {
            super(itemView);
        }

        void bind(UtilSection section) {
            // The header layout's root view must itself be a TextView, since itemView is cast
            // directly.
            TextView textView = (TextView) itemView;
            textView.setText(section.name);
        }
    }

    class UtilItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View topDivider;
        View bottomDivider;
        ImageView iconView;

        UtilItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(com.brirodor.R.id.text);
            topDivider = itemView.findViewById(com.brirodor.R.id.line1);
            bottomDivider = itemView.findViewById(R.id.line2);
            iconView = itemView.findViewById(com.brirodor.R.id.icon);
        }

        void bind(UtilItem item) {
            iconView.setImageResource(item.iconRes);
            AppHelper.tintIcon(resources, iconView);

            titleView.setText(item.name);
            if (item.last) {
                topDivider.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.VISIBLE);
            } else {
                topDivider.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.GONE);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onUtilItemClick(item.actionId);
                }
            });
        }
    }
}
