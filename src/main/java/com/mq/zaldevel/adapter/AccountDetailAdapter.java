/*
 * Shows one scrolling list made of two blocks: account detail rows first, then service rows.
 * Positions below the detail row count map to details, and the rest are offset into services.
 * setDetails flattens each detail group into a synthetic header row followed by that group's
 * values, and setServices replaces the service list; both redraw the whole list. Both holder types
 * read the adapter's shared lists directly. Service clicks reach the ServiceListener with the full
 * service list and a zero-based service index, and clearListener drops the listener so later
 * clicks do nothing.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.model.ModelAccountDetail;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class AccountDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Flattened rows, with each group's header marker row before its values. The size of this list
     * is the boundary between the detail block and the service block.
     */
    private List<ModelAccountDetail.Value> details = new ArrayList<>();
    private List<ModelServiceItem> services = new ArrayList<>();
    /**
     * Null after clearListener, and both click handlers check it before calling.
     */
    private ServiceListener listener;

    public AccountDetailAdapter(ServiceListener listener)
    {
        this.listener = listener;
    }

    public void clearListener()
    {
        listener = null;
    }

    /**
     * Replaces all detail rows. Null or empty input leaves the block empty, so service rows then
     * start at position 0.
     */
    public void setDetails(List<ModelAccountDetail.ModelAccountDetailItem> details)
    {
        this.details.clear();
        if (details != null && !details.isEmpty())
            this.details.addAll(buildRows(details));
        notifyDataSetChanged();
    }

    /**
     * Builds the flat row list. Example: group A with three values and group B with none give five
     * rows: header A, its three values, then header B. A header row is a new Value holding the
     * group title with value and exp set to '#', which AccountItemViewHolder.bind checks for.
     */
    private List<ModelAccountDetail.Value> buildRows(List<ModelAccountDetail.ModelAccountDetailItem> items)
    {
        List<ModelAccountDetail.Value> rows = new ArrayList<>();
        for (ModelAccountDetail.ModelAccountDetailItem item : items)
        {
            ModelAccountDetail.Value title = new ModelAccountDetail.Value();
            title.title = item.title;
            title.value = "#";
            title.exp = "#";
            rows.add(title);
            // A group with a null or empty value list still adds its header row, so no group is
            // dropped.
            if (item.values != null && !item.values.isEmpty())
            {
                for (ModelAccountDetail.Value value : item.values)
                {
                    rows.add(value);
                }
            }
        }
        return rows;
    }

    /**
     * Copies the entries into the adapter's own list, so the caller's later edits to its list are
     * not shown until the next call.
     */
    public void setServices(List<ModelServiceItem> services)
    {
        this.services.clear();
        if (services != null && !services.isEmpty())
            this.services.addAll(services);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        switch (viewType)
        {
            case 1:
                return new AccountItemViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_home_detail_account_item, parent, false));

            case 2:
                return new ServiceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_home_detail_service_item, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The holder type, not the position, picks the branch. Service holders get the position
        // shifted by the detail row count; with five detail rows, position 6 binds service index
        // 1.
        if (holder instanceof AccountItemViewHolder)
            ((AccountItemViewHolder) holder).bind(details.get(position));
        else if (holder instanceof ServiceViewHolder)
            ((ServiceViewHolder) holder).bind(position - details.size());
    }

    @Override
    public int getItemViewType(int position)
    {
        // Example: five detail rows and two services give seven items; positions 0 to 4 are type
        // 1, and 5 and 6 are type 2. These numbers must match the cases in onCreateViewHolder.
        if (position < details.size()) //account detail item
            return 1;

        return 2; //service item
    }

    @Override
    public int getItemCount()
    {
        return details.size() + services.size();
    }

    public interface ServiceListener
    {
        void onServiceClick(List<ModelServiceItem> services, int selectedIndex); //index start from 0

        /**
         * Fired from the register button, which only the last service row shows.
         */
        void onRegisterMoreClick();
    }

    private class AccountItemViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout contentContainer, headerLayout;
        private TextView titleText, expiredText, valueText;
        private TextView headerTitle;

        AccountItemViewHolder(View itemView)
        {
            super(itemView);
            initViews();
        }

        private void initViews()
        {
            headerTitle = (TextView) itemView.findViewById(R.id.textTitleHeader);
            titleText = (TextView) itemView.findViewById(R.id.textTitle);
            expiredText = (TextView) itemView.findViewById(R.id.textExpired);
            valueText = (TextView) itemView.findViewById(R.id.textValue);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.linearContentContainer);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.linearHeader);
        }

        public void bind(ModelAccountDetail.Value value)
        {
            // Any row whose exp and value are both exactly '#' is drawn as a header, including a
            // real value carrying those strings. A null in either field falls to the content
            // branch.
            if (value.exp != null && value.value != null && value.exp.equals("#") && value.value.equals("#"))
            //display header
            {
                headerLayout.setVisibility(View.VISIBLE);
                contentContainer.setVisibility(View.GONE);
                headerTitle.setText(value.title);
            } else
            //display content
            {
                headerLayout.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
                titleText.setText(value.title);

                // Expiry text is hidden when it is null, empty or the literal string 'null'.
                if (value.exp != null && !value.exp.equals("") && !value.exp.equals("null"))
                {
                    expiredText.setVisibility(View.VISIBLE);
                    expiredText.setText(value.exp);
                } else
                    expiredText.setVisibility(View.GONE);

                // A missing, empty or 'null' value is shown as 0 instead of a blank.
                if (value.value != null && !value.value.equals("") && !value.value.equals("null"))
                    valueText.setText(value.value);
                else
                    valueText.setText("0");
            }
        }
    }

    private class ServiceViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout contentContainer, headerLayout;
        ImageView serviceIcon;
        TextView serviceName, serviceDescription, headerTitle;
        Button registerButton;

        ServiceViewHolder(View itemView)
        {
            super(itemView);
            initViews();
        }

        private void initViews()
        {
            headerTitle = (TextView) itemView.findViewById(R.id.textTitleHeader);
            serviceName = (TextView) itemView.findViewById(R.id.textServiceName);
            serviceDescription = (TextView) itemView.findViewById(R.id.textServiceDescription);
            serviceIcon = (ImageView) itemView.findViewById(R.id.imageServiceIcon);
            registerButton = (Button) itemView.findViewById(R.id.buttonRegisterMore);
            registerButton.setText(R.string.label_dk_them);
            contentContainer = (LinearLayout) itemView.findViewById(R.id.linearContentContainer);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.linearHeader);

            contentContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The index passed is relative to the service list. Clicks at NO_POSITION,
                    // such as on a holder being removed, are ignored.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onServiceClick(services, getAdapterPosition() - details.size());
                }
            });
            registerButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (listener != null)
                        listener.onRegisterMoreClick();
                }
            });
            // The icon is tinted once per holder at creation; bind only loads the image for the
            // current service.
            AppHelper.tintIcon(itemView.getResources(), serviceIcon);
        }

        /**
         * Takes an index into services, not an adapter position. Each visibility toggle sets both
         * branches because recycled holders keep the state of their previous row.
         */
        public void bind(int position)
        {
            ModelServiceItem service = services.get(position);

            if (position != 0)
            //only the first service shows the header
            {
                headerLayout.setVisibility(View.GONE);
            } else
                headerLayout.setVisibility(View.VISIBLE);

            // With a single service, index 0 is both first and last, so that row shows the header
            // and the register button.
            if (position == services.size() - 1)
                registerButton.setVisibility(View.VISIBLE);
            else
                registerButton.setVisibility(View.GONE);


            serviceName.setText(service.name);
            serviceDescription.setText(service.getShortDes());
            UiUtils.loadImage(itemView.getContext(), serviceIcon, service.iconUrl, R.drawable.ic_service);
        }
    }
}
