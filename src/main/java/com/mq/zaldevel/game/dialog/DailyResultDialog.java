/*
 * Shows the current daily or weekly prize and the previous winner in one dialog, with a live
 * countdown when the prize has not been drawn yet. The constructor stores the mode flag and the
 * ModelGameDaily, sets the layout and fills every view in bindViews. startCountdown keeps its
 * CountDownTimer in a field so that the overridden dismiss can cancel it, which stops ticks from
 * writing to the text view after the dialog closes.
 */
package com.mq.zaldevel.game.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mq.zaldevel.model.game.ModelGameDaily;
import com.mq.zaldevel.util.DateUtils;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Daily result show last champ's information & today prize information
 */
public class DailyResultDialog extends Dialog {
    private TextView countdownText;
    private TextView prizeNameText;
    private TextView oldChampionName;
    private ImageView resultIcon;
    private RelativeLayout parentLayout;
    private View championName;
    private ModelGameDaily daily;
    private boolean isDaily;
    private TextView championPhone, dailyTitle;
    /**
     * Null until a countdown starts, which is why dismiss checks it before cancelling.
     */
    CountDownTimer countDownTimer;

    public DailyResultDialog(Context context, boolean isDaily, ModelGameDaily dailyInfo) {
        super(context);
        this.isDaily = isDaily;
        this.daily = dailyInfo;
        setContentView(R.layout.cell_game_daily);
        bindViews();
    }

    @SuppressLint("SetTextI18n")
    private void bindViews() {
        // Clearing the window background leaves only the layout's own drawing visible.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dailyTitle = (TextView) findViewById(R.id.txt_daily);
        championPhone = (TextView) findViewById(R.id.champion_phone);
        resultIcon = (ImageView) findViewById(R.id.icon_result);
        countdownText = (TextView) findViewById(R.id.txt_countdown);
        prizeNameText = (TextView) findViewById(R.id.prize_name);
        oldChampionName = (TextView) findViewById(R.id.champion_name_old);
        parentLayout = (RelativeLayout) findViewById(R.id.linear_parent);
        championName = (View) findViewById(R.id.champion_name);

        // Any exception while filling the prize or winner views, such as a null daily model or a
        // phone number shorter than three characters, lands in the catch below. That catch hides
        // the winner views; prize views already set stay as they are.
        try {
            if (daily.prize != null) {
                // In daily mode the title gets the device's current date appended in brackets in
                // dd/MM/yy form; weekly mode shows the plain weekly label.
                if (isDaily) {
                    Date newDate = Calendar.getInstance().getTime();
                    dailyTitle.setText(getContext().getString(R.string.label_game_daily) + " (" + DateUtils.formatDate(newDate, "dd/MM/yy") + ")");
                } else {
                    dailyTitle.setText(getContext().getString(R.string.label_game_weekly));
                }

                // A positive COUNTDOWN_SECOND means the prize is still to come, so the countdown
                // replaces the icon and the name shows the coming label. Zero or less shows the
                // icon and the prize name. The icon is loaded in both cases and is only hidden
                // while counting down.
                if (daily.prize.COUNTDOWN_SECOND > 0) {
                    countdownText.setVisibility(View.VISIBLE);
                    resultIcon.setVisibility(View.GONE);
                    startCountdown(daily.prize.COUNTDOWN_SECOND, countdownText);
                    prizeNameText.setText(getContext().getString(R.string.label_comming));
                } else {
                    countdownText.setVisibility(View.GONE);
                    resultIcon.setVisibility(View.VISIBLE);
                    prizeNameText.setText(daily.prize.NAME);
                }
                UiUtils.loadImage(getContext(), resultIcon, daily.prize.PRIZE_ICON, R.drawable.ic_goi_data);
            }

            if (daily.latest_winner == null) {
                championPhone.setVisibility(View.GONE);
                oldChampionName.setVisibility(View.GONE);
                championName.setVisibility(View.GONE);
            } else {
                championPhone.setVisibility(View.VISIBLE);
                oldChampionName.setVisibility(View.VISIBLE);
                championName.setVisibility(View.VISIBLE);

                String phone = daily.latest_winner.MSISDN;
                // Keeps all but the last three characters and masks those, e.g. "123456789"
                // becomes "123456xxx".
                String hiddenPhone = phone.substring(0, phone.length() - 3) + "xxx";

                if (isDaily) {
                    championPhone.setText(Html.fromHtml(getContext().getString(R.string.label_yesterday_vinner) + " <font color = '#fbb03b'>" + hiddenPhone + "</font><br>" + getContext().getString(R.string.label_lucky_code) + " <font color = '#fbb03b'>" + daily.latest_winner.LUCKY_CODE + "</font>"));
                } else {
                    championPhone.setText(Html.fromHtml(getContext().getString(R.string.label_lastweek_vinner) + " <font color = '#fbb03b'>" + hiddenPhone + "</font><br>" + getContext().getString(R.string.label_lucky_code) + " <font color = '#fbb03b'>" + daily.latest_winner.LUCKY_CODE + "</font>"));
                }

                oldChampionName.setText(Html.fromHtml(getContext().getString(R.string.label_winner_prize_old) + " <font color = '#fbb03b'>" + daily.latest_winner.PRIZE_NAME + "</font>"));
            }
        } catch (Exception e) {
            championPhone.setVisibility(View.GONE);
            oldChampionName.setVisibility(View.GONE);
            championName.setVisibility(View.GONE);
        }
    }

    public void startCountdown(long second, final TextView textView) {
        // Seconds are scaled to the milliseconds CountDownTimer expects, with one tick per second.
        long countdownSecond = second * 1000; //Set how long you want countdown to last (in milliseconds)
        countDownTimer = new CountDownTimer(countdownSecond, 1000) {
            public void onTick(long millisUntilFinished) {
                // Integer division splits the remaining seconds into days, hours, minutes and
                // seconds. For example, 90061 gives 1 day, 1 hour, 1 minute and 1 second and shows
                // "1d01:01:01", while 125 shows "02:05".
                long time = (millisUntilFinished / 1000);
                long days = time / (24 * 60 * 60);
                long remainHours = time % (24 * 60 * 60);
                long hours = (remainHours / (60 * 60));
                long remainMinute = remainHours % (60 * 60);
                long minute = remainMinute / (60);
                long second = remainMinute % (60);
                String hour = "";
                if (hours > 9) {
                    hour = hour + hours + ":";
                } else if (9 >= hours && hours > 0) {
                    hour = hour + "0" + hours + ":";
                } else if (0 <= hours) {
                    if (days > 0) {
                        hour = hour + "00:";
                    }
                }
                // Minutes and seconds below ten get a leading zero, chosen by checking their digit
                // count.
                textView.setText((days > 0 ? days + "d" : "") + hour + ((String.valueOf(minute).length() > 1 ? String.valueOf(minute) : "0" + minute)) + ":" + ((String.valueOf(second).length() > 1 ? String.valueOf(second) : "0" + second)));
            }

            public void onFinish() {
                textView.setText("0");
            }
        };
        countDownTimer.start();
    }

    @Override
    public void dismiss() {
        // The timer exists only when a countdown was started, so the null check covers dialogs
        // showing a drawn prize.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.dismiss();
    }
}
