/*
 * Adapts a list of scratch card entries for a control with a closed view and a dropdown, showing
 * each card's name in both. The constructor hands the same list to ArrayAdapter and keeps it in
 * cards, so add, addCard, clear, getCount and getItem all work on one list. In the dropdown, the
 * first row's text is hidden and the last row's separator line is hidden.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mq.zaldevel.model.ModelClaimScratch;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class ScratchCardAdapter extends ArrayAdapter
{

    private List<ModelClaimScratch.ModelScratchCard> cards = new ArrayList<>();

    /**
     * Routes ArrayAdapter.add to addCard, so inserts go into cards and null entries are skipped.
     */
    @Override
    public void add(Object object)
    {
        this.addCard((ModelClaimScratch.ModelScratchCard) object);
    }

    public ScratchCardAdapter(@NonNull Context context, List<ModelClaimScratch.ModelScratchCard> cards)
    {
        super(context, 0, cards);
        this.cards = cards;
    }

    /**
     * Ignores null rows; otherwise it appends the row and refreshes the views.
     */
    public void addCard(ModelClaimScratch.ModelScratchCard row)
    {
        if (row != null)
        {
            cards.add(row);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public void clear()
    {
        cards.clear();
        super.clear();
    }

    @Override
    public int getCount()
    {
        // Takes the count from cards, the same list that getItem reads through the superclass.
        return this.cards.size();
    }

    @Override
    public long getItemId(int position)
    {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        final ModelClaimScratch.ModelScratchCard card = (ModelClaimScratch.ModelScratchCard) this.getItem(position);

        // A new view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_eload_card_type, parent, false);

        TextView textView = view.findViewById(R.id.textContent);
        textView.setText(card.name);

        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
        View view;
        final ModelClaimScratch.ModelScratchCard card = (ModelClaimScratch.ModelScratchCard) this.getItem(position);

        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_eload_card_type_dropdown, null);
        TextView textView = view.findViewById(R.id.textContent);
        View viewLine = view.findViewById(R.id.viewLine);
        // Example: with four cards, row 0 has its text hidden, rows 1 and 2 show text and a line,
        // and row 3 shows text without the line.
        if (position == 0)
            textView.setVisibility(View.GONE);
        else
            textView.setVisibility(View.VISIBLE);

        if (position == this.cards.size() - 1)
            viewLine.setVisibility(View.INVISIBLE);
        else
            viewLine.setVisibility(View.VISIBLE);

        textView.setText(card.name);
        return view;
    }
}
