/*
 * Shows a paged list of document items, each with a title and an image decoded from a Base64
 * string, plus a spinning load-more footer while more pages remain. Callers append pages with
 * setItems and reset with clear, and both methods change the two lists in place. Because of that,
 * the filter built by getFilter keeps working on the same list objects. getItemCount and
 * getItemViewType decide where the footer row goes, and onCreateViewHolder and onBindViewHolder
 * use that type to build and fill each row. Taps reach the listener with the row's current
 * position and the matching item from filteredItems.
 */
package com.mq.zaldevel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.mq.zaldevel.model.ModelAllSubInfo.DNIItem;
import com.mq.zaldevel.util.ModelFilter;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class PersonalInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private PersonalInfoClickListener listener;
    private ModelFilter<DNIItem> filter;

    /**
     * items holds every loaded item and filteredItems what is shown; setItems appends the same
     * data to both.
     */
    private List<DNIItem> items = new ArrayList<>();
    private List<DNIItem> filteredItems = new ArrayList<>();
    private boolean hasMore = false;

    public interface PersonalInfoClickListener {
        public abstract void onItemClick(int position, DNIItem models);
    }

    public PersonalInfoAdapter(PersonalInfoClickListener listener) {
        this.listener = listener;
    }

    /**
     * Appends rather than replaces, so each call adds a page after the rows already shown, and a
     * null or empty page only updates hasMore. Example: with 10 items, setItems(list of 10, false)
     * gives 20 rows and no footer.
     */
    public void setItems(List<DNIItem> items, boolean hasMore) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
            this.filteredItems.addAll(items);
        }
        this.hasMore = hasMore;
        this.notifyDataSetChanged();
    }

    /**
     * Sets hasMore to true so the footer comes back with the next page; with no items getItemCount
     * still returns 0, so nothing is shown in the meantime.
     */
    public void clear(){
        this.hasMore = true;
        if(items != null) {
            this.items.clear();
        }
        if(filteredItems != null) {
            this.filteredItems.clear();
        }
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1)
            return createItemViewHolder(inflater, parent);
        return createLoadMoreViewHolder(inflater, parent);
    }

    public LoadMoreViewHolder createLoadMoreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View layout = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadMoreViewHolder(layout);
    }

    private PersonalInfoViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(R.layout.cell_personal_info_v2, parent, false);
        return new PersonalInfoViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The footer holder is skipped here, which matters because its position equals
        // filteredItems.size() and is out of range for get.
        if (holder instanceof PersonalInfoViewHolder) {
            PersonalInfoViewHolder itemHolder = (PersonalInfoViewHolder) holder;
            itemHolder.bind(position, filteredItems.get(position));
        }
    }


    @Override
    public int getItemCount() {
        int count = filteredItems == null ? 0 : filteredItems.size();
        // one extra row for the load-more footer
        if (count > 0 && hasMore) count++;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items and hasMore true, getItemCount is 6, so position 5 is type 2, the
        // footer, and positions 0 to 4 are data rows.
        if (hasMore)
            return position == getItemCount() - 1 ? 2 : 1;
        return 1;
    }

    @Override
    public Filter getFilter() {
        // Built only on the first call, and given the adapter's own list objects, so later
        // in-place changes by setItems and clear reach it.
        if (filter == null) {
            filter = new ModelFilter<>();
            filter.setFilteredItems(this.filteredItems);
            filter.setAllItems(this.items);
            filter.setAdapter(this);
        }
        return filter;
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            // The loading icon's drawable must be an AnimationDrawable or the cast throws; the
            // animation starts once, when the footer holder is created.
            ImageView progress = (ImageView) itemView.findViewById(R.id.icon_loading);
            AnimationDrawable animation = (AnimationDrawable) progress.getDrawable();
            animation.start();
        }
    }

    private class PersonalInfoViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView cardImage;
        View lineTop;

        public PersonalInfoViewHolder(View view) {
            super(view);
            lineTop = itemView.findViewById(R.id.viewLineTop);
            nameText = (TextView) itemView.findViewById(com.brirodor.R.id.textName);
            cardImage = (ImageView) itemView.findViewById(R.id.imageCard);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time rather than captured at bind time, so the
                    // item matches the row's current place; NO_POSITION appears while the row is
                    // being removed or laid out again.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onItemClick(getAdapterPosition(), filteredItems == null ? null : filteredItems.get(getAdapterPosition()));
                    }
                }
            });
        }

        public void bind(int position, DNIItem item) {
            // Only the first row shows its top divider, and INVISIBLE keeps the divider's space in
            // the layout. Both branches set the visibility because holders are reused for other
            // positions.
            if(position == 0){
                lineTop.setVisibility(View.VISIBLE);
            }else{
                lineTop.setVisibility(View.INVISIBLE);
            }
            if(item == null) {
                return;
            }
            nameText.setText(item.imagetitle);
            // content is a Base64-encoded image. A null or empty value clears the image.
            if (item.content != null && item.content.length() > 0) {
                loadBase64Image(item.content);
            } else {
                // Cancels any load still running for this reused view before clearing it, so an
                // earlier row's image cannot arrive afterwards.
                Glide.clear(cardImage);
                cardImage.setImageDrawable(null);
            }
        }

        private void loadBase64Image(String image) {
            // Base64.decode throws IllegalArgumentException when the text is not valid Base64; the
            // grey placeholder shows until Glide has decoded the bytes.
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            Glide.with(itemView.getContext())
                    .load(decodedString)
                    .asBitmap()
                    .placeholder(com.brirodor.R.color.gray_02)
                    .into(cardImage);
        }
    }

}
