/*
 * Robolectric tests for the home tab. Each test signs in through AppDriver and opens tab 0 via
 * home, then clicks views, changes state held by the gateway through HomeGatewayState, or sends
 * ObserverManager commands. The checks cover the texts on screen, the fragment on top, the main
 * screen's current tab, and values the gateway stored. Subscriber 9790000001 is prepaid and
 * 9790000002 is postpaid. The language stays as the driver starts unless a test switches to
 * English before signing in.
 */
package com.mq.zaldevel.fragment;

import static com.mq.zaldevel.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityMain;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.home.HomeDetailNewFragment;
import com.mq.zaldevel.fragment.info.NewsDetailFragment;
import com.mq.zaldevel.fragment.info.NewsListFragment;
import com.mq.zaldevel.fragment.info.NotificationFragment;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.AppHelper;
import com.mq.zaldevel.util.PrefsHelper;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import gateway.HomeGatewayState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The home tab's jobs, from the main screen after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTabTest {

    private AppDriver app;
    /**
     * home() saves the main activity here so that tests can read its tab host afterwards.
     */
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity home(String isdn, String password) {
        main = app.signIn(isdn, password);
        Activity home = app.tab(main, 0);
        // The 1.5 s idle gives the home tab time to load its account data from the gateway before
        // anything is checked.
        app.idleFor(1500);
        return home;
    }


    @Test
    public void headerShowsTheAccountAndCommand6RefreshesIt() {
        Activity home = home("9790000001", "123456");
        assertTrue(app.top(home) instanceof HomeFragment);
        // Amounts are formatted with UiUtils.formatMoney so the expected text matches the app's
        // own currency formatting.
        assertTrue(AppDriver.screen(home).containsAll(java.util.Arrays.asList("Aung Kyaw", "9790000001", "Prepaid Basic",
                UiUtils.formatMoney(home, 15000), UiUtils.formatMoney(home, 2000))));
        // Myanmar, in the Zawgyi font unless Unicode is chosen.
        assertTrue(AppDriver.screen(home).contains(Rabbit.uni2zg(home.getString(R.string.label_tra_truoc_tk_chinh))));

        // The main balance stored on the gateway is lowered to 9000. The new amount is expected
        // only after command 6 to the home screen and a trip to tab 4 and back.
        HomeGatewayState.subscriber(app.gateway, "9790000001").with("account").put("mainAcc", 9000);
        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_HOME, 6);
        app.tab(main, 4);
        app.tab(main, 0);
        app.idleFor(500);
        assertTrue(AppDriver.screen(home).contains(UiUtils.formatMoney(home, 9000)));
    }

    @Test
    public void postpaidHeaderShowsChargesAndAmountDue() {
        // English is set before signing in, so the postpaid labels can be compared as literal
        // English text.
        app.english();
        Activity home = home("9790000002", "654321");
        assertTrue(AppDriver.screen(home).containsAll(java.util.Arrays.asList("Charges so far", "Amount due",
                UiUtils.formatMoney(home, 5200))));
    }

    @Test
    public void functionSlotsOpenTheirScreenOrSayWhyNot() {
        // English is set on the context directly instead of through app.english(), before sign-in,
        // so the refusal texts below are in English.
        AppHelper.setCurrentLanguage(app.context, "en");
        Activity home = home("9790000002", "654321");
        View root = home.getWindow().getDecorView();
        // The postpaid subscriber gets an explanation dialog instead of the top-up screen.
        app.click(root, R.id.funct_06); // top up, prepaid only
        app.idleFor(300);
        assertTrue(AppDriver.dialogTexts().contains("Top up is for prepaid numbers."));
        app.click(root, R.id.funct_07); // airtime credit, prepaid only
        app.idleFor(300);
        assertTrue(AppDriver.dialogTexts().contains(home.getString(R.string.noti_not_supported_debit_air_time)));
        // The cacheTab view stays hidden after these refusals.
        assertEquals(View.GONE, root.findViewById(R.id.cacheTab).getVisibility());

        app.click(root, R.id.funct_01); // data plans
        app.idleFor(300);
        assertTrue(app.top(home) instanceof ChangeDataPackageFragment);
    }

    @Test
    public void hotNewsSeeAllOpensTheListOfTheShownType() {
        Activity home = home("9790000001", "123456");
        View root = home.getWindow().getDecorView();
        ViewPager pager = root.findViewById(R.id.viewpager);
        // The banner pager holds three pages. Page 2 is a news banner and page 0 is a service
        // banner.
        assertEquals(3, pager.getAdapter().getCount());

        // Passing false skips the scroll animation, so the page changes at once, before the click.
        pager.setCurrentItem(2, false); // a news banner
        app.click(root, R.id.btn_see_all);
        app.idleFor(1000);
        assertTrue(app.top(home) instanceof NewsListFragment);
        assertTrue(AppDriver.screen(home).contains("Network upgrade in Yangon"));

        home.onBackPressed();
        app.idleFor(300);
        // See-all on a service banner does not open a list fragment. It switches the main screen
        // to tab 2.
        pager.setCurrentItem(0, false); // a service banner
        app.click(root, R.id.btn_see_all);
        app.idleFor(300);
        assertEquals(2, main.getTabHost().getCurrentTab());
    }

    @Test
    public void accountDetailListsBalancesAndServices() {
        Activity home = home("9790000001", "123456");
        app.click(home.getWindow().getDecorView(), R.id.layout02);
        app.idleFor(1000);
        assertTrue(app.top(home) instanceof HomeDetailNewFragment);
        // The detail screen shows the balance as the literal "15000 Ks", not through formatMoney.
        assertTrue(AppDriver.screen(home).containsAll(java.util.Arrays.asList("Main balance", "15000 Ks", "Data 1GB", "1024 MB")));

        // Registering more services also leads to tab 2 of the main screen.
        app.click(home.getWindow().getDecorView(), R.id.buttonRegisterMore);
        app.idleFor(300);
        assertEquals(2, main.getTabHost().getCurrentTab());
    }

    @Test
    public void notificationsOpenTheirTargetAndAPushLinkLandsOnTheSame() {
        // These preferences are written before sign-in, so the home tab opens this notification's
        // target as soon as it loads. The device token must also reach the gateway's record for
        // the subscriber.
        PrefsHelper.putString(app.context, "KEY_DEVICE_TOKEN", "token-42");
        PrefsHelper.putString(app.context, "KEY_SERVICE_CODE", "N03");
        PrefsHelper.putString(app.context, "KEY_NOTI_TYPE", "2");
        PrefsHelper.putString(app.context, "KEY_NOTI_ID", "103");
        Activity home = home("9790000001", "123456");
        assertTrue(app.top(home) instanceof NewsDetailFragment);
        assertTrue(AppDriver.screen(home).contains("Holiday opening hours"));
        assertEquals("token-42", HomeGatewayState.subscriber(app.gateway, "9790000001").path("deviceToken").asText());

        // After going back, the bell button opens the notification list. A news notification
        // picked from it must open the same detail screen.
        home.onBackPressed();
        app.idleFor(300);
        app.click(home.getWindow().getDecorView(), R.id.btn_home_noti);
        app.idleFor(1000);
        assertTrue(app.top(home) instanceof NotificationFragment);
        assertTrue(AppDriver.screen(home).contains("Notice 1"));
        app.click(row(home.getWindow().getDecorView(), "Notice 2")); // a news notification
        app.idleFor(1000);
        assertTrue(app.top(home) instanceof NewsDetailFragment);
        assertTrue(AppDriver.screen(home).contains("New roaming partners"));
    }
}
