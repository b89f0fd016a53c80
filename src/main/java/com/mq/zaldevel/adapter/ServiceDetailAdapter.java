/*
 * Shows the detail of one service as a list. When the service has sub-packages, the rows are a
 * header, one row per package and a description last. Without sub-packages, the rows are a header,
 * a description and a single action row for the whole service. Each holder extends
 * DetailBaseHolder and reads the shared detail field in bind(position). Subscribe and unsubscribe
 * taps are passed to PackageActionListener along with the chosen RegisterAction and the code, name
 * and price to act on.
 */
package com.mq.zaldevel.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zaldevel.fragment.BuyPacksFragment;
import com.mq.zaldevel.model.ModelServiceDetail;
import com.mq.zaldevel.model.ModelServiceDetailSubPackage;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class ServiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ModelServiceDetail detail;
    /**
     * Only the action row reads this, and it is read at bind and click time. setDisplayMode does
     * not notify, so a change shows after the next setDetail or refresh.
     */
    private BuyPacksFragment.ServiceTab displayMode = BuyPacksFragment.ServiceTab.Recommend; // display detail based on option: Recommend / Subscribed
    private PackageActionListener listener;

    public ServiceDetailAdapter(PackageActionListener listener) {
        this.listener = listener;
    }

    public  void setDetail(ModelServiceDetail detail) {
        this.detail = detail;
        // Replacing detail rebuilds every row, because the row count and the types both depend on
        // whether it has packages.
        notifyDataSetChanged();
    }

    public ServiceDetailAdapter setDisplayMode(BuyPacksFragment.ServiceTab displayMode) {
        this.displayMode = displayMode;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType){
            case 1:
                return new DetailHeaderHolder(inflater.inflate(R.layout.cell_services_03_01, parent, false));
            case 2:
                return new PackageHolder(inflater.inflate(R.layout.cell_services_02, parent, false));
            case 3:
                return new DescriptionHolder(inflater.inflate(R.layout.cell_services_03_03, parent, false));
            case 4:
                return new PackageActionHolder(inflater.inflate(R.layout.cell_services_03_04, parent, false));
            default: {
                return null;
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int posititon) {
        ((DetailBaseHolder)holder).bind(posititon);
    }

    @Override
    public int getItemCount() {
        if(detail == null)
            return 0;

        if(hasPackages()){
            // Adds the header and the description. Example: 3 packages give 5 rows, with the
            // header at 0, packages at 1 to 3 and the description at 4. Package i therefore sits
            // at position i + 1.
            return detail.packages.size() + 2;
        } else {
            return 3; // 1 header + 1 description + 1 package actions
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The type numbers match the cases in onCreateViewHolder. Type 4, the action row, only
        // appears when there are no packages.
        if(hasPackages()) {
            if (position == 0) {
                return 1; // header
            } else if (position == getItemCount() - 1) {
                return 3; // description
            } else {
                return 2; // packages
            }
        } else {
            switch (position) {
                case 0:return 1; // header
                case 1: return 3; // description
                default: return 4; // package actions
            }
        }
    }

    private boolean hasPackages(){
        return detail != null && detail.packages != null && detail.packages.size() > 0;
    }

    class DetailBaseHolder extends RecyclerView.ViewHolder {
        public DetailBaseHolder(View itemView) {
            super(itemView);
        }

        /**
         * Empty by default; each row type overrides it.
         */
        public void bind(int position){

        };
    }

    class DetailHeaderHolder extends DetailBaseHolder{
        ImageView imageView;
        TextView nameView, websiteView;

        public DetailHeaderHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(com.brirodor.R.id.image);
            nameView = itemView.findViewById(R.id.txt_name);
            websiteView = itemView.findViewById(R.id.website);
        }

        @Override
        public void bind(int position) {
            nameView.setText(detail.name);
            websiteView.setText(detail.webLink);
            UiUtils.loadImage(itemView.getContext(), imageView, detail.imgDesUrl, R.drawable.place_hole_image);
        }

    }

    class PackageHolder extends DetailBaseHolder{
        TextView titleView, contentView;
        Button subscribeButton;
        ImageView iconView;

        public PackageHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            contentView = itemView.findViewById(R.id.txt_content);
            subscribeButton = itemView.findViewById(R.id.btn_subscribe);
            iconView = itemView.findViewById(R.id.img_icon);

            // subscribe handling
            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int adapterPosition = getAdapterPosition();
                    if (adapterPosition == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // Position 0 is the header, so one is subtracted to reach the package index.
                    ModelServiceDetailSubPackage subpackage = detail.packages.get(adapterPosition-1);
                    listener.onPackageAction(v,
                            subpackage,
                            subpackage.regisState ? Enums.RegisterAction.UnRegister : Enums.RegisterAction.Register,
                            subpackage.code,
                            subpackage.name,
                            subpackage.price);
                }
            });
        }

        @Override
        public void bind(int position) {
            ModelServiceDetailSubPackage subpackage = detail.packages.get(position - 1);
            titleView.setText(subpackage.name);
            contentView.setText(subpackage.shortDes);
            // set action button text
            subscribeButton.setText(subpackage.regisState ? R.string.label_services03_btn_unsubscribe :R.string.label_services03_btn_subscribe);
            // State 2 disables the button and shows the processing label. Any other state enables
            // it with the subscribe or unsubscribe label.
            if(subpackage.state == 2){//chanel is processing
                subscribeButton.setText(R.string.label_services03_btn_processing);
                subscribeButton.setEnabled(false);
            } else {
                subscribeButton.setEnabled(true);
                subscribeButton.setText(subpackage.regisState ? R.string.label_services03_btn_unsubscribe :R.string.label_services03_btn_subscribe);
            }
            //isRegisterAble 0: none, 1: only Regis, 2: only UnRegis (missing: 0)
            int registerAble = detail.isRegisterAble != null ? detail.isRegisterAble : 0;
            if (registerAble != 0) {
                subscribeButton.setVisibility(View.VISIBLE);
            }else {
                subscribeButton.setVisibility(View.GONE);
            }

            if (subpackage.regisState && registerAble == 1){
                subscribeButton.setVisibility(View.GONE);

            } else if (!subpackage.regisState && registerAble == 2){
                subscribeButton.setVisibility(View.GONE);
            }
            // setup logo ui for the goi data
            UiUtils.loadImage(itemView.getContext(), iconView, subpackage.iconUrl, R.drawable.ic_goi_data);
        }
    }

    class DescriptionHolder extends DetailBaseHolder{
        private WebView webView;
        boolean loaded = false;

        public DescriptionHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.txt_description);
            UiUtils.setupWebView(webView);
        }

        @Override
        public void bind(int position) {
            // When fullDes is null, the WebView is left as it was.
            if(detail != null && detail.fullDes != null){
                UiUtils.loadHtml(detail.fullDes, webView);
            }
        }
    }

    class PackageActionHolder extends DetailBaseHolder{
        private TextView statusView;
        private Button actionButton;

        public PackageActionHolder(View itemView) {
            super(itemView);
            statusView = itemView.findViewById(R.id.txt_status);
            actionButton = itemView.findViewById(R.id.btn_submit);
        }

        @Override
        public void bind(int position) {
            // setup ui based on displayMode
            if(displayMode == BuyPacksFragment.ServiceTab.Subscribed){
                statusView.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.label_services03_btn_unsubscribe);
            } else {
                statusView.setVisibility(View.GONE);
                actionButton.setText(R.string.label_services03_btn_subscribe);
            }

            if(detail.state == 2){//chanel is processing
                actionButton.setText(R.string.label_services03_btn_processing);
                actionButton.setEnabled(false);
            } else {
                actionButton.setEnabled(true);
                actionButton.setText(displayMode == BuyPacksFragment.ServiceTab.Subscribed ? R.string.label_services03_btn_unsubscribe : R.string.label_services03_btn_subscribe);
            }

            // The listener is attached again on every bind. It passes a null sub-package because
            // the action applies to the whole service, using the service's own code, name and
            // price.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPackageAction(v,
                            null,
                            displayMode == BuyPacksFragment.ServiceTab.Subscribed ? Enums.RegisterAction.UnRegister : Enums.RegisterAction.Register,
                            detail.code,
                            detail.name,
                            detail.price);
                }
            });
        }
    }

    /**
     * subPackage is null when the action comes from the single action row rather than a package
     * row.
     */
    public interface PackageActionListener{
        void onPackageAction(View view, ModelServiceDetailSubPackage subPackage, Enums.RegisterAction action, String code, String name, String price);
    }
}
