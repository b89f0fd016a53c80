/*
 * Shows notification messages with title, text, time and icon, dimming those already read, with an
 * optional animated load-more row at the end. Items only grow through addItems, which also hides
 * the footer. showLoadMore and hideLoadMore toggle the footer, and clear empties everything.
 * markAsRead updates the model, then rebinds the visible row holding the given id, relying on each
 * holder remembering the id and position it was last bound to. The listener is set through
 * setListener and receives the whole notification object on a tap.
 */
package com.mq.zaldevel.adapter;

import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelNotification;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter to provide binding data about notificate messages
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Package-private and null until setListener is called; taps are ignored while it is null.
     */
    OnNotificationClickListener listener;
    private List<ModelNotification> items = new ArrayList<>();
    private boolean loadingMore = false;

    public void showLoadMore() {
        this.loadingMore = true;
        notifyDataSetChanged();
    }

    public void hideLoadMore() {
        this.loadingMore = false;
        notifyDataSetChanged();
    }

    /**
     * Always hides the footer, even when the page is empty, so the footer reappears only after
     * another showLoadMore.
     */
    public void addItems(List<ModelNotification> items) {
        if (items != null && items.size() > 0) {
            this.items.addAll(items);
        }
        this.loadingMore = false;
        notifyDataSetChanged();
    }

    public void clear() {
        if (items != null) {
            items.clear();
        }
        this.loadingMore = false;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 1) {
            return createNotificationViewHolder(inflater, parent);
        } else {
            return createLoadMoreViewHolder(inflater, parent);
        }
    }

    public LoadMoreViewHolder createLoadMoreViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_loadmore_bottom, parent, false);
        return new LoadMoreViewHolder(view);
    }

    private NotificationViewHolder createNotificationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View view = inflater.inflate(R.layout.cell_notifycation, parent, false);
        return new NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NotificationViewHolder) {
            NotificationViewHolder baseHolder = (NotificationViewHolder) holder;
            baseHolder.bind(items.get(position));
        }
    }

    @Override
    public int getItemCount() {
        if (items == null) {
            return 0;
        }
        int count = items.size();
        // The footer is added even with no items: 0 items with loadingMore give one row, at
        // position 0, of type 2.
        return loadingMore ? count + 1 : count;
    }

    @Override
    public int getItemViewType(int position) {
        if (loadingMore) {
            return position == getItemCount() - 1 ? 2 : 1;
        }
        return 1;
    }

    /**
     * Sets isRead to 1 on every model with the given id, then rebinds the on-screen holder showing
     * it. Does nothing when recyclerView is null.
     */
    public void markAsRead(RecyclerView recyclerView, int notificationId) {
        if (recyclerView == null) {
            return;
        }
        // Any exception is caught and dropped, so model changes made before it stay in place.
        try {
            for (ModelNotification model : items) {
                if (model.notificationId == notificationId) {
                    model.isRead = 1;
                }
            }

            for (int i = 0; i < recyclerView.getChildCount(); i++) {
                View child = recyclerView.getChildAt(i);
                NotificationViewHolder holder = (NotificationViewHolder) recyclerView.getChildViewHolder(child);
                if (holder.notificationId == notificationId) {
                    // The three-argument onBindViewHolder of RecyclerView.Adapter forwards to the
                    // two-argument one, so this rebinds using the position stored at the holder's
                    // last bind.
                    onBindViewHolder(holder, holder.position, null);
                }
                // Runs once per visible child, so RecyclerView is also asked to rebind the whole
                // list.
                notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sets the listener notified when an item is clicked.
     */
    public void setListener(OnNotificationClickListener listener) {
        this.listener = listener;
    }

    /**
     * Callback for clicking on items.
     */
    public interface OnNotificationClickListener {
        void onNotificationClick(ModelNotification noti);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView messageView;
        private TextView timeView;
        private ImageView iconView;

        /**
         * Both start at -1 and are set by bind; markAsRead uses notificationId to find the holder
         * and position to rebind it.
         */
        private int notificationId = -1;
        private int position = -1;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            bindViews();
        }

        private void bindViews() {
            titleView = itemView.findViewById(R.id.tv_name);
            messageView = itemView.findViewById(R.id.tv_des);
            iconView = itemView.findViewById(R.id.img_noti);
            timeView = itemView.findViewById(R.id.tv_recv_time);
        }

        public void bind(final ModelNotification notification) {
            try {
                position = getAdapterPosition();
                notificationId = notification.notificationId;

                titleView.setText(notification.title);
                // Titles are always bold; read state is shown only through the text colours below.
                titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
                // Unread
                if (notification.isRead == 0) {
                    titleView.setTextColor(itemView.getResources().getColor(com.brirodor.R.color.black));
                    messageView.setTextColor(itemView.getResources().getColor(com.brirodor.R.color.black));
                    timeView.setTextColor(itemView.getResources().getColor(com.brirodor.R.color.black));
                } else {
                    titleView.setTextColor(itemView.getResources().getColor(com.brirodor.R.color.black_alpha40));
                    messageView.setTextColor(itemView.getResources().getColor(com.brirodor.R.color.black_alpha40));
                    timeView.setTextColor(itemView.getResources().getColor(com.brirodor.R.color.black_alpha40));
                }
                messageView.setText(notification.message);
                timeView.setText(notification.receivedTime);
                UiUtils.loadImage(itemView.getContext(), iconView, notification.image, R.drawable.ic_goi_data);

            } catch (Exception e) {
                // A failure part way through leaves the row partly filled, but it is still logged
                // and stays clickable.
                Logger.warn("bindData noti exception: " + e.getMessage());
            }

            // Set after the try block, so the row stays clickable even when filling it failed. The
            // listener gets this bind's notification object.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNotificationClick(notification);
                    }
                }
            });
        }
    }

    class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            // The drawable must be an AnimationDrawable, or creating the footer throws.
            ImageView loadingIcon = itemView.findViewById(R.id.icon_loading);
            ((AnimationDrawable) loadingIcon.getDrawable()).start();
        }
    }
}
