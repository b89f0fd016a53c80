/*
 * Lays out one service's detail screen as a list. It starts with a header holding the name, link
 * and icon. Then come either one row per sub-package and the HTML description, or the description
 * and a single subscribe or unsubscribe row. getItemCount and getItemViewType pick the layout from
 * whether detail.packages has entries, onCreateViewHolder builds the matching holder, and
 * onBindViewHolder calls that holder's own bind through the shared base class. Buttons report to
 * the listener with a Register or UnRegister action and the code, name and price of either the
 * tapped package or the whole service. With no detail set, the list is empty.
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

import com.zaldevel.fragment.ServicesFragment;
import com.zaldevel.fragment.ServicesFragment.ServiceTab;
import com.mq.zaldevel.model.ModelServiceDetail;
import com.mq.zaldevel.model.ModelServiceDetailSubPackage;
import com.mq.zaldevel.util.Enums;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class ServiceDetailAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ModelServiceDetail detail;
    private ServiceActionListener listener;
    /**
     * The default tab is Recommend, which makes the action row offer subscribing.
     */
    private ServicesFragment.ServiceTab tab = ServiceTab.Recommend;

    public interface ServiceActionListener {
        public abstract void onAction(View view, ModelServiceDetailSubPackage detailSubPackage, Enums.RegisterAction action, String code, String name, String price);
    }

    public ServiceDetailAdapter2(ServiceActionListener listener) {
        this.listener = listener;
    }

    public void setDetail(ModelServiceDetail detail) {
        this.detail = detail;
        this.notifyDataSetChanged();
    }

    /**
     * Returns the adapter for chaining and does not redraw, so the new tab only affects rows bound
     * afterwards; setting it before setDetail makes the first layout use it.
     */
    public ServiceDetailAdapter2 setTab(ServiceTab tab) {
        this.tab = tab;
        return this;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Types: 1 is the header, 2 a package, 3 the description and 4 the action row, matching
        // getItemViewType.
        switch (viewType) {
            case 1:
                return new HeaderViewHolder(inflater.inflate(R.layout.cell_services_03_01, parent, false));
            case 2:
                return new PackageViewHolder(inflater.inflate(R.layout.cell_services_02, parent, false));
            case 3:
                return new DescriptionViewHolder(inflater.inflate(R.layout.cell_services_03_03, parent, false));
            case 4:
                return new ActionViewHolder(inflater.inflate(R.layout.cell_services_03_04, parent, false));
        }
        return null;
    }

    /**
     * Every holder built in onCreateViewHolder extends ServiceDetailViewHolder, so the cast holds
     * and each subclass's bind fills its own row.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((ServiceDetailViewHolder) holder).bind(position);
    }

    @Override
    public int getItemCount() {
        if (detail == null)
            return 0;

        // header + packages + description, or header + description + action
        if (hasPackages()) {
            // Example: 3 packages give 5 rows, with the header at 0, the packages at 1 to 3 and
            // the description at 4.
            return detail.packages.size() + 2;
        }
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Package rows sit between the header and the last row, so a row's package index is its
        // position minus 1.
        if (hasPackages()) {
            if (position == 0)
                return 1;
            if (position == getItemCount() - 1)
                return 3;
            return 2;
        } else {
            switch (position) {
                case 0:
                    return 1;
                case 1:
                    return 3;
                // Position 2, the only other row without packages, is the action row.
                default:
                    return 4;
            }
        }
    }

    private boolean hasPackages() {
        // Both a null and an empty package list give the layout without packages.
        return (detail != null && detail.packages != null && detail.packages.size() > 0);
    }

    class ServiceDetailViewHolder extends RecyclerView.ViewHolder {

        public ServiceDetailViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Does nothing by itself; each row type overrides it.
         */
        public void bind(int position) {

        }
    }

    class HeaderViewHolder extends ServiceDetailViewHolder {
        ImageView iconImage;
        TextView nameText, linkText;

        public HeaderViewHolder(View view) {
            super(view);
            iconImage = (ImageView) view.findViewById(com.brirodor.R.id.image);
            nameText = (TextView) view.findViewById(R.id.txt_name);
            linkText = (TextView) view.findViewById(R.id.website);
        }

        @Override
        public void bind(int position) {
            nameText.setText(detail.name);
            linkText.setText(detail.webLink);
            UiUtils.loadImage(itemView.getContext(), iconImage, detail.imgDesUrl, R.drawable.place_hole_image);
        }
    }

    class PackageViewHolder extends ServiceDetailViewHolder {
        TextView titleText, contentText;
        Button subscribeButton;
        ImageView iconImage;

        public PackageViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.txt_title);
            contentText = (TextView) view.findViewById(R.id.txt_content);
            subscribeButton = (Button) view.findViewById(R.id.btn_subscribe);
            iconImage = (ImageView) view.findViewById(R.id.img_icon);

            subscribeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int adapterPosition = getAdapterPosition();
                    // NO_POSITION means the row is leaving the list, so the tap is dropped.
                    if (adapterPosition == RecyclerView.NO_POSITION)
                        return;
                    // Position 1 maps to package 0 because the header takes position 0. A
                    // registered package asks to unregister and an unregistered one asks to
                    // register.
                    ModelServiceDetailSubPackage detailSubPackage = detail.packages.get(adapterPosition - 1);
                    listener.onAction(view, detailSubPackage,
                            detailSubPackage.regisState ? Enums.RegisterAction.UnRegister : Enums.RegisterAction.Register,
                            detailSubPackage.code, detailSubPackage.name, detailSubPackage.price);
                }
            });
        }

        @Override
        public void bind(int position) {
            ModelServiceDetailSubPackage detailSubPackage = detail.packages.get(position - 1);
            titleText.setText(detailSubPackage.name);
            contentText.setText(detailSubPackage.shortDes);
            subscribeButton.setText(detailSubPackage.regisState ? R.string.label_services03_btn_unsubscribe : R.string.label_services03_btn_subscribe);
            // state 2: a request for this package is being processed
            if (detailSubPackage.state == 2) {
                subscribeButton.setText(R.string.label_services03_btn_processing);
                // Disabled so no second request can be sent for this package while it is
                // processing.
                subscribeButton.setEnabled(false);
            } else {
                subscribeButton.setEnabled(true);
                subscribeButton.setText(detailSubPackage.regisState ? R.string.label_services03_btn_unsubscribe : R.string.label_services03_btn_subscribe);
            }

            // isRegisterAble 0 always hides the button. 1 also hides it for packages already
            // registered, and 2 also hides it for packages not registered. Any other nonzero value
            // shows the button in both cases. The second check runs after the first and can
            // override it. A missing isRegisterAble counts as 0.
            int registerAble = detail.isRegisterAble != null ? detail.isRegisterAble : 0;
            if (registerAble != 0) {
                subscribeButton.setVisibility(View.VISIBLE);
            } else {
                subscribeButton.setVisibility(View.GONE);
            }
            // Example: a registered package with isRegisterAble 1 is first made visible above and
            // then hidden here; the same package with isRegisterAble 3 stays visible.
            if (detailSubPackage.regisState && registerAble == 1) {
                subscribeButton.setVisibility(View.GONE);
            } else if (!detailSubPackage.regisState && registerAble == 2) {
                subscribeButton.setVisibility(View.GONE);
            }
            UiUtils.loadImage(itemView.getContext(), iconImage, detailSubPackage.iconUrl, R.drawable.ic_goi_data);
        }
    }

    class DescriptionViewHolder extends ServiceDetailViewHolder {
        private boolean expanded = false;
        private WebView webView;

        public DescriptionViewHolder(View view) {
            super(view);
            webView = (WebView) view.findViewById(R.id.txt_description);
            // WebView settings are applied once per holder rather than on every bind.
            UiUtils.setupWebView(webView);
        }

        @Override
        public void bind(int position) {
            // With no detail or no full description, the WebView is left as it was.
            if (ServiceDetailAdapter2.this.detail == null || ServiceDetailAdapter2.this.detail.fullDes == null) {
                return;
            }
            UiUtils.loadHtml(detail.fullDes, webView);
        }
    }

    class ActionViewHolder extends ServiceDetailViewHolder {
        private TextView statusText;
        private Button actionButton;

        public ActionViewHolder(View view) {
            super(view);
            statusText = (TextView) view.findViewById(R.id.txt_status);
            actionButton = (Button) view.findViewById(R.id.btn_submit);
        }

        @Override
        public void bind(int position) {
            // On the Subscribed tab the status text is shown and the button offers unsubscribing;
            // on every other tab the status is hidden and the button offers subscribing.
            if (tab == ServiceTab.Subscribed) {
                statusText.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.label_services03_btn_unsubscribe);
            } else {
                statusText.setVisibility(View.GONE);
                actionButton.setText(R.string.label_services03_btn_subscribe);
            }
            // state 2: a request for this service is being processed
            if (detail.state == 2) {
                actionButton.setText(R.string.label_services03_btn_processing);
                actionButton.setEnabled(false);
            } else {
                actionButton.setEnabled(true);
                if (tab == ServiceTab.Subscribed) {
                    actionButton.setText(R.string.label_services03_btn_unsubscribe);
                } else {
                    actionButton.setText(R.string.label_services03_btn_subscribe);
                }
            }

            // Set again on every bind. Tab and detail are read when the button is tapped, so the
            // action follows their values at that moment. No package is passed because the action
            // covers the whole service.
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onAction(view, null, tab == ServiceTab.Subscribed ?
                            Enums.RegisterAction.UnRegister : Enums.RegisterAction.Register, detail.code, detail.name, detail.price);
                }
            });
        }
    }
}
