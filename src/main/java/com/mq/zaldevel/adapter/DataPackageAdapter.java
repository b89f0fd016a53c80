/*
 * Renders each main data package as a card with its name, expiry, remaining volume and, when the
 * package offers any, a row of volume levels to buy. setPackages replaces the backing list and
 * redraws. Each view holder remembers the level last picked in its level row and enables its buy
 * button only for a level with non-zero volume. A buy tap checks the balance through the
 * AccountSession given to setApiManager, then asks for confirmation in a MessageDialog; only the
 * confirm button passes the level and the holder's current package to onBuyLevel.
 */
package com.mq.zaldevel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.dialog.MessageDialog;
import com.mq.zaldevel.fragment.buy.BuyDataFragment;
import com.mq.zaldevel.model.ModelDataVolumeLevel;
import com.mq.zaldevel.model.ModelMainPackage;
import com.mq.zaldevel.util.AnalyticsTracker;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.List;

public class DataPackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Callbacks to the hosting screen: onChangePackage for the change button, and onBuyLevel once
     * a purchase has been confirmed in the dialog.
     */
    public interface DataPackageListener {
        void onChangePackage();
        void onBuyLevel(ModelDataVolumeLevel level, ModelMainPackage mmp);
    }

    private List<ModelMainPackage> packages = new ArrayList<>();
    private DataPackageListener listener;

    /**
     * Read only inside the buy click handler and dereferenced there without a null check, so
     * setApiManager must run before any buy tap gets past level selection.
     */
    private AccountSession apiManager;

    public DataPackageAdapter(DataPackageListener listener) {
        this.listener = listener;
    }

    public void setApiManager(AccountSession apiManager) {
        this.apiManager = apiManager;
    }

    /**
     * Copies the given items into the adapter's own list, so later changes to the argument list
     * are not seen. Null or empty input leaves an empty list and still redraws, so old cards
     * disappear.
     */
    public void setPackages(List<ModelMainPackage> packages) {
        this.packages.clear();
        if (packages == null || packages.isEmpty()) {
            notifyDataSetChanged();
            return;
        }

        this.packages.addAll(packages);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DataPackageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_acc_3, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((DataPackageViewHolder) holder).bind(packages.get(position));
    }

    @Override
    public int getItemCount() {
        return packages == null ? 0 : packages.size();
    }

    public class DataPackageViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mainDataLayout;
        private Button changeButton;
        private Button buyMoreButton;
        private TextView expireView;
        private TextView remainingView;
        private TextView nameView;

        private TextView chooseLabel;
        private TextView noDataView;
        private LinearLayout levelLayout;

        /**
         * The level last reported by the level row for this holder. bind does not reset it, so it
         * and the buy button's enabled state stay as they were until a new level is picked.
         */
        private ModelDataVolumeLevel selectedLevel;

        public DataPackageViewHolder(View view) {
            super(view);
            initViews();
        }

        private void initViews() {
            mainDataLayout = itemView.findViewById(R.id.ll_main_data);
            changeButton = itemView.findViewById(R.id.btn_doi_goi);
            changeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onChangePackage();
                    }
                }
            });

            Context context = itemView.getContext();
            buyMoreButton = itemView.findViewById(R.id.btn_mua_them_data);
            // Starts disabled; only the level callback set up in bind enables it, after a level
            // with non-zero volume is picked.
            buyMoreButton.setEnabled(false);
            buyMoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no level picked, or a zero-volume level, a prompt is shown instead of
                    // buying.
                    if (selectedLevel == null
                            || selectedLevel.volume == 0) {
                        UiUtils.showMessage(context, context.getResources().getString(R.string.noti_purchase_select_level));
                    } else {
                        // The balance check applies only when logged in; otherwise the flow goes
                        // straight to confirmation. Example: mainAcc 300 with price 500 shows the
                        // not-enough-money error, notifies the ACTIVITY_HOME observer with the
                        // values 6 and 0, and stops before any dialog.
                        if (apiManager.isLoggedIn()
                                && (apiManager.subAccountInfo.mainAcc < selectedLevel.price)) {
                            UiUtils.showError(context, context.getResources().getString(R.string.noti_purchase_not_enough_money));
                            ObserverManager.notifyOne("ACTIVITY_HOME", new Object[]{6, 0});
                            return;
                        }

                        // The confirmation text wraps the volume and the formatted price in two
                        // string resources, e.g. a 500 level reads "<purchase01> 500MB
                        // <purchase02> <price>?".
                        String message = context.getResources().getString(R.string.dlg_message_purchase01);
                        message += " " + selectedLevel.volume + "MB" + " ";
                        message += context.getResources().getString(R.string.dlg_message_purchase02) + " ";
                        message += UiUtils.formatMoney(context, selectedLevel.price) + "?";

                        // The dialog listener's positive callback is empty; the purchase itself
                        // runs from the positive button's click listener set below.
                        final MessageDialog dialog = new MessageDialog(context);
                        dialog.setListener(new MessageDialog.MessageDialogListener() {
                            @Override
                            public void onNegativeClick(MessageDialog dialog) {
                                super.onNegativeClick(dialog);
                            }

                            @Override
                            public void onCancel(MessageDialog dialog) {
                                super.onCancel(dialog);
                            }

                            @Override
                            public void onPositiveClick(MessageDialog dialog) {
                            }
                        });
                        dialog.setMessage(message)
                                .setPositiveButton(context.getResources().getString(R.string.dlg_sub_airtime_detail_y), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        AnalyticsTracker.trackEventWithValue("Click", "BuyData", "Volume", selectedLevel.volume);

                                        // The position is read at click time because the holder
                                        // may have been rebound or detached while the dialog was
                                        // open. On NO_POSITION the purchase callback is skipped,
                                        // but the dialog is still dismissed.
                                        if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                                            listener.onBuyLevel(selectedLevel, packages.get(getAdapterPosition()));
                                        }

                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .setNegativeButton(context.getResources().getString(R.string.dlg_sub_airtime_detail_n), null)
                                .show();
                    }
                }
            });

            expireView = itemView.findViewById(R.id.tv_han_goi_data);
            remainingView = itemView.findViewById(R.id.tv_ll_goi_data);
            chooseLabel = itemView.findViewById(R.id.label_choose_data_volume);
            nameView = itemView.findViewById(R.id.tv_ten_goi_data);
            noDataView = itemView.findViewById(R.id.tv_noti_no_data_volume_level);
            levelLayout = itemView.findViewById(R.id.layout_data_level);

            ImageView mainDataIcon = itemView.findViewById(R.id.ic_goi_data);
            AppHelper.tintIcon(itemView.getResources(), mainDataIcon);
        }

        public void bind(ModelMainPackage mmp) {
            // Name and code must both be present for the card to show. Otherwise only the main
            // layout is hidden, and the other views keep whatever the previous bind set.
            if ((mmp.name != null && mmp.code != null)) {
                mainDataLayout.setVisibility(View.VISIBLE);
                if (mmp.name != null) {
                    nameView.setText(itemView.getContext().getString(R.string.label_package_name) + mmp.name);
                }

                /// process expire date data ///
                String expireDateRaw = mmp.expiredDateStr;
                // Prefers expiredDateStr and falls back to expiredDate when it is null or the text
                // "null" in any letter case.
                if (expireDateRaw == null
                        || expireDateRaw.equalsIgnoreCase("null")) {
                    expireDateRaw = mmp.expiredDate;
                }

                String expireDate = expireDateRaw == null ? "" : expireDateRaw;
                expireDate = expireDate.equals("null") ? "" : expireDate;

                // A raw value that parses as a positive long is shown as dd/MM/yyyy. A non-numeric
                // value such as "N/A", or a null one, fails the parse and leaves 0, so the raw
                // text is shown as it is.
                long expireDateLong = 0;
                try {
                    expireDateLong = Long.parseLong(expireDateRaw);
                } catch (Exception ex) {

                }

                String expireDateString = expireDateLong > 0 ? DateUtils.formatDate(expireDateLong, "dd/MM/yyyy") : expireDate;
                String expireFormatted = itemView.getContext().getString(R.string.label_expire_date, expireDateString);
                expireView.setText(expireFormatted);

                /// process volume data ///
                String volumeRaw = mmp.volumeStr;
                // Same fallback for volume: volumeStr first, then volume.
                if (volumeRaw == null
                        || volumeRaw.equalsIgnoreCase("null")) {
                    volumeRaw = mmp.volume;
                }

                String volume = volumeRaw == null ? "" : volumeRaw;
                volume = volume.equals("null") ? "" : volume;

                // -1 means "not parsed". For example, "2048" parses and goes through
                // UiUtils.formatVolume, while "2 GB" fails and is shown verbatim. A raw value of
                // exactly "-1" is also shown as text.
                int volInt = -1;
                try {
                    volInt = Integer.parseInt(volumeRaw);
                } catch (Exception ex) {

                }

                String volumeString = volInt != -1 ? UiUtils.formatVolume(itemView.getContext(), volInt) : volume;

                String remainingFormatted = itemView.getContext().getString(R.string.label_remaining, volumeString);
                remainingView.setText(remainingFormatted);

                List<ModelDataVolumeLevel> levels = mmp.pakagesToBuy;
                // With no levels on offer, the level row, buy button and prompt label are hidden
                // and the no-levels message is shown instead.
                if (levels == null
                        || levels.size() == 0) {
                    levelLayout.setVisibility(View.GONE);
                    buyMoreButton.setVisibility(View.GONE);
                    chooseLabel.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);

                } else {
                    levelLayout.setVisibility(View.VISIBLE);
                    buyMoreButton.setVisibility(View.VISIBLE);
                    chooseLabel.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);

                    itemView.requestLayout();
                    itemView.invalidate();

                    // The callback stores each reported level in selectedLevel and enables the buy
                    // button only when that level's volume is non-zero.
                    BuyDataFragment.renderVolumeLevels(itemView.getContext(), levels, levelLayout, new BuyDataFragment.OnLevelSelectedListener() {
                        @Override
                        public void onLevelSelected(ModelDataVolumeLevel level) {
                            selectedLevel = level;

                            if (selectedLevel.volume != 0) {
                                buyMoreButton.setEnabled(true);
                            } else {
                                buyMoreButton.setEnabled(false);
                            }
                        }
                    });
                }
            } else {
                mainDataLayout.setVisibility(View.GONE);
            }
        }
    }
}
