/*
 * Drives the lucky-draw activity started from the utilities tab's game row. It covers paid and OTP
 * plays, the prize countdowns and dialogs, the ads tab, winner paging, history by date range, the
 * guide page and the game sound across the activity's lifecycle. setUp makes every MediaPlayer
 * report an hour-long source and records each created shadow player in players, in creation order.
 * gameIntent signs in, taps the row and returns the started intent; openGame starts that intent
 * and marks its window visible so animations run. choose and flip wait out the game's animations
 * in simulated time, and account reads balances back from the gateway.
 */
package com.mq.zaldevel.fragment.game;

import static com.mq.zaldevel.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityMyLuck;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.api.ApiCallback;
import com.mq.zaldevel.model.ModelSubAccountInfo;
import com.vtg.app.mymytel.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * The lucky-draw game, opened from the utilities tab's game row after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLuckTest {

    private AppDriver app;
    /**
     * Filled by the create listener in creation order, so the sound test takes the last music
     * player as the live one.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The raw sounds as media that play for an hour (a short looping one makes the shadow
        // loop at one instant for ever).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        // Each created player's shadow is recorded here, including the ones the game later
        // releases.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        app = new AppDriver().english();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** Signs in, taps the utilities tab's game row; the intent it starts. */
    private Intent gameIntent(String isdn, String password) {
        // Tab 1 is the utilities tab; one second of simulated time lets its rows load.
        Activity utilities = app.tab(app.signIn(isdn, password), 1);
        app.idleFor(1000);
        RecyclerView list = utilities.findViewById(R.id.list_view);
        // At most one scroll per adapter item, each idled so the row can be found once it is laid
        // out.
        for (int i = 0; row(utilities.getWindow().getDecorView(), "Lucky game") == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.idle();
        }
        app.click(row(utilities.getWindow().getDecorView(), "Lucky game"));
        Intent intent = shadowOf(utilities).getNextStartedActivity();
        assertEquals(ActivityMyLuck.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private Activity openGame(String isdn, String password) {
        // Starts the game from the captured intent, then applies the visibility call below.
        Activity game = app.start(gameIntent(isdn, password));
        showWindow(game);
        return game;
    }

    /**
     * Robolectric never tells an activity's window that it is shown (ViewRootImpl.mAppVisible stays
     * false), so its drawables count as hidden and the coin's GifDrawable pauses; the window
     * manager's call is made here.
     */
    private void showWindow(Activity activity) {
        // dispatchAppVisibility(true) is called by reflection on the window's ViewRootImpl.
        ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
                ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // 100 ms of idle lets paused drawables resume before the test acts.
        app.idleFor(100);
    }


    /** Taps the package, waits out the shake and returns the confirm dialog. */
    private Dialog choose(Activity game, String pack) {
        app.click(row(game.getWindow().getDecorView(), pack));
        app.idleFor(300);
        // The confirm dialog is found by the view id it holds.
        return AppDriver.dialog(R.id.txt_confirm);
    }

    /** Lets the coin turn (one loop of flip_coin.gif is a second); the result dialog, or null. */
    private Dialog flip() {
        // The first idle runs pending work such as the play request. The following 1,100 ms covers
        // one 1-second loop of the coin with a 100 ms margin.
        app.idle();
        app.idleFor(1100);
        return AppDriver.dialog(R.id.txt_congrat);
    }

    /** The balances the gateway keeps, as the home tab reads them. */
    private ModelSubAccountInfo account() {
        AtomicReference<ModelSubAccountInfo> info = new AtomicReference<>();
        // Same call and response type the app uses for the account, with an empty parameter map.
        AccountSession.getInstance().request(app.context, "wsGetSubAccountInfo", new HashMap<>(),
                new ApiCallback(ApiCallback.ResponseType.Object, ModelSubAccountInfo.class) {
                    @Override
                    protected void onSuccess(Object result) {
                        info.set((ModelSubAccountInfo) result);
                    }

                    @Override
                    protected void onError(String errorCode, String message, int ioCode) {
                    }
                });
        // Only one idle of the main looper is run. If the callback has not run by then, this
        // returns null.
        app.idle();
        return info.get();
    }

    private void openTab(Activity game, int tabId) {
        // Taps a tab of the game and gives the new fragment 100 ms to load.
        app.click(game.findViewById(tabId));
        app.idleFor(100);
    }

    private static int rows(Activity game, int listId) {
        // Counts adapter items, not laid-out rows, so rows off the screen are counted too.
        return ((RecyclerView) game.findViewById(listId)).getAdapter().getItemCount();
    }

    @Test
    public void playChargesTheFeeAndShowsTheDrawnPrizesAndCodes() {
        Activity game = openGame("9790000001", "123456");
        assertTrue(AppDriver.screen(game).containsAll(Arrays.asList("LUCK1", "LUCK3", "LUCK5")));
        double balance = account().mainAcc;

        Dialog confirm = choose(game, "LUCK3");
        // LUCK3's confirm text names its fee, 1200.
        assertTrue(((TextView) confirm.findViewById(R.id.txt_confirm)).getText().toString().contains("1200"));
        app.click(confirm.findViewById(R.id.btn_play));
        app.idleFor(300);
        app.click(row(game.getWindow().getDecorView(), "LUCK1")); // while the coin turns: no second play
        app.idleFor(300);
        // The tap during the flip opened no new confirm dialog.
        assertEquals(null, AppDriver.dialog(R.id.txt_confirm));
        Dialog result = flip();
        List<String> codes = AppDriver.texts(result.findViewById(R.id.list_ticket));
        // LUCK3 gives three codes, and each one also appears in the congratulation text.
        assertEquals(3, codes.size());
        String congrat = ((TextView) result.findViewById(R.id.txt_congrat)).getText().toString();
        for (String code : codes) {
            assertTrue(congrat.contains(code));
        }
        // The fee comes off the main balance: balance − 1200.
        assertEquals(balance - 1200, account().mainAcc, 0.001);

        // Play again with a slow gateway (it answers once the coin has turned a whole loop): the
        // coin keeps turning until the answer is in.
        app.click(result.findViewById(R.id.btn_play));
        app.idleFor(300);
        synchronized (app.gateway) {
            AppDriver.dialog(R.id.txt_confirm).findViewById(R.id.btn_play).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        }
        Dialog again = flip();
        // The slow answer must not be shown as the primary error message.
        assertFalse(AppDriver.dialogTexts().contains(app.context.getString(R.string.msg_error_primary)));
        List<String> newCodes = AppDriver.texts(again.findViewById(R.id.list_ticket));
        assertEquals(3, newCodes.size());
        // The second play draws codes different from the first.
        assertNotEquals(codes, newCodes);
        // Two plays at 1200 each: balance − 2400.
        assertEquals(balance - 2400, account().mainAcc, 0.001);
    }

    @Test
    public void doubleConfirmationPlaysWithTheOtpAndShowsTheGatewaysRefusal() {
        Activity game = openGame("9790000002", "654321");
        // 9790000002's play is charged to its debt (debPost) rather than to a main balance.
        double debt = account().debPost;

        app.click(choose(game, "LUCK1").findViewById(R.id.btn_play));
        Dialog otp = AppDriver.dialog(R.id.input_otp_code);
        // Picks an OTP that cannot equal the last one issued: 111111 when the last was 000000,
        // otherwise 000000.
        String wrong = "000000".equals(app.gateway.lastOtp("9790000002")) ? "111111" : "000000";
        app.type(otp.getWindow().getDecorView(), R.id.input_otp_code, wrong);
        app.click(otp.findViewById(R.id.btn_positive));
        // With the wrong OTP there is no result dialog, and the debt is unchanged.
        assertEquals(null, flip());
        assertTrue(AppDriver.dialogTexts().contains("The OTP is wrong or has expired."));
        assertEquals(debt, account().debPost, 0.001);

        app.click(choose(game, "LUCK1").findViewById(R.id.btn_play));
        otp = AppDriver.dialog(R.id.input_otp_code);
        app.type(otp.getWindow().getDecorView(), R.id.input_otp_code, app.gateway.lastOtp("9790000002"));
        app.click(otp.findViewById(R.id.btn_positive));
        // LUCK1 draws one code and adds 500 to the debt.
        assertEquals(1, AppDriver.texts(flip().findViewById(R.id.list_ticket)).size());
        assertEquals(debt + 500, account().debPost, 0.001);
    }

    @Test
    public void prizeIconsCountDownAndTheAdsTabOpensAnAd() throws Exception {
        Activity game = openGame("9790000001", "123456");
        TextView countdown = game.findViewById(R.id.txt_countdown_daily);
        String shown = countdown.getText().toString();
        // Accepts an optional day count and optional hours before mm:ss, such as 1d02:03:04,
        // 02:03:04 or 03:04.
        assertTrue(shown.matches("(\\d+d)?(\\d\\d:)?\\d\\d:\\d\\d"));
        app.idleFor(1000);
        // A second later the shown time has changed.
        assertNotEquals(shown, countdown.getText().toString());

        // A tap (no drag) on the daily icon: the prize still to come and yesterday's winner.
        View daily = game.findViewById(R.id.img_daily);
        // Down and up are 50 ms and (2, 1) px apart, close enough to count as a tap rather than a
        // drag.
        long now = SystemClock.uptimeMillis();
        daily.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        daily.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 12, 11, 0));
        app.idle();
        // The first daily winner in the seed file gives the phone and code the dialog must show.
        JsonNode winner = new ObjectMapper().readTree(getClass().getClassLoader().getResource("gateway-seed-game.json"))
                .path("dailyWinners").get(0);
        Dialog prize = AppDriver.dialog(R.id.txt_daily);
        String phone = winner.path("MSISDN").asText();
        String champion = ((TextView) prize.findViewById(R.id.champion_phone)).getText().toString();
        // The phone is shown with its last three digits replaced by xxx; a ten-digit number keeps
        // its first seven.
        assertTrue(champion.contains(phone.substring(0, phone.length() - 3) + "xxx"));
        assertTrue(champion.contains(winner.path("LUCKY_CODE").asText()));
        // The prize still to come is shown with the label_comming text.
        assertTrue(AppDriver.texts(prize.getWindow().getDecorView()).contains(app.context.getString(R.string.label_comming)));
        prize.dismiss();

        // Two ads: the tab has the first one's name and opens the list; the HTML ad shows in the game.
        assertTrue(AppDriver.screen(game).contains("Lucky week"));
        // The ads tab opens a dialog list rather than a new fragment.
        openTab(game, R.id.tab5);
        ListView ads = AppDriver.dialog(R.id.listview).findViewById(R.id.listview);
        // Item 0 is the HTML ad, whose data is loaded into GameContentFragment's WebView.
        ads.performItemClick(null, 0, 0);
        app.idleFor(100);
        assertTrue(app.top(game) instanceof GameContentFragment);
        WebView content = game.findViewById(R.id.wv_content);
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Every play this week"));

        openTab(game, R.id.tab5);
        ((ListView) AppDriver.dialog(R.id.listview).findViewById(R.id.listview)).performItemClick(null, 1, 0);
        // Item 1 starts an outside activity with the ad's link as its data instead of opening in
        // the game.
        assertEquals("https://luck.example.com/", shadowOf(game).getNextStartedActivity().getDataString());
        // Back leaves the ad page and shows the play fragment again.
        game.onBackPressed();
        app.idle();
        assertTrue(app.top(game) instanceof GamePlayFragment);
        // back on the game, its countdown runs on
        countdown = game.findViewById(R.id.txt_countdown_daily);
        shown = countdown.getText().toString();
        app.idleFor(1000);
        assertNotEquals(shown, countdown.getText().toString());
    }

    @Test
    public void winnersPageFifteenAtATimeWithOneRequestPerPage() {
        Activity game = openGame("9790000001", "123456");
        openTab(game, R.id.tab2);
        assertTrue(app.top(game) instanceof WinnerFragment);
        RecyclerView list = game.findViewById(R.id.list_winner);
        // The first page holds 15 winners, and row 1's text is masked with xxx.
        assertEquals(15, rows(game, R.id.list_winner));
        assertTrue(AppDriver.texts(list).get(1).contains("xxx"));

        // Scrolling on while the next page loads asks for it once.
        list.scrollBy(0, 100000);
        for (int i = 0; i < 4; i++) {
            list.scrollBy(0, -20);
            list.scrollBy(0, 20);
        }
        app.idleFor(100);
        assertEquals(30, rows(game, R.id.list_winner));
        // Two more scrolls to the end reach 40, so the third request added only 10 rows.
        list.scrollBy(0, 100000);
        app.idleFor(100);
        list.scrollBy(0, 100000);
        app.idleFor(100);
        assertEquals(40, rows(game, R.id.list_winner));

        app.click(game.findViewById(R.id.btn_lucky_code));
        // The lucky-code view of the winners tab holds 6 rows.
        assertEquals(6, rows(game, R.id.list_winner));
        // The seed's five top winners and the four prizes of the seed's earlier plays.
        app.click(game.findViewById(R.id.btn_transactions));
        assertEquals(9, rows(game, R.id.list_winner));
        // The transactions view shows its header row.
        assertTrue(game.findViewById(R.id.linear_header).isShown());
    }

    @Test
    public void historyListsThePlayBetweenTheChosenDates() {
        Activity game = openGame("9790000001", "123456");
        app.click(choose(game, "LUCK1").findViewById(R.id.btn_play));
        // The codes of today's play are kept to look for in the history; the result dialog is
        // closed first.
        List<String> codes = AppDriver.texts(flip().findViewById(R.id.list_ticket));
        AppDriver.dialog(R.id.txt_congrat).findViewById(R.id.btn_cancel).performClick();

        // The last seven days: today's play and the one of three days ago, not the one of twelve.
        openTab(game, R.id.tab3);
        assertTrue(app.top(game) instanceof GameHistoryFragment);
        // The default range shows 2 plays, and the lucky-code view holds this play's first code.
        assertEquals(2, rows(game, R.id.recycler_history));
        app.click(game.findViewById(R.id.btn_lucky_code));
        assertTrue(AppDriver.texts(game.findViewById(R.id.recycler_history)).contains(codes.get(0)));

        // The start picker goes no later than today; picking a start does not reload.
        app.click(game.findViewById(R.id.calendar_start));
        DatePickerDialog start = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The start picker's maximum date is no later than now.
        assertTrue(start.getDatePicker().getMaxDate() <= System.currentTimeMillis());
        Calendar day = Calendar.getInstance();
        // A start 13 days back covers the play from twelve days ago. Picking it alone leaves the
        // list at 2 rows.
        day.add(Calendar.DAY_OF_MONTH, -13);
        start.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        app.click(start.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(2, rows(game, R.id.recycler_history));

        // The end picker starts at the start date; picking today reloads with the older play's codes.
        app.click(game.findViewById(R.id.calendar_end));
        DatePickerDialog end = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The end picker's minimum is the chosen start day, compared by day of year.
        assertEquals(day.get(Calendar.DAY_OF_YEAR), dayOfYear(end.getDatePicker().getMinDate()));
        Calendar today = Calendar.getInstance();
        end.updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        app.click(end.getButton(DialogInterface.BUTTON_POSITIVE));
        // Confirming an end of today reloads over the wider range: 5 rows.
        assertEquals(5, rows(game, R.id.recycler_history));

        app.click(game.findViewById(R.id.btn_prizes));
        // The prizes view lists 5 rows for the same range.
        assertEquals(5, rows(game, R.id.recycler_history));

        game.onBackPressed();
        app.idle();
        assertTrue(app.top(game) instanceof GamePlayFragment);
    }

    /**
     * Gives the day of the year in the default time zone; the year is not compared.
     */
    private static int dayOfYear(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Test
    public void guideShowsTheGatewaysHtml() {
        Activity game = openGame("9790000001", "123456");
        openTab(game, R.id.tab4);
        assertTrue(app.top(game) instanceof GameGuideFragment);
        WebView guide = game.findViewById(R.id.view_guide);
        assertTrue(shadowOf(guide).getLastLoadDataWithBaseURL().data.contains("How to play"));
        game.onBackPressed();
        app.idle();
        assertTrue(app.top(game) instanceof GamePlayFragment);
    }

    @Test
    public void soundLoopsWithoutLeakingAPlayerAndBackOnPlayFinishesBeforeTheDraw() {
        // buildActivity with setup runs create, start and resume directly, so the test can drive
        // pause, resume, stop and destroy itself.
        ActivityController<ActivityMyLuck> controller = Robolectric.buildActivity(ActivityMyLuck.class,
                gameIntent("9790000001", "123456")).setup();
        app.idle();
        long untilDraw = 0;
        // Turns an h:m:s countdown into seconds: "01:02:03" gives ((0·60 + 1)·60 + 2)·60 + 3 =
        // 3723.
        for (String part : ((TextView) controller.get().findViewById(R.id.txt_countdown_daily)).getText().toString().split(":")) {
            untilDraw = untilDraw * 60 + Long.parseLong(part);
        }
        // Two pause/resume cycles can create more music players.
        controller.pause().resume().pause().resume();
        List<ShadowMediaPlayer> music = new ArrayList<>();
        for (ShadowMediaPlayer player : players) {
            // Only players made from the game's music resource are kept.
            if (player.getSourceResId() == R.raw.sound_myluck) {
                music.add(player);
            }
        }
        // The newest music player must be playing, and each earlier one must have reached END.
        ShadowMediaPlayer playing = music.get(music.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, playing.getState());
        for (ShadowMediaPlayer player : music.subList(0, music.size() - 1)) {
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
        }

        // Back on the play screen finishes the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        // Destroying the activity must release the playing player.
        controller.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, playing.getState());
        // the daily draw comes after the game is gone: its countdowns stopped with it
        app.idleFor((untilDraw + 1) * 1000);
    }
}
