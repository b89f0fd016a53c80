/*
 * Shows a growing list of ticket strings, one animated cell for each ticket. addTickets appends a
 * batch and reports only the new range, and there is no footer or second view type. Each cell's
 * animation starts when its holder is created, and bind only sets the ticket text.
 */
package com.mq.zaldevel.game.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Starts empty and only ever grows, because this class never removes tickets.
     */
    private List<String> tickets = new ArrayList<>();

    /**
     * A null or empty list adds nothing and falls back to a full refresh. With 3 old and 2 new
     * tickets, notifyItemRangeInserted(3, 2) is called.
     */
    public void addTickets(List<String> tickets) {
        // Taken before the append, so it marks the first inserted position.
        int oldSize = this.tickets.size();
        if (null != tickets && tickets.size() > 0){
            this.tickets.addAll(tickets);
        }
        if (oldSize != this.tickets.size()){
            notifyItemRangeInserted(oldSize, this.tickets.size() - oldSize);
        }
        else notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // There is only one view type, so viewType is ignored.
        return createTicketViewHolder(inflater, parent);
    }

    private TicketViewHolder createTicketViewHolder(LayoutInflater inflater, ViewGroup parent){
        View cell = inflater.inflate(R.layout.cell_game_ticket, parent, false);
        return new TicketViewHolder(cell);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With a single holder type, this check always passes for holders created here.
        if (holder instanceof TicketViewHolder){
            ((TicketViewHolder)holder).bind(tickets.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (tickets == null) return 0;
        else return tickets.size();
    }

    private class TicketViewHolder extends RecyclerView.ViewHolder{
        TextView ticketView = itemView.findViewById(R.id.txt_ticket);

        public TicketViewHolder(@NonNull View itemView) {
            super(itemView);

            // Started in the constructor, so the animation plays when a holder is first created
            // and not on later rebinds.
            Animation pulseAnimation = AnimationUtils.loadAnimation(this.itemView.getContext(), R.anim.zoom_nhe);

            // Start animating the cell
            this.itemView.startAnimation(pulseAnimation);
        }

        public void bind(String item){
            try {
                // Shows the ticket string as it is, with no formatting.
                ticketView.setText(item);
            }catch (Exception ex){}
        }
    }
}
