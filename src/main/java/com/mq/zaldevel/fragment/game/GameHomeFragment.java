/*
 * Holds the behaviour shared by the game screens that extend it: a five-tab bar, draggable daily
 * and weekly prize buttons with live countdowns, an advertisement tab and the app locale switch.
 * Subclasses call loadDailyPrize and loadWeeklyPrize, then initViews on the same root. Each prize
 * response stores its model and rewires its button, starting a countdown that gives way to a
 * repeating shake once it reaches zero. Touches on the floating layer and both prize images go
 * through onTouch, which moves the layer or, on a short tap, opens a DailyResultDialog. onDestroy
 * cancels the timers.
 */
package com.mq.zaldevel.fragment.game;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.game.dialog.AdvertListDialog;
import com.mq.zaldevel.game.dialog.DailyResultDialog;
import com.mq.zaldevel.model.game.ModelGameAdvertisment;
import com.mq.zaldevel.model.game.ModelGameDaily;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.Logger;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class GameHomeFragment extends BaseFragment implements View.OnTouchListener {

    /**
     * Each start method overwrites its field, so only the latest timer of each kind is held here;
     * shakeTimers keeps every shake timer for onDestroy.
     */
    public CountDownTimer weeklyTimer, dailyTimer, shakeTimer;
    private final List<CountDownTimer> shakeTimers = new ArrayList<>();
    /**
     * Both stay null until their request succeeds; before that a tap opens DailyResultDialog with
     * a null prize.
     */
    private ModelGameDaily weeklyPrize, dailyPrize;
    /**
     * Remaining seconds from the latest countdown tick, set to 0 on finish. They are copied into
     * the prize's COUNTDOWN_SECOND just before a dialog opens, so the dialog shows the current
     * time rather than the value received.
     */
    private long weeklyCountdown = 0;
    private long dailyCountdown = 0;

    /**
     * Replaced by the ad list response. Until then it is empty, so tab5 opens a dialog with no
     * entries.
     */
    List<ModelGameAdvertisment> advertisements = new ArrayList<>();

    /**
     * Raw screen coordinates at touch down and the offset from them to the layer's position, kept
     * between the DOWN, MOVE and UP events.
     */
    private float touchDownRawX = 0.0f, touchDownRawY = 0.0f, dragOffsetX = 0.0f, dragOffsetY = 0.0f;
    private int releaseRawX = 0, releaseRawY = 0;
    private View specialLayout;
    private PopupWindow popup = null;
    /**
     * The last dialog opened by a tap in handleDrag, shared by the daily and weekly images.
     */
    private DailyResultDialog prizeDialog;
    private int clickSlop = 10;           //define a click region in pixels
    /**
     * View-local touch-down point, compared with MOVE positions; the raw values above decide tap
     * versus drag.
     */
    private float touchDownX = 0.0f, touchDownY = 0.0f;


    /**
     * Expects a layout holding layout_special, the five tabs and both prize images. The prize
     * fields are read as they are now, so a prize whose response has not arrived gets the
     * null-prize listener until its callback calls the setup method again.
     */
    public void initViews(View root) {
        specialLayout = root.findViewById(R.id.layout_special);
        specialLayout.setOnTouchListener(this);

        ((TextView) root.findViewById(R.id.txtTab1)).setText(R.string.label_tab_01_game);
        ((TextView) root.findViewById(R.id.txtTab2)).setText(R.string.label_tab_02_home);
        ((TextView) root.findViewById(R.id.txtTab3)).setText(R.string.label_tab_03_game);
        ((TextView) root.findViewById(R.id.txtTab4)).setText(R.string.label_tab_04_game);
        ((TextView) root.findViewById(R.id.tab_ads)).setText(R.string.label_tab_05_game);


        final LinearLayout tab1 = (LinearLayout) root.findViewById(R.id.tab1);
        final LinearLayout tab2 = (LinearLayout) root.findViewById(R.id.tab2);
        final LinearLayout tab3 = (LinearLayout) root.findViewById(R.id.tab3);
        final LinearLayout tab4 = (LinearLayout) root.findViewById(R.id.tab4);
        final LinearLayout tab5 = (LinearLayout) root.findViewById(R.id.tab5);

        ImageView tab_ads = (ImageView) root.findViewById(R.id.tab_icon_ads);
        TextView tab_catch = (TextView) root.findViewById(R.id.tab_ads);

        // load advertisement
        loadAdvertisement(tab_ads, tab_catch, tab5);

        setupTab(tab1);
        setupTab(tab2);
        setupTab(tab3);
        setupTab(tab4);
        setupTab(tab5);


        setupDailyPrize(root);
        setupWeeklyPrize(root);
    }

    /**
     * A new fragment instance is opened on every click; tab5 opens no fragment but the
     * advertisement list loaded earlier.
     */
    private void setupTab(LinearLayout tab) {
        tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tab1:
                        openFragment(new GamePlayFragment());
                        break;
                    case R.id.tab2:
                        openFragment(new WinnerFragment());
                        break;
                    case R.id.tab3:
                        openFragment(new GameHistoryFragment());
                        break;
                    case R.id.tab4:
                        openFragment(new GameGuideFragment());
                        break;
                    case R.id.tab5:
                        openAdvertisement(advertisements);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Called once from initViews and again from the prize callback; each call that has a prize
     * starts a further countdown.
     */
    private void setupDailyPrize(final View root) {
        final ImageView img_daily = (ImageView) root.findViewById(R.id.img_daily);
        img_daily.setOnTouchListener(this);
        TextView txt_countdown_daily = (TextView) root.findViewById(R.id.txt_countdown_daily);

        if (dailyPrize != null) {
            // countdown
            startDailyCountdown(dailyPrize.prize.COUNTDOWN_SECOND, txt_countdown_daily, img_daily);
            // load result when click
            img_daily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Refresh the stored seconds from the ticking countdown before the dialog
                    // reads the model.
                    dailyPrize.prize.COUNTDOWN_SECOND = dailyCountdown;
                    new DailyResultDialog(getActivity(), true, dailyPrize).show();
                }
            });
        } else {
            img_daily.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DailyResultDialog(getActivity(), true, null).show();
                }
            });
        }
    }

    /**
     * Mirrors setupDailyPrize with the weekly image and text, and passes false to
     * DailyResultDialog.
     */
    private void setupWeeklyPrize(final View root) {
        final ImageView img_weekly = (ImageView) root.findViewById(R.id.img_weekly);
        img_weekly.setOnTouchListener(this);
        TextView txt_countdown = (TextView) root.findViewById(R.id.txt_countdown);

        if (weeklyPrize != null) {
            // countdown
            startWeeklyCountdown(weeklyPrize.prize.COUNTDOWN_SECOND, txt_countdown, img_weekly);

            // load result when click
            img_weekly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    weeklyPrize.prize.COUNTDOWN_SECOND = weeklyCountdown;
                    new DailyResultDialog(getActivity(), false, weeklyPrize).show();
                }
            });
        } else {

            img_weekly.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new DailyResultDialog(getActivity(), false, null).show();
                }
            });

        }
    }

    // daily prize
    public void loadDailyPrize(final View root) {
        // Only the session language is sent. The response is parsed as ModelGameDaily and, on
        // success, stored before setupDailyPrize rewires the button with it.
        HashMap<String, Object> postHeaders = new HashMap<>();
        postHeaders.put("language", sessionApi.language);
        request("wsGetDailyPrize", postHeaders, ModelGameDaily.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object responseObj) {
                // Called on every outcome; a failed or empty response keeps the earlier prize and
                // listeners.
                UiUtils.hideLoading();
                if (isSuccess) {
                    if (responseObj != null) {
                        dailyPrize = (ModelGameDaily) responseObj;
                        setupDailyPrize(root);
                    }
                }
            }
        });
    }

    // weekly prize
    public void loadWeeklyPrize(final View root) {
        // Same flow as loadDailyPrize, against wsGetWeeklyPrize.
        HashMap<String, Object> postHeaders = new HashMap<>();
        postHeaders.put("language", sessionApi.language);
        request("wsGetWeeklyPrize", postHeaders, ModelGameDaily.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object responseObj) {
                UiUtils.hideLoading();
                if (isSuccess) {
                    if (responseObj != null) {
                        weeklyPrize = (ModelGameDaily) responseObj;
                        setupWeeklyPrize(root);
                    }
                }
            }
        });
    }

    /**
     * Counts down from second in 1000 ms steps, showing days, hours, minutes and seconds in
     * txt_countdown. A start value of zero or less hides the text and starts the shake at once.
     * For example, 90061 s is 1 day, 1 h, 1 min and 1 s, and shows 1d01:01:01.
     */
    public void startWeeklyCountdown(long second, final TextView txt_countdown, final ImageView img_weekly) {
        if (second > 0) {
            weeklyTimer = new CountDownTimer(second * 1000, 1000) { // adjust the milli seconds here

                public void onTick(long millisUntilFinished) {
                    long second = millisUntilFinished / 1000;
                    weeklyCountdown = second;
                    String day = "";
                    String hour = "";
                    String min = "";
                    String sec = "";
                    // Split the whole seconds into days of 86400, hours of 3600, minutes of 60 and
                    // the remaining seconds.
                    day = "" + (second / 86400);
                    hour = (second % 86400) / 3600 + "";
                    min = ((second % 86400) % 3600) / 60 + "";
                    sec = ((second % 86400) % 3600) % 60 + "";

                    // Hours get a colon and a leading zero when they are 1 to 9. Zero hours show
                    // 00: only when there are days and are dropped otherwise, so 3725 s shows
                    // 01:02:05, 65 s shows 01:05 and 86405 s shows 1d00:00:05.
                    hour = (Integer.parseInt(hour) > 9) ? hour + ":" : (9 >= Integer.parseInt(hour) && Integer.parseInt(hour) > 0) ? "0" + hour + ":" : ((Integer.parseInt(day) > 0) ? "00:" : "");
                    // Pad single-digit minutes and seconds to two digits.
                    min = (String.valueOf(min).length() > 1) ? min + "" : "0" + min;
                    sec = (String.valueOf(sec).length() > 1) ? sec + "" : "0" + sec;

                    day = (Integer.parseInt(day) > 0) ? day + "d" : "";
                    txt_countdown.setText(day + hour + "" + min + ":" + sec);
                }

                // The last tick may not report zero, so weeklyCountdown is zeroed here before the
                // text is hidden and the shake starts.
                public void onFinish() {
                    weeklyCountdown = 0;
                    txt_countdown.setVisibility(View.GONE);
                    startShakeAnimation(img_weekly);
                }
            };
            weeklyTimer.start();
        } else {
            txt_countdown.setVisibility(View.GONE);
            startShakeAnimation(img_weekly);
        }
    }

    /**
     * Same as startWeeklyCountdown but for the daily button, storing its ticks in dailyCountdown
     * and its timer in dailyTimer.
     */
    public void startDailyCountdown(final long second, final TextView txt_countdown, final ImageView img_weekly) {
        if (second > 0) {
            dailyTimer = new CountDownTimer(second * 1000, 1000) { // adjust the milli seconds here

                public void onTick(long millisUntilFinished) {
                    long second = millisUntilFinished / 1000;
                    dailyCountdown = second;
                    String day = "";
                    String hour = "";
                    String min = "";
                    String sec = "";
                    day = "" + (second / 86400);
                    hour = (second % 86400) / 3600 + "";
                    min = ((second % 86400) % 3600) / 60 + "";
                    sec = ((second % 86400) % 3600) % 60 + "";

                    // Same hour rule as the weekly timer: 172984 s, which is 2 days and 0 hours,
                    // shows 2d00:03:04.
                    hour = (Integer.parseInt(hour) > 9) ? hour + ":" : (9 >= Integer.parseInt(hour) && Integer.parseInt(hour) > 0) ? "0" + hour + ":" : ((Integer.parseInt(day) > 0) ? "00:" : "");
                    min = (String.valueOf(min).length() > 1) ? min + "" : "0" + min;
                    sec = (String.valueOf(sec).length() > 1) ? sec + "" : "0" + sec;

                    day = (Integer.parseInt(day) > 0) ? day + "d" : "";
                    txt_countdown.setText(day + hour + "" + min + ":" + sec);
                }

                public void onFinish() {
                    // The last tick can leave one second behind.
                    dailyCountdown = 0;
                    txt_countdown.setVisibility(View.GONE);
                    startShakeAnimation(img_weekly);
                }
            };
            dailyTimer.start();
        } else {
            txt_countdown.setVisibility(View.GONE);
            startShakeAnimation(img_weekly);
        }
    }

    /**
     * Runs a 10-hour timer (36000000 ms) that ticks each second. Taking the whole seconds left mod
     * 3, a remainder of 2 starts the shake animation and 1 clears it, so the image shakes about
     * once every three seconds. Every call creates a new timer and adds it to shakeTimers.
     */
    public void startShakeAnimation(final ImageView img_weekly) {
        // getActivity must be non-null here, so this runs only while the fragment is attached.
        final Animation animShake = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.shake_myluck);
        shakeTimer = new CountDownTimer(36000000, 1000) { // adjust the milli seconds here

            public void onTick(long millisUntilFinished) {
                if (((millisUntilFinished / 1000) % 3) == 2) {
                    img_weekly.startAnimation(animShake);
                } else if (((millisUntilFinished / 1000) % 3) == 1) {
                    img_weekly.clearAnimation();
                }
            }

            public void onFinish() {

            }
        };
        shakeTimer.start();
        // shakeTimer points only at the newest timer, so this list is what lets onDestroy cancel
        // the earlier ones.
        shakeTimers.add(shakeTimer);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timers ask for the activity: they stop with the fragment. Not with its view, which
        // the game screens keep and show again on back, counting on.
        for (CountDownTimer timer : new CountDownTimer[]{weeklyTimer, dailyTimer, shakeTimer}) {
            if (timer != null) {
                timer.cancel();
            }
        }
        for (CountDownTimer timer : shakeTimers) {
            timer.cancel();
        }
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////

    // load advertisement
    private void loadAdvertisement(final ImageView image, final TextView name, final LinearLayout tab) {

        // Asks for the ads placed at adv_menu in the session language; requestList parses the
        // response as a list of ModelGameAdvertisment.
        HashMap<String, Object> postHeaders = new HashMap<>();
        postHeaders.put("language", sessionApi.language);
        postHeaders.put("position", "adv_menu");

        requestList("wsGetAdvertisment", postHeaders, ModelGameAdvertisment.class, new RequestCallback() {
            @Override
            public void onRequestFinish(boolean isSuccess, Object responseObj) {
                UiUtils.hideLoading();
                if (isSuccess) {
                    if (responseObj != null) {
                        // Stored even when empty, so openAdvertisement later sees exactly what the
                        // server returned.
                        advertisements = (List<ModelGameAdvertisment>) responseObj;

                        if (advertisements.size() > 0) {

                            // A non-empty list shows the tab with the first ad's name and image. A
                            // failure, a null response or an empty list hides it.
                            tab.setVisibility(View.VISIBLE);

                            // A problem setting the name or image is only logged, and the tab
                            // stays visible.
                            try {
                                ModelGameAdvertisment m = advertisements.get(0);
                                name.setText(m.name);
                                UiUtils.loadImage(getContext(), image, m.image_path, R.mipmap.ic_game_tab_ads);
                            } catch (Exception e) {
                                Logger.warn(e.getMessage());
                            }
                        } else {
                            tab.setVisibility(View.GONE);
                        }
                    } else {
                        tab.setVisibility(View.GONE);
                    }
                } else {
                    tab.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Exactly one ad opens directly; any other size, including zero, goes through AdvertListDialog
     * and the position the user picks. A link equal to HTML in any letter case opens
     * GameContentFragment with the ad's content, and any other link goes to AppHelper.openUrl.
     */
    private void openAdvertisement(final List<ModelGameAdvertisment> advertisements) {

        if (advertisements.size() == 1) {
            ModelGameAdvertisment m = advertisements.get(0);
            String link = m.link;
            if ("HTML".equalsIgnoreCase(link)) {
                openFragment(new GameContentFragment().setContent(m.content));
            } else {
                AppHelper.openUrl(getActivity(), link);
            }
        } else {
            new AdvertListDialog(getActivity(), advertisements, new AdvertListDialog.AdvertClickListener() {
                @Override
                public void onAdvertSelected(AdvertListDialog dialog, int pos) {
                    ModelGameAdvertisment m = advertisements.get(pos);
                    String link = m.link;
                    if ("HTML".equalsIgnoreCase(link)) {
                        openFragment(new GameContentFragment().setContent(m.content));
                    } else {
                        AppHelper.openUrl(getActivity(), link);
                    }

                }
            }).show();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////////////
    private void handleDrag(View v, View layout, MotionEvent event) {
        // Moves layout, the floating layer, whichever registered view v was touched; v only
        // decides which dialog a tap opens. On DOWN the offset from finger to layer is stored so
        // the layer keeps its grip point: a layer at x 100 and a finger at 150 give -50, and a
        // finger at 300 then puts the layer at 250.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            touchDownRawX = event.getRawX();
            touchDownRawY = event.getRawY();
            dragOffsetX = layout.getX() - touchDownRawX;
            dragOffsetY = layout.getY() - touchDownRawY;
            touchDownX = event.getX();
            touchDownY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            int viewWidth = layout.getWidth();
            int viewHeight = layout.getHeight();

            View viewParent = (View) layout.getParent();
            int parentWidth = viewParent.getWidth();
            int parentHeight = viewParent.getHeight();

            float newX = event.getRawX() + dragOffsetX;
            newX = Math.max(0, newX); // Don't allow the view past the left hand side of the parent
            // With a 1080 px parent and a 200 px layer, x is held between 0 and 880.
            newX = Math.min(parentWidth - viewWidth, newX); // Don't allow the view past the right hand side of the parent

            float newY = event.getRawY() + dragOffsetY;
            newY = Math.max(0, newY); // Don't allow the view past the top of the parent
            newY = Math.min(parentHeight - viewHeight, newY); // Don't allow the view past the bottom of the parent

            float diffx = Math.abs(event.getX() - touchDownX);
            float diffy = Math.abs(event.getY() - touchDownY);

            layout.animate()
                    .x(newX)
                    .y(newY)
                    .setDuration(0)
                    .start();

            if ((popup != null && diffx > 2) || (popup != null && diffy > 2)) {
                popup.dismiss();
            }

        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            releaseRawX = Math.round(event.getRawX());
            releaseRawY = Math.round(event.getRawY());
            // Tap versus drag is judged by the raw screen distance between DOWN and UP. For
            // example, down at 200,300 and up at 206,295 gives dx 6 and dy -5, both under
            // clickSlop 10, so it counts as a tap.
            int dx = Math.round(releaseRawX - touchDownRawX);
            int dy = Math.round(releaseRawY - touchDownRawY);

            // a very simple way of determining a click (tap) vs drag has occurred.
            if (Math.abs(dx) < clickSlop && Math.abs(dy) < clickSlop) {
                // A tap on either image opens its dialog, even with a null prize; a tap on the
                // layer itself opens nothing.
                if (v.getId() == R.id.img_weekly) {
                    // load result when click
                    if (weeklyPrize != null) {
                        weeklyPrize.prize.COUNTDOWN_SECOND = weeklyCountdown;
                    }

                    // Skip if a prize dialog from an earlier tap is still showing.
                    if (prizeDialog == null || !prizeDialog.isShowing()) {
                        prizeDialog = new DailyResultDialog(getActivity(), false, weeklyPrize);
                        prizeDialog.show();
                    }

                } else if (v.getId() == R.id.img_daily) {
                    // load result when click
                    if (dailyPrize != null) {
                        dailyPrize.prize.COUNTDOWN_SECOND = dailyCountdown;
                    }
                    if (prizeDialog == null || !prizeDialog.isShowing()) {
                        prizeDialog = new DailyResultDialog(getActivity(), true, dailyPrize);
                        prizeDialog.show();
                    }
                }
            }
        }
    }

    /**
     * Returning true consumes the whole gesture, so this listener receives the MOVE and UP events
     * after DOWN for specialLayout and both prize images.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        handleDrag(view, specialLayout, event);
        return true;
    }

    /**
     * Changes the JVM default locale and the resources' configuration only when the locale of c
     * differs from currentLocale. Configuration.setLocale exists only from API 17, so on older
     * releases only the default locale is changed here.
     */
    public void setAppLocale(Context c, Locale currentLocale) {

        Resources res = c.getResources();
        Configuration conf = res.getConfiguration();
        Locale ofCurrentLocale = getConfigLocale(conf);
        if (!ofCurrentLocale.equals(currentLocale)) {
            Locale.setDefault(currentLocale);
            // Copies the current configuration so every other setting stays as it is and only the
            // locale differs.
            android.content.res.Configuration config = new android.content.res.Configuration(conf);
            if (Build.VERSION.SDK_INT >= 17) {
                config.setLocale(currentLocale);
            }
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }

    /**
     * From API 24 a configuration carries a locale list whose first entry is the primary locale;
     * earlier releases keep a single locale field.
     */
    private static Locale getConfigLocale(Configuration conf) {
        if (Build.VERSION.SDK_INT >= 24) {
            return conf.getLocales().get(0);
        } else {
            return conf.locale;
        }
    }
}
