/*
 * Lists data packages as cards, each showing a name, an expiry, the remaining volume and a picker
 * of purchasable volume levels drawn by BuyDataFragment.renderVolumeLevels. Picking a level with
 * nonzero volume enables that card's buy button. Pressing it checks the prepaid main balance in
 * the AccountSession, then asks for confirmation in a MessageDialog, and only on confirm passes
 * the level and package to PackageActionListener.onBuyClick. The info icon passes the package at
 * the holder's current position to onInfoClick. setSession must be called before a buy press with
 * a level selected, since the buy handler reads the session without a null check.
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

import androidx.annotation.NonNull;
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

public class PackageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    private List<ModelMainPackage> packages = new ArrayList<>();
    private PackageActionListener listener;
    /**
     * Read only by the buy handler, for the prepaid flag and the main balance.
     */
    private AccountSession session;

    public void setSession(AccountSession session)
    {
        this.session = session;
    }

    public PackageAdapter(PackageActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * Copies the given entries into the adapter's own list and redraws everything; null or empty
     * input empties the list.
     */
    public void setPackages(List<ModelMainPackage> packages)
    {
        this.packages.clear();
        if (packages != null && !packages.isEmpty())
            this.packages.addAll(packages);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new PackageViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_data_package, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because onCreateViewHolder returns a PackageViewHolder for every view
        // type.
        PackageViewHolder packageHolder = (PackageViewHolder) holder;
        packageHolder.bind(packages.get(position));
    }

    @Override
    public int getItemCount()
    {
        return packages == null ? 0 : packages.size();
    }

    public interface PackageActionListener
    {
        void onBuyClick(ModelDataVolumeLevel level, ModelMainPackage mainPackage);

        void onInfoClick(ModelMainPackage packageInfo);
    }

    private class PackageViewHolder extends RecyclerView.ViewHolder
    {
        private LinearLayout packageLayout;
        private ImageView infoButton;
        private Button buyButton;
        private TextView expireDateText, remainingText;
        private TextView chooseVolumeLabel;
        private TextView nameText;
        private LinearLayout levelContainer;
        private TextView noDataText;
        /**
         * Cleared on each bind and set by the level picker callback. Buying is refused while it is
         * null or has zero volume.
         */
        private ModelDataVolumeLevel selectedLevel;

        PackageViewHolder(View v)
        {
            super(v);
            initViews();
        }

        private void initViews()
        {
            packageLayout = (LinearLayout) itemView.findViewById(R.id.ll_main_data);
            infoButton = (ImageView) itemView.findViewById(R.id.btn_info);
            infoButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Looks the package up at click time instead of keeping it from bind, so a
                    // recycled holder reports its current row. Clicks at NO_POSITION are ignored.
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        listener.onInfoClick(packages.get(getAdapterPosition()));
                }
            });

            Context context = itemView.getContext();
            buyButton = (Button) itemView.findViewById(R.id.btn_mua_them_data);
            // Starts disabled, and bind disables it again; only the level callback enables it.
            buyButton.setEnabled(false);
            buyButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // This is a second guard besides the disabled state: a null or zero-volume
                    // level shows a prompt instead of buying.
                    if (selectedLevel == null || selectedLevel.volume == 0)
                    {
                        UiUtils.showMessage(context, context.getResources().getString(R.string.noti_purchase_select_level));
                    } else
                    {
                        /**
                         * Check the main balance before buying
                         */
                        if (session.isPrepaid() && session.subAccountInfo.mainAcc < selectedLevel.price)
                        {
                            // Example: a prepaid main balance of 1000 and a level price of 1500
                            // refuse the purchase, show an error and post {6, 0} through
                            // ObserverManager under the key ACTIVITY_HOME. Accounts that are not
                            // prepaid skip this check.
                            UiUtils.showError(context, context.getResources().getString(R.string.noti_purchase_not_enough_money));
                            ObserverManager.notifyOne("ACTIVITY_HOME", new Object[]{6, 0});
                            return;
                        }
                        // For a 500 MB level the text is purchase01, then ' 500MB ', then
                        // purchase02, then the price formatted by UiUtils.formatMoney, then a
                        // question mark.
                        String message = context.getResources().getString(R.string.dlg_message_purchase01) + " "
                                + selectedLevel.volume + "MB " + context.getResources().getString(R.string.dlg_message_purchase02) + " "
                                + UiUtils.formatMoney(context, (double) selectedLevel.price) + "?";
                        final MessageDialog dialog = new MessageDialog(context);
                        // The listener only forwards dismiss and cancel to the base callbacks and
                        // does nothing on show.
                        dialog.setListener(new MessageDialog.MessageDialogListener()
                        {
                            @Override
                            public void onDismiss(MessageDialog dialog)
                            {
                                super.onDismiss(dialog);
                            }

                            @Override
                            public void onCancel(MessageDialog dialog)
                            {
                                super.onCancel(dialog);
                            }

                            @Override
                            public void onShow(MessageDialog dialog)
                            {

                            }
                        });
                        // Only the positive button acts; the negative button is given a null
                        // handler.
                        dialog.setMessage(message).setPositiveButton(context.getResources().getString(R.string.dlg_sub_airtime_detail_y), new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View v)
                                    {
                                        // If tracking or the callback throws, dismiss is skipped
                                        // and the exception is only printed.
                                        try
                                        {
                                            // selectedLevel and the adapter position are read when
                                            // the user confirms, not when the dialog opened.
                                            AnalyticsTracker.trackEventWithValue("Click", "BuyData", "Volume", selectedLevel.volume);
                                            if (listener != null)
                                                listener.onBuyClick(selectedLevel, packages.get(getAdapterPosition()));
                                            if (dialog != null)
                                                dialog.dismiss();
                                        } catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                        ).setNegativeButton(context.getResources().getString(R.string.dlg_sub_airtime_detail_n), null)// End button Negative
                                .show();
                    }
                }
            });

            expireDateText = (TextView) itemView.findViewById(R.id.txt_package_expire_date);
            remainingText = (TextView) itemView.findViewById(R.id.txt_package_remaining);
            chooseVolumeLabel = (TextView) itemView.findViewById(R.id.label_choose_data_volume);
            nameText = (TextView) itemView.findViewById(R.id.txt_package_name);
            noDataText = (TextView) itemView.findViewById(R.id.tv_noti_no_data_volume_level);
            levelContainer = (LinearLayout) itemView.findViewById(R.id.layout_data_level);
            ImageView imgIcon = (ImageView) itemView.findViewById(R.id.img_icon);
            AppHelper.tintIcon(itemView.getResources(), imgIcon);
        }

        public void bind(ModelMainPackage p)
        {
            // A package without a name or code collapses the card and returns before any other
            // field is touched.
            if (p.name == null || p.code == null)
            {
                packageLayout.setVisibility(View.GONE);
                return;
            }

            packageLayout.setVisibility(View.VISIBLE);
            // Reset because holders are recycled; otherwise a level picked for a previous package
            // would stay selected with buying enabled.
            selectedLevel = null;
            buyButton.setEnabled(false);

            if (p.name != null)
                nameText.setText(itemView.getContext().getString(R.string.label_package_name) + p.name);

            // Prefers expiredDateStr and falls back to expiredDate when it is null or 'null' in
            // any letter case.
            String expireDateStr = p.expiredDateStr;
            if (expireDateStr == null || expireDateStr.equalsIgnoreCase("null"))
                expireDateStr = p.expiredDate;
            String expireDate = expireDateStr;
            if (expireDate == null)
                expireDate = "";
            if (expireDate.equals("null"))
                expireDate = "";
            // The chosen string is also tried as a long. Only a positive result is formatted as
            // dd/MM/yyyy by DateUtils.formatDate; otherwise the raw text is shown, with null or
            // 'null' turned into an empty string.
            long ts = 0;
            try
            {
                ts = Long.parseLong(expireDateStr);
            } catch (Exception e)
            {
            }
            if (ts > 0)
                expireDate = DateUtils.formatDate(ts, "dd/MM/yyyy");

            expireDateText.setText(itemView.getContext().getString(R.string.label_expire_date, expireDate));

            // Uses the same fallback as the expiry: volumeStr first, then volume.
            String remaining = p.volumeStr;
            if (remaining == null || remaining.equalsIgnoreCase("null"))
                remaining = p.volume;
            String remainingOut = remaining;
            if (remainingOut == null)
                remainingOut = "";
            if (remainingOut.equals("null"))
                remainingOut = "";
            // -1 marks a failed parse, so a remaining value of exactly -1 is shown as raw text.
            // Every other integer, including 0, goes through UiUtils.formatVolume.
            int ir = -1;
            try
            {
                ir = Integer.parseInt(remaining);
            } catch (Exception e)
            {

            }
            if (ir != -1)
                remainingOut = UiUtils.formatVolume(itemView.getContext(), ir);

            remainingText.setText(itemView.getContext().getString(R.string.label_remaining, remainingOut));
            List<ModelDataVolumeLevel> pakagesToBuy = p.pakagesToBuy;
            // Without levels, the picker, label and buy button are hidden and the no-data notice
            // is shown. The else branch sets all four back because holders are recycled.
            if (pakagesToBuy == null || pakagesToBuy.size() == 0)
            {
                levelContainer.setVisibility(View.GONE);
                buyButton.setVisibility(View.GONE);
                chooseVolumeLabel.setVisibility(View.GONE);
                noDataText.setVisibility(View.VISIBLE);
            } else
            {
                levelContainer.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
                chooseVolumeLabel.setVisibility(View.VISIBLE);
                noDataText.setVisibility(View.GONE);
                itemView.requestLayout();
                itemView.invalidate();
                // The callback stores the picked level on this holder and enables buying only for
                // nonzero volume, which matches the buy handler's own check.
                BuyDataFragment.renderVolumeLevels(itemView.getContext(), pakagesToBuy, levelContainer, new BuyDataFragment.OnLevelSelectedListener()
                {
                    @Override
                    public void onLevelSelected(ModelDataVolumeLevel level)
                    {
                        selectedLevel = level;
                        if (level.volume != 0)
                            buyButton.setEnabled(true);
                        else
                            buyButton.setEnabled(false);
                    }
                });
            }
        }
    }
}
