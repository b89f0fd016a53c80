/*
 * Shows a list of document items for editing, each with a title and an image that comes either
 * from a newly picked Uri or from stored Base64 content. setItems keeps the caller's list itself
 * as both the full list and the shown list. updateContent writes new content into one item and
 * redraws every row. Rows whose recordstatus is 0 or 2 show an arrow, and only those rows pass
 * taps to the listener. A spinning load-more footer is added after the items while hasMore is
 * true, and getFilter hands the current lists to a lazily built filter.
 */
package com.mq.zaldevel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;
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

public class PersonalInfoEditAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    private PersonalInfoEditClickListener listener;
    private ModelFilter<DNIItem> filter;

    private List<DNIItem> items = new ArrayList<>();
    private List<DNIItem> filteredItems = new ArrayList<>();
    private boolean hasMore = false;

    public interface PersonalInfoEditClickListener {
        public abstract void onItemClick(int position, DNIItem models);
    }

    public PersonalInfoEditAdapter(PersonalInfoEditClickListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces both references with the given list, so items and filteredItems become the same
     * object and an edit through either shows in both; a null or empty list keeps the old data.
     */
    public void setItems(List<DNIItem> items, boolean hasMore) {
        if (items != null && items.size() > 0) {
            this.items = items;
            this.filteredItems = items;
        }
        this.hasMore = hasMore;
        this.notifyDataSetChanged();
    }

    /**
     * Positions at or past the end are ignored. The new content is written into the item object
     * itself, so items sees it too while both fields refer to the same list.
     */
    public void updateContent(int position, Uri uri, String content) {
        if(filteredItems.size() <= position) {
            return;
        }
        filteredItems.get(position).content = content;
        this.notifyDataSetChanged();
    }

    /**
     * Empties the list objects in place; after setItems they are the caller's list, so that list
     * is emptied as well.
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

    private PersonalInfoEditViewHolder createItemViewHolder(LayoutInflater inflater, ViewGroup parent) {
        final View layout = inflater.inflate(R.layout.cell_personal_info_edit_v2, parent, false);
        return new PersonalInfoEditViewHolder(layout);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PersonalInfoEditViewHolder) {
            PersonalInfoEditViewHolder itemHolder = (PersonalInfoEditViewHolder) holder;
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
        // Example: with 3 items and hasMore true, the count is 4, so position 3 is the footer.
        if (hasMore)
            return position == getItemCount() - 1 ? 2 : 1;
        return 1;
    }

    @Override
    public Filter getFilter() {
        // Created once, and given whichever list objects the fields hold at that moment.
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
            ImageView progress = (ImageView) itemView.findViewById(R.id.icon_loading);
            AnimationDrawable animation = (AnimationDrawable) progress.getDrawable();
            animation.start();
        }
    }

    private class PersonalInfoEditViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        ImageView cardImage;
        View lineTop;
        View arrowImage;

        public PersonalInfoEditViewHolder(View view) {
            super(view);
            lineTop = itemView.findViewById(R.id.viewLineTop);
            nameText = (TextView) itemView.findViewById(com.brirodor.R.id.textName);
            cardImage = (ImageView) itemView.findViewById(R.id.imageCard);
            arrowImage = (View) itemView.findViewById(R.id.imageArrow);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // only editable rows (arrow shown) react to clicks
                    if(arrowImage.getVisibility() != View.VISIBLE) {
                        return;
                    }
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Returns null to the listener instead of reading past the end when the
                        // position is not inside filteredItems.
                        listener.onItemClick(getAdapterPosition(), filteredItems == null || filteredItems.size() <= getAdapterPosition() ? null : filteredItems.get(getAdapterPosition()));
                    }
                }
            });
        }

        public void bind(int position, DNIItem item) {
            try{
                // Wrapped in try because item or its imageUpdateUri can be null here, which would
                // throw before the null check below.
                Log.e("TEST_UPDATE", position + " " + item.imageUpdateUri.getPath());
            }catch (Exception ignored){
            }
            if(position == 0){
                lineTop.setVisibility(View.VISIBLE);
            }else{
                lineTop.setVisibility(View.INVISIBLE);
            }
            if(item == null)
                return;

            // recordstatus 0 or 2 marks an editable row, so the arrow is shown and the click
            // handler acts on it. Any other status hides the arrow but keeps its space.
            if(item.recordstatus == 0 || item.recordstatus == 2) {
                arrowImage.setVisibility(View.VISIBLE);
            }else{
                arrowImage.setVisibility(View.INVISIBLE);
            }
            nameText.setText(item.imagetitle);

            // A picked Uri wins over stored content. With imageUpdateUri null, non-empty content
            // is decoded and null or empty content clears the view. With imageUpdateUri set, the
            // block below loads the Uri whatever content holds.
            if (item.imageUpdateUri == null && item.content != null && item.content.length() > 0) {
                loadBase64Image(item.content);
            } else if (item.imageUpdateUri == null) {
                Glide.clear(cardImage);
                cardImage.setImageDrawable(null);
            }

            if (item.imageUpdateUri != null) {
                // skipMemoryCache makes Glide decode the Uri again instead of reusing a bitmap
                // cached in memory for it, so a new picture saved at the same Uri is shown.
                Glide.with(itemView.getContext())
                        .load(item.imageUpdateUri)
                        .skipMemoryCache(true)
                        .fitCenter()
                        .into(cardImage);
            }
        }

        private void loadBase64Image(String image) {
            // Invalid Base64 makes decode throw IllegalArgumentException; the decoded bytes are
            // loaded as a bitmap without using the memory cache.
            byte[] decodedString = Base64.decode(image, Base64.DEFAULT);
            Glide.with(itemView.getContext())
                    .load(decodedString)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .into(cardImage);
        }
    }

}
