/*
 * Fills a RecyclerView account screen with three fixed rows followed by one row per service item.
 * Position 0 shows call balance or debt, 1 the data balance, 2 a nested list of data packages, and
 * 3 onward the services. The setters replace the adapter's model fields and call
 * notifyDataSetChanged, and each inner view holder reads those shared fields when it is bound. The
 * prepaid flag, fixed at construction, chooses between the balance views and the debt views. User
 * actions leave through AccountListener, and release() clears the listener, resources and API
 * session, after which clicks do nothing.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.model.ModelCallAccountDetail;
import com.mq.zaldevel.model.ModelCallAccountItemOther;
import com.mq.zaldevel.model.ModelDataAccountDetail;
import com.mq.zaldevel.model.ModelDataVolumeLevel;
import com.mq.zaldevel.model.ModelMainPackage;
import com.mq.zaldevel.model.ModelServiceItem;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Quản lý tài khoản
 */
public class AccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Stays null until setCallAccountDetail is called, and while null bindBalance only makes the
     * layout visible.
     */
    private ModelCallAccountDetail callAccountDetail;
    /**
     * Starts as an empty model, so the package row has an object to read before
     * setDataAccountDetail is called.
     */
    private ModelDataAccountDetail dataAccountDetail = new ModelDataAccountDetail();
    /**
     * Owned by the adapter: setServiceItems copies entries into this list rather than keeping the
     * caller's list.
     */
    private List<ModelServiceItem> serviceItems = new ArrayList<>();
    private AccountListener listener;
    /**
     * True shows main and promotional balances plus the top-up button; false shows the three debt
     * rows instead.
     */
    private boolean prepaid;
    private Resources resources;
    private AccountSession apiService;

    public AccountAdapter(boolean prepaid,
                          AccountListener listener,
                          Resources resources,
                          AccountSession apiService) {
        this.listener = listener;
        this.prepaid = prepaid;
        this.resources = resources;
        this.apiService = apiService;
    }

    /**
     * Every click handler checks listener for null, so clicks after this call are ignored.
     */
    public void release() {
        apiService = null;
        resources = null;
        listener = null;
    }

    /**
     * Each setter swaps in its model and redraws all rows with notifyDataSetChanged.
     */
    public void setCallAccountDetail(ModelCallAccountDetail callAccountDetail) {
        this.callAccountDetail = callAccountDetail;
        notifyDataSetChanged();
    }

    public void setDataAccountDetail(ModelDataAccountDetail dataAccountDetail) {
        this.dataAccountDetail = dataAccountDetail;
        notifyDataSetChanged();
    }

    public void setServiceItems(List<ModelServiceItem> serviceItems) {
        // Clearing first means null or empty input leaves only the three fixed rows; four items
        // give getItemCount 7.
        this.serviceItems.clear();
        if(serviceItems != null && serviceItems.size() > 0) {
            this.serviceItems.addAll(serviceItems);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so only the values 0 to 3 arrive here, each
        // inflating its own layout.
        switch (viewType) {
            case 0: {
                return new CallAccountViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_acc_1, parent, false));
            }
            case 1: {
                return new DataBalanceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_acc_2, parent, false));
            }
            case 2: {
                return new DataPackageViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_acc_3_new, parent, false));
            }
            case 3: {
                return new ServiceViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_acc_4, parent, false));

            }
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on holder class, not position. Service rows get position minus 3, so adapter
        // position 3 binds serviceItems index 0.
        if (holder instanceof CallAccountViewHolder) {
            ((CallAccountViewHolder) holder).bindBalance();
        } else if (holder instanceof DataBalanceViewHolder) {
            ((DataBalanceViewHolder) holder).bindData();
        } else if (holder instanceof DataPackageViewHolder) {
            ((DataPackageViewHolder) holder).setDataPackages(dataAccountDetail.dataPackages);
        } else if (holder instanceof ServiceViewHolder) {
            ((ServiceViewHolder) holder).bindService(position - 3);
        }
    }

    @Override
    public int getItemCount() {
        // Three fixed rows plus one per service item; with no services the count is 3.
        return serviceItems.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 keep their own type and every later position maps to 3, so position
        // 5 gives type 3.
        return position < 3 ? position : 3;
    }

    class CallAccountViewHolder extends RecyclerView.ViewHolder {
        private Button topUpButton;
        private LinearLayout voiceBalanceLayout;
        private TextView mainExpireView;
        private TextView promExpireView;
        private TextView mainAmountView;
        private TextView promAmountView;
        private LinearLayout othersLayout;
        private TableRow basicBalanceRow;
        private TableRow promBalanceRow;
        private TableRow tempChargingRow;
        private TableRow debtRow;
        private TableRow preMonthDebtRow;
        private TextView provisionalDebtView;
        private TextView remainingDebtView;
        private TextView preMonthDebtView;

        public CallAccountViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            basicBalanceRow = itemView.findViewById(R.id.basic_balance);
            promBalanceRow = itemView.findViewById(R.id.prom_balance);
            topUpButton = (Button) itemView.findViewById(R.id.btn_nap_cuoc);
            // The click reads the adapter's listener at click time, so it does nothing once
            // release() has run.
            topUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onTopUpClick();
                    }
                }
            });
            // khởi tạo view
            initBalanceViews();
            initDebtViews();
            // Visibility is decided once, when the holder is created, from prepaid: prepaid shows
            // balance rows and top-up, otherwise only the debt rows show.
            if (prepaid) {
                basicBalanceRow.setVisibility(View.VISIBLE);
                promBalanceRow.setVisibility(View.VISIBLE);
                topUpButton.setVisibility(View.VISIBLE);
                tempChargingRow.setVisibility(View.GONE);
                debtRow.setVisibility(View.GONE);
                preMonthDebtRow.setVisibility(View.GONE);
            } else {
                basicBalanceRow.setVisibility(View.GONE);
                promBalanceRow.setVisibility(View.GONE);
                topUpButton.setVisibility(View.GONE);
                tempChargingRow.setVisibility(View.VISIBLE);
                debtRow.setVisibility(View.VISIBLE);
                preMonthDebtRow.setVisibility(View.VISIBLE);
            }
            voiceBalanceLayout = (LinearLayout) itemView.findViewById(R.id.ll_voice_balance);
        }

        private void initBalanceViews() {
            mainExpireView = (TextView) itemView.findViewById(R.id.tv_han_tk_chinh);
            promExpireView = (TextView) itemView.findViewById(R.id.tv_han_tk_km);
            mainAmountView = (TextView) itemView.findViewById(R.id.tv_so_tien_tk_chinh);
            promAmountView = (TextView) itemView.findViewById(R.id.tv_so_tien_tk_km);
            othersLayout = itemView.findViewById(R.id.layout_others);
        }

        private void initDebtViews() {
            tempChargingRow = (TableRow) itemView.findViewById(R.id.temp_charging);
            debtRow = (TableRow) itemView.findViewById(R.id.debt);
            preMonthDebtRow = (TableRow) itemView.findViewById(R.id.pre_month_debt);
            provisionalDebtView = (TextView) itemView.findViewById(R.id.tv_so_tien_no_cuoc_tam_tinh);
            remainingDebtView = (TextView) itemView.findViewById(R.id.tv_so_tien_no_cuoc_con_lai);
            preMonthDebtView = (TextView) itemView.findViewById(R.id.tv_so_tien_no_cuoc_thang_truoc);
        }

        public void bindBalance() {
            // Without call detail the layout is shown and the method returns before setting any
            // text.
            if (callAccountDetail == null) {
                voiceBalanceLayout.setVisibility(View.VISIBLE);
                return;
            }
            voiceBalanceLayout.setVisibility(View.VISIBLE);
            if (prepaid) {
                // Money amounts fall back to 0 when the account or its money value is null, so
                // formatMoney always gets a number.
                Context context = itemView.getContext();
                // tài khoản chính
                mainAmountView.setText(UiUtils.formatMoney(context, callAccountDetail.mainAcc == null ? 0 :
                        callAccountDetail.mainAcc.money == null ? 0 : callAccountDetail.mainAcc.money.doubleValue()));
                // A missing account, missing date, or a date of 0 or less gives an empty string; a
                // positive date is formatted as dd/MM/yyyy before being put into
                // label_expire_date.
                String date = callAccountDetail.mainAcc == null ? "" :
                        callAccountDetail.mainAcc.expiredDate == null ? "" :
                                callAccountDetail.mainAcc.expiredDate > 0 ?
                                        DateUtils.formatDate(callAccountDetail.mainAcc.expiredDate, "dd/MM/yyyy") : "";
                mainExpireView.setText(context.getString(R.string.label_expire_date, date));
                // tài khoản khuyến mãi
                promAmountView.setText(UiUtils.formatMoney(context, callAccountDetail.promAcc == null ? 0 :
                        callAccountDetail.promAcc.money == null ? 0 : callAccountDetail.promAcc.money.doubleValue()));
                date = callAccountDetail.promAcc == null ? "" :
                        callAccountDetail.promAcc.expiredDate == null ? "" :
                                callAccountDetail.promAcc.expiredDate > 0 ?
                                        DateUtils.formatDate(callAccountDetail.promAcc.expiredDate, "dd/MM/yyyy") : "";
                promExpireView.setText(context.getString(R.string.label_expire_date, date));
                // nút topup
                topUpButton.setVisibility(View.VISIBLE);
                // Cleared before the null check and before adding so that rebinding a recycled
                // holder neither keeps nor duplicates rows.
                othersLayout.removeAllViews();
                // The rows were already cleared above, so a null list leaves the block empty.
                if (callAccountDetail.others == null) return;
                ModelCallAccountItemOther other;
                // Inflates one cell_acc_1_other row per entry and adds it to othersLayout in list
                // order.
                for (int i = 0; i < callAccountDetail.others.size(); i++) {
                    other = callAccountDetail.others.get(i);
                    View view = LayoutInflater.from(itemView.getContext())
                            .inflate(R.layout.cell_acc_1_other, othersLayout, false);
                    TextView txt_name = (TextView) view.findViewById(R.id.txt_name);
                    TextView txt_value = (TextView) view.findViewById(R.id.txt_value);
                    TextView txt_expired = (TextView) view.findViewById(R.id.txt_dt_expired);
                    txt_name.setText(other.name);
                    // Removes every ".00" in the value text, so "5000.00" shows as "5000".
                    txt_value.setText(other.value.replace(".00", ""));
                    txt_expired.setText(DateUtils.formatDate(other.expiredDate, "dd/MM/yyyy"));
                    othersLayout.addView(view);
                }
            } else {
                Context context = itemView.getContext();
                // Postpaid accounts show provisional, remaining and previous-month debt, each 0
                // when its field is null.
                provisionalDebtView.setText(UiUtils.formatMoney(context,
                        callAccountDetail.prePost == null ? 0 : callAccountDetail.prePost.doubleValue()));
                remainingDebtView.setText(UiUtils.formatMoney(context, callAccountDetail.debPost == null ? 0 : callAccountDetail.debPost.doubleValue()));
                preMonthDebtView.setText(UiUtils.formatMoney(context, callAccountDetail.debPreMonthPost == null ? 0 : callAccountDetail.debPreMonthPost.doubleValue()));
            }
        }
    }

    /**
     * Shows the total data volume, formatted as a volume when the text is a whole number and shown
     * as raw text otherwise.
     */
    class DataBalanceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout balanceLayout;
        private TextView expireDateView;
        private TextView volumeView;

        public DataBalanceViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            balanceLayout = itemView.findViewById(R.id.ll_data_balance);
            expireDateView = itemView.findViewById(R.id.tv_han_tk_data_chinh);
            volumeView = itemView.findViewById(R.id.tv_ll_data);
            ImageView icon = itemView.findViewById(R.id.ic_data_balance);
            AppHelper.tintIcon(resources, icon);
        }

        public void bindData() {
            // dataAccountDetail is only null when a setter passed null; the layout is then shown
            // without updating the volume.
            if (dataAccountDetail == null) {
                balanceLayout.setVisibility(View.VISIBLE);
                return;
            }
            balanceLayout.setVisibility(View.VISIBLE);
            String totalVolumeStr = dataAccountDetail.totalVolumeStr;
            // Falls back to totalVolume when totalVolumeStr is missing or is the text null in any
            // letter case.
            if (totalVolumeStr == null
                    || totalVolumeStr.equalsIgnoreCase("null")) totalVolumeStr = dataAccountDetail.totalVolume;
            // After the fallback, both Java null and the exact text "null" become an empty string.
            totalVolumeStr = totalVolumeStr == null ? "" : totalVolumeStr;
            totalVolumeStr = totalVolumeStr.equals("null") ? "" : totalVolumeStr;
            // -1 marks text that is not an int: "2048" parses to 2048 and goes through
            // formatVolume, while "1.5GB" or "" stays as text. A parsed value of -1 is also shown
            // as plain text.
            int value = -1;
            try {
                value = Integer.parseInt(totalVolumeStr);
            } catch (Exception e) {
                // not a number: the text is shown as it is
            }
            totalVolumeStr = value != -1 ? UiUtils.formatVolume(itemView.getContext(), value) : totalVolumeStr;
            volumeView.setText(totalVolumeStr);
        }
    }

    /**
     * One service row; only the first service shows the section header and only the last shows the
     * register-more button.
     */
    class ServiceViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout servicesLayout;
        private TextView serviceNameView;
        private TextView serviceDescView;
        private Button registerButton;
        private View headerView;
        private ImageView serviceIconView;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            initViews();
        }

        private void initViews() {
            servicesLayout = itemView.findViewById(R.id.ll_services);
            serviceNameView = (TextView) itemView.findViewById(R.id.tv_ten_dv);
            serviceDescView = (TextView) itemView.findViewById(R.id.tv_mota_dv);
            headerView = itemView.findViewById(R.id.label_header);
            registerButton = (Button) itemView.findViewById(R.id.btn_dang_ky_them_dv);
            // Hidden until bindService decides whether this row is the last one.
            registerButton.setVisibility(View.GONE);
            registerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRegisterMoreClick();
                    }
                }
            });
            serviceIconView = itemView.findViewById(R.id.ic_service);
            AppHelper.tintIcon(resources, serviceIconView);
        }

        public void bindService(int position) {
            // position is an index into serviceItems, already reduced by 3 in onBindViewHolder.
            final ModelServiceItem item = serviceItems.get(position);
            if (serviceItems.size() == 0) {
                servicesLayout.setVisibility(View.GONE);
            } else {
                servicesLayout.setVisibility(View.VISIBLE);
                // ẩn đăng ký thêm dịch vụ
                registerButton.setVisibility(View.VISIBLE);
                // This overrides the VISIBLE set just above: with 5 services only index 4 shows
                // the button, and the header line below shows only for index 0.
                registerButton.setVisibility(position == serviceItems.size() - 1
                        ? View.VISIBLE : View.GONE);
                // ẩn view header
                headerView.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
                // hiển thị thông tin dịch vụ
                serviceNameView.setText(item.name);
                serviceDescView.setText(item.getShortDes());
                UiUtils.loadImage(itemView.getContext(), serviceIconView, item.iconUrl, R.drawable.ic_service);
                // Listeners are replaced on every bind, so a recycled holder reports the list and
                // the index of its latest item; name and description clicks behave the same.
                serviceDescView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onServiceSelected(serviceItems, position);
                        }
                    }
                });
                serviceNameView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onServiceSelected(serviceItems, position);
                        }
                    }
                });
            }
        }
    }

    /**
     * Hosts a nested vertical list of data packages whose buy and change-package events go to the
     * adapter's listener.
     */
    class DataPackageViewHolder extends RecyclerView.ViewHolder {
        DataPackageAdapter dataPackagesAdapter;
        RecyclerView dataPackagesList;

        TextView headerView;

        public DataPackageViewHolder(View itemView) {
            super(itemView);
            // Builds the inner list and its adapter once per holder; nested scrolling is turned
            // off so the outer list does the scrolling.
            if (dataPackagesList == null) {
                dataPackagesList = itemView.findViewById(R.id.listDataPackages);
                dataPackagesList.setLayoutManager(new LinearLayoutManager(itemView.getContext(),
                        LinearLayoutManager.VERTICAL, false));
                dataPackagesList.setNestedScrollingEnabled(false);
                // Both callbacks check the adapter's listener when they fire, so they stop
                // forwarding after release().
                dataPackagesAdapter = new DataPackageAdapter(new DataPackageAdapter.DataPackageListener() {
                    @Override
                    public void onBuyLevel(ModelDataVolumeLevel level, ModelMainPackage mainPackage) {
                        if(listener != null) {
                            listener.onPackageSelected(level, mainPackage);
                        }
                    }

                    @Override
                    public void onChangePackage() {
                        if(listener != null) {
                            listener.onPackageMoreClick();
                        }
                    }
                });
                // apiService is read when the holder is created, so holders created after
                // release() receive null.
                dataPackagesAdapter.setApiManager(apiService);
                dataPackagesList.setAdapter(dataPackagesAdapter);
            }
            headerView = itemView.findViewById(R.id.headerDataPackages);
        }

        public void setDataPackages(List<ModelMainPackage> dataPackages) {
            // Empty or null input hides the header and empties the inner adapter.
            if (dataPackages == null || dataPackages.isEmpty()) {
                headerView.setVisibility(View.GONE);
                dataPackagesAdapter.setPackages(new ArrayList<>());
            } else {
                headerView.setVisibility(View.VISIBLE);
                // Hands over the model's list object itself rather than a copy.
                dataPackagesAdapter.setPackages(dataPackages);
            }
        }
    }

    /**
     * Callbacks for user actions from every row type; the adapter calls them only while a listener
     * is set.
     */
    public interface AccountListener {
        void onTopUpClick();

        void onPackageSelected(ModelDataVolumeLevel level, ModelMainPackage mainPackage);

        void onServiceSelected(List<ModelServiceItem> services, int position);

        void onRegisterMoreClick();

        void onPackageMoreClick();
    }
}
