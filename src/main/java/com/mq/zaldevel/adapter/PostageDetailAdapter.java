/*
 * Lists postage detail records under a summary header, with a loading row at the bottom while more
 * data is awaited. Position 0 is always the summary built from the total and count given to the
 * constructor, and positions 1 to n show items[position - 1]. When loading is true and at least
 * one item exists, one more position shows an animated loading cell. addItems, resetItems and
 * setLoading each set loading and redraw the whole list. type, set through setType, decides
 * whether detail rows hide the duration column and whether the amount column shows megabytes
 * instead of money.
 */
package com.mq.zaldevel.adapter;

import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelPostageDetailInfo;
import com.mq.zaldevel.util.AppConstants;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class PostageDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ModelPostageDetailInfo> items;
    private double total;
    private int count;
    private boolean loading = false;
    /**
     * Must be set before rows are created: the DetailViewHolder constructor reads it, so holders
     * built earlier keep their duration visibility.
     */
    private String type;

    public PostageDetailAdapter(double total, int count){
        this.items = new ArrayList<>();
        this.total = total;
        this.count = count;
    }
    /**
     * Appends a page of records; loading decides whether the bottom loading row follows them.
     */
    public void addItems(List<ModelPostageDetailInfo> items, boolean loading){
        if (items != null && items.size() > 0){
            this.items.addAll(items);
        }
        this.loading = loading;
        notifyDataSetChanged();
    }
    /**
     * loading is set, but with no items getItemCount returns 1, so only the summary shows until
     * the first page arrives.
     */
    public void resetItems(){
        loading = true;
        if (items != null)
            this.items.clear();
        notifyDataSetChanged();
    }
    public void setLoading(boolean loading){
        this.loading = loading;
        notifyDataSetChanged();
    }
    public List<ModelPostageDetailInfo> getItems(){
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 1 is the summary, 2 a detail row and 3 the loading row, matching getItemViewType.
        if (viewType == 2){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_tracuoc01_item,parent,false);
            return new DetailViewHolder(v);
        }else if (viewType == 1){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_tracuoc01_header,parent,false);
            return new SummaryViewHolder(v);
        }else if (viewType == 3){
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_loadmore_bottom,parent,false);
            return new LoadingViewHolder(v);
        }else
            return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DetailViewHolder){
            DetailViewHolder vh = (DetailViewHolder) holder;
            // Minus one because the summary takes position 0.
            vh.bind(items.get(position - 1));
        }else if (holder instanceof SummaryViewHolder){
            SummaryViewHolder vh = (SummaryViewHolder) holder;
            vh.bindSummary(total, count);
        }
    }

    @Override
    public int getItemCount() {
        // Example: 4 items with loading give 1 + 4 + 1 = 6 rows; 0 items with loading give 1, the
        // summary alone.
        int initialSize = 1;
        if (items != null && items.size() > 0)
            initialSize += items.size();
        int result = initialSize;
        if (initialSize > 1 && loading)
            result++;
        return result;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position below getItemCount maps to 1, 2 or 3. With loading and 4 items, position
        // 0 is the summary, 1 to 4 are items and 5 is the loading row.
        int result = 5;
        if (loading){
            if (position == 0)
                result = 1; // summary
            else if (position > 0 && position <= items.size())
                result = 2; // item
            else if (position > items.size())
                result = 3; // loading
        }else{
            if (position == 0)
                result = 1; // summary
            else if (position > 0)
                result = 2; // item
        }
        return result;
    }

    private class DetailViewHolder extends RecyclerView.ViewHolder{
        TextView isdnText, amountText;
        TextView timeText, dateText, durationText;

        public DetailViewHolder(View itemView) {
            super(itemView);
            isdnText = (TextView) this.itemView.findViewById(R.id.tv_name);
            amountText = (TextView) this.itemView.findViewById(R.id.tv_amt);
            timeText = (TextView) this.itemView.findViewById(R.id.tv_time);
            dateText = (TextView) this.itemView.findViewById(R.id.tv_date);
            durationText = (TextView) this.itemView.findViewById(R.id.tv_duration);

            // For sms, others and data types the duration column is hidden for every holder of
            // this adapter.
            if (getType() != null && (getType().equalsIgnoreCase(AppConstants.typeSms)
                    || getType().equalsIgnoreCase(AppConstants.typeOthers)
                        || getType().equalsIgnoreCase(AppConstants.typeData))){
                durationText.setVisibility(View.GONE);
            }
        }

        public void bind(ModelPostageDetailInfo detail){
            isdnText.setText(detail.isdn);
            durationText.setText(DateUtils.formatDuration(this.itemView.getContext(), detail.duration));
            amountText.setText(UiUtils.formatMoney(this.itemView.getContext(), detail.value));

            // formatted as "<time> <date>"
            String rawTime = DateUtils.formatDate(detail.start_time, this.itemView.getContext().getString(R.string.date_format_tracuoc_01_cell));
            // Relies on the date_format_tracuoc_01_cell pattern producing a time part and a date
            // part separated by a space; without one, index 1 is missing.
            String timeAfter[] = rawTime.split(" ");
            timeText.setText(timeAfter[0]);
            dateText.setText(timeAfter[1]);

            // For data records, the money set above is replaced by detail.duration followed by "
            // MB"; a duration of 150 shows as "150 MB".
            if (getType() != null && getType().equalsIgnoreCase(AppConstants.typeData)){
                amountText.setText(detail.duration + " MB");
            }
        }
    }

    private class SummaryViewHolder extends RecyclerView.ViewHolder{
        TextView totalAmountText,callCountText;
        TextView callCountLabel,totalAmountLabel;

        public SummaryViewHolder(View itemView) {
            super(itemView);
            totalAmountText = (TextView) this.itemView.findViewById(R.id.value_tong_tien);
            callCountText = (TextView) this.itemView.findViewById(R.id.value_tong_cuoc_goi);
            callCountLabel = (TextView) this.itemView.findViewById(R.id.label_tong_cuoc_goi);
            totalAmountLabel = (TextView) this.itemView.findViewById(R.id.label_tong_tien);

            callCountLabel.setText(R.string.label_tracuoc_tongcuocgoi);
            totalAmountLabel.setText(R.string.label_tracuoc_tongtien);
        }
        /**
         * The values come from the constructor and stay the same for the adapter's lifetime.
         */
        public void bindSummary(double amount, int count){
            callCountText.setText(String.valueOf(count));
            totalAmountText.setText(UiUtils.formatMoney(this.itemView.getContext(), amount));
        }
    }

    class LoadingViewHolder extends RecyclerView.ViewHolder{
        public LoadingViewHolder(View itemView) {
            super(itemView);
            ImageView img = (ImageView) itemView.findViewById(R.id.icon_loading);
            // The icon_loading image's drawable must be an AnimationDrawable. It starts when the
            // holder is created, so a reused loading row keeps animating.
            AnimationDrawable anim = (AnimationDrawable) img.getDrawable();
            anim.start();
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
