/*
 * Base holder for item rows; subclasses fill the row view from an Item in bind.
 */
package com.mq.zaldevel.base.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.base.adapter.model.Item;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {
    public ItemViewHolder(View v) { super(v); }

    public abstract void bind(Item item);
}
