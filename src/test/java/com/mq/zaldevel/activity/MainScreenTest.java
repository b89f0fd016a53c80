/*
 * Robolectric tests that sign in through AppDriver and check the main screen that results. The
 * first test checks the five tab labels, and that switching to each tab index shows the right
 * activity and selects the right tab view. The second sends ObserverManager commands to the main
 * screen and checks their effects: command 1 hides the tab bar, 2 shows it, 5 with an index
 * selects a tab, and 4 relabels the tabs in the current language. A fresh driver is built before
 * each test and stopped after it.
 */
package com.mq.zaldevel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.vtg.app.mymytel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        // The driver starts in English because the second test looks for the literal word
        // "Services" on screen and expects it to vanish after the switch to Myanmar.
        app = new AppDriver().english();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void signInOpensTheFiveTabs() {
        ActivityMain main = app.signIn("9790000001", "123456");
        // screen(main) gives the texts on screen. The label resources go 01, 02, 03, 06, 05
        // because that is the order in which the tabs appear at positions 0 to 4.
        assertTrue(AppDriver.screen(main).containsAll(java.util.Arrays.asList(
                main.getString(R.string.label_tab_01), main.getString(R.string.label_tab_02),
                main.getString(R.string.label_tab_03), main.getString(R.string.label_tab_06),
                main.getString(R.string.label_tab_05))));
        Class<?>[] expected = {ActivityHome.class, ActivityUtilities.class, ActivityServices.class,
                ActivityBuyPacks.class, ActivityMore.class};
        // Going from index 4 down to 0 means each call moves away from the tab checked just
        // before, so every check follows a real switch.
        for (int i = expected.length - 1; i >= 0; i--) {
            Activity tab = app.tab(main, i);
            assertEquals(expected[i], tab.getClass());
            assertEquals(i, main.getTabHost().getCurrentTab());
            // The id array uses the same 01, 02, 03, 06, 05 order as the labels, so index i picks
            // the tab view that must be selected when tab i is current.
            assertTrue(main.findViewById(new int[]{R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab6, R.id.tab5}[i]).isSelected());
        }
    }

    @Test
    public void commandsFromTheScreensReachTheMainScreen() {
        ActivityMain main = app.signIn("9790000001", "123456");
        View tabBar = main.findViewById(R.id.tabbar_view);

        // A bare command 1 to the main screen hides the whole tab bar, and command 2 on the next
        // line shows it again.
        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 1);
        assertEquals(View.GONE, tabBar.getVisibility());
        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 2);
        assertEquals(View.VISIBLE, tabBar.getVisibility());

        // Command 5 carries a tab index as a second value. Index 2 is ActivityServices, as the
        // loop in the first test showed.
        ObserverManager.notifyOne(ObserverManager.ObserverId.ACTIVITY_MAIN, 5, 2);
        assertTrue(main.getCurrentActivity() instanceof ActivityServices);

        // A language chosen on the More tab relabels the tabs (command 4 to every listener).
        ((ZaldeVelApp) main.getApplication()).setLanguage("my");
        // The language is changed before the broadcast, so command 4 relabels with the new
        // setting. The expected label goes through Rabbit.uni2zg because Myanmar text is shown in
        // that converted form.
        ObserverManager.notifyAll(4);
        assertFalse(AppDriver.screen(main).contains("Services"));
        assertTrue(AppDriver.screen(main).contains(Rabbit.uni2zg(main.getString(R.string.label_tab_03))));
    }
}
