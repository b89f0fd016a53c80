/*
 * Base holder for section title rows; subclasses fill the row view from a Section in bind.
 */
package com.mq.zaldevel.base.adapter.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.base.adapter.model.Section;

public abstract class SectionViewHolder extends RecyclerView.ViewHolder {
    public SectionViewHolder(View v) {
        super(v);
    }

    public abstract void bind(Section section);
}
