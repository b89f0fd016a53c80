package com.mq.zaldevel.base.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.base.adapter.holder.ItemViewHolder;
import com.mq.zaldevel.base.adapter.holder.SectionViewHolder;
import com.mq.zaldevel.base.adapter.model.Item;
import com.mq.zaldevel.base.adapter.model.Section;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is to support drawing recyclerview item having both title and items (Section)
 */
public abstract class SectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows are flattened as one title row per section followed by its items. Sections of 2 and 3
     * items give: 0 title, 1-2 items, 3 title, 4-6 items, 7 rows in all.
     */
    private List<Section> sections;

    /**
     * Appends rather than replaces. Every section needs a non-null items list, since row counting
     * calls items.size(), and Section.items stays null until addItem.
     */
    public void addSections(List<Section> sections) {
        if (this.sections == null) {
            this.sections = new ArrayList<>();
        }

        this.sections.addAll(sections);
        notifyDataSetChanged();
    }

    public void clearSections() {
        if (this.sections != null) {
            this.sections.clear();
        }

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 means a title row, matching getItemViewType. Any other value gets an item holder.
        if (viewType == 1) {
            return createSectionHolder(parent);
        } else {
            return createItemHolder(parent);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Dispatch is by holder class, so createSectionHolder must return a SectionViewHolder and
        // createItemHolder an ItemViewHolder.
        if (holder instanceof SectionViewHolder) {
            Section section = getSectionAt(position);
            ((SectionViewHolder) holder).bind(section);
        } else {
            Item item = getItemAt(position);
            ((ItemViewHolder) holder).bind(item);
        }
    }

    @Override
    public int getItemCount() {
        if (sections == null) {
            return 0;
        }

        int size = 0;

        // count the number of items in all sections
        for (Section section : sections) {
            size += section.items.size();
        }

        // count the number of title (section) and return
        return size + sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        // current index being processed
        int temp = 0;

        for (int section = 0; section < sections.size(); section++) {
            // --> check if position is title
            if (position == temp) {
                return 1; // <-- return one for title
            }

            // --> increment section (plus one for title) and the number of item in section
            temp = temp + sections.get(section).items.size() + 1;

            if (position < temp) {
                return 2; // <-- return two for item
            }
        }

        // any other position is treated as an item
        return 2;
    }

    /**
     * Returns the section whose title sits at position. In the 2-and-3 example, position 3 gives
     * the second section.
     */
    private Section getSectionAt(int position) {
        // current index being processed
        int temp = 0;
        int section = 0;

        for (; section < sections.size(); section++) {
            if (position == temp) {
                return sections.get(section);
            }

            temp = temp + sections.get(section).items.size() + 1;

            if (position < temp) {
                break;
            }
        }

        return sections.get(section);
    }

    /**
     * begin is the current section's title position and end is one past its last item. In the
     * 2-and-3 example, position 5 gives begin 3 and index 1, the second item of the second
     * section. At least one section must exist.
     */
    private Item getItemAt(int position) {
        // current index being processed
        int begin = 0;
        int end = begin + sections.get(0).items.size() + 1;

        for (int section = 1; section <= sections.size(); section++) {
            if (position < end) {
                Section s = sections.get(section - 1);
                int index = position - begin - 1;
                Item item = s.items.get(index);
                // isLast is rewritten on every bind, mutating the stored Item.
                item.isLast = index == s.items.size() - 1;
                return item;
            } else {
                begin = end;
                end = end + sections.get(section).items.size() + 1;
            }
        }

        return null;
    }

    protected abstract SectionViewHolder createSectionHolder(ViewGroup parent);

    protected abstract ItemViewHolder createItemHolder(ViewGroup parent);
}
