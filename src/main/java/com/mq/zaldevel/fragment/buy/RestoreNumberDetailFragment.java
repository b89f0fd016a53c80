/*
 * Shows the cost breakdown for restoring a number and then either confirms payment or sends the
 * user to top up. The amounts are read back as integers from text preset in the layout and
 * reformatted as money. The total deal is then compared with the balance from getBalance to set
 * canPay. onClick uses canPay to choose between a confirmation dialog, whose OK button shows a
 * success flash, and opening CardTopUpFragment.
 */
package com.mq.zaldevel.fragment.buy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.dialog.FlashDialog;
import com.mq.zaldevel.dialog.RestoreNumberDialog;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

public class RestoreNumberDetailFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvCurrentNumber, tvRestoredNumber, tvTotalDeal
            , tvServiceFee, tvNumPrice, tvBalance, tvNeedMore;
    private Button btnClose, btnRecharge;
    private RelativeLayout rlTkg, rlConThieu;
    private int balance = 0;
    /**
     * Decided once in initViews; true only when the balance covers the total deal.
     */
    private boolean canPay = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Unlike BuyNumberFragment and LockIsdnFragment, the view is inflated fresh on each call,
        // so initViews re-reads the layout's default amounts every time.
        rootView = inflater.inflate(R.layout.frgmt_khoi_phuc_so_detail, container, false);
        // The balance must be read before initViews, which compares it with the total deal.
        balance = getBalance();
        this.initViews();
        initHeader(rootView);
        return rootView;
    }

    private void initViews() {
        tvCurrentNumber = (TextView) rootView.findViewById(R.id.tv_current_number);
        tvRestoredNumber = (TextView) rootView.findViewById(R.id.tv_restored_number);
        tvTotalDeal = (TextView) rootView.findViewById(R.id.tv_total_deal);
        // The amount is parsed before its text is replaced by the formatted value, because the
        // comparison below needs the raw number; text that is not a plain integer throws
        // NumberFormatException here and in the parses below.
        int totalDeal = Integer.valueOf(tvTotalDeal.getText().toString());
        tvTotalDeal.setText(UiUtils.formatMoney(getActivity(), Integer.parseInt(tvTotalDeal.getText().toString())));

        tvServiceFee = (TextView) rootView.findViewById(R.id.tv_service_fee);
        tvServiceFee.setText(UiUtils.formatMoney(getActivity(), Integer.parseInt(tvServiceFee.getText().toString())));

        tvNumPrice = (TextView) rootView.findViewById(R.id.tv_num_price);
        tvNumPrice.setText(UiUtils.formatMoney(getActivity(), Integer.parseInt(tvNumPrice.getText().toString())));

        tvBalance = (TextView) rootView.findViewById(R.id.tv_balance);
        tvBalance.setText(UiUtils.formatMoney(getActivity(), balance));

        tvNeedMore = (TextView) rootView.findViewById(R.id.tv_need_more);
        rlTkg = (RelativeLayout) rootView.findViewById(R.id.rl_tkg);
        rlConThieu = (RelativeLayout) rootView.findViewById(R.id.rl_con_thieu);

        btnClose = (Button) rootView.findViewById(R.id.btn_close);
        btnClose.setOnClickListener(this);

        btnRecharge = (Button) rootView.findViewById(R.id.btn_recharge);
        btnRecharge.setOnClickListener(this);

        // For example, a total of 50000 against a balance of 60000 hides rlTkg and rlConThieu and
        // relabels the button to pay; a total of 80000 shows 20000 as still needed and keeps the
        // recharge label.
        if (balance >= totalDeal){
            rlTkg.setVisibility(View.GONE);
            rlConThieu.setVisibility(View.GONE);
            btnRecharge.setText(getContext().getResources().getText(R.string.label_pay).toString());
            canPay = true;
        }
        else {
            int needMore = totalDeal - balance;
            tvNeedMore.setText(UiUtils.formatMoney(getActivity(), needMore));
            canPay = false;
        }

    }

    @Override
    protected String getTitle() {
        return getString(R.string.label_util_item_khoiphucso);
    }

    @Override
    protected boolean hasBackButton() {
        return true;
    }
    @Override
    protected int getBackButtonBackground() {
        return R.drawable.bg_btn_state_close;
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_close:
                goBack();
                break;
            case R.id.btn_recharge:
                // With canPay set, the button confirms the restore using the two numbers shown on
                // screen; otherwise it opens the top-up screen.
                if (canPay){
                    String currentNumber = tvCurrentNumber.getText().toString();
                    String restoredNumber = tvRestoredNumber.getText().toString();
                    final RestoreNumberDialog dialog = new RestoreNumberDialog(getActivity());
                    dialog.setCurrentNumber(currentNumber);
                    dialog.setRestoredNumber(restoredNumber);
                    dialog.setPositiveButton("OK", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Closes the confirmation dialog before the success flash is shown.
                            dialog.dismiss();
                            FlashDialog flDialog = new FlashDialog(getActivity());
                            flDialog.setType(FlashDialog.FlashType.Success);
                            flDialog.setMessage("Thực hiện khôi phục số thành công");
                            flDialog.show();
                        }
                    });
                    dialog.setNegativeButton("CLOSE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                else {
                    openFragment(new CardTopUpFragment());
                }

                break;
        }
    }

    /**
     * Returns a fixed 60000, so the result of the comparison in initViews depends only on the
     * layout's total deal.
     */
    private int getBalance() {
        return 60000;
    }
}
