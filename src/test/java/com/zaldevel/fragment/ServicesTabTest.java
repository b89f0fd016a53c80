/*
 * setUp sets the language to English, signs in and opens tab index 2. Each test then drives the
 * screen by clicking views and reading texts through AppDriver. row and find locate list rows by
 * their shown text, and BuyPacksTabTest reuses row. confirm clicks the positive button of the
 * latest dialog, so it must follow straight after the click that opened the confirmation.
 */
package com.zaldevel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brirodor.observer.ObserverManager;
import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.mq.zaldevel.fragment.service.ServiceDetailAltFragment;
import com.mq.zaldevel.fragment.service.ServiceListAltFragment;
import com.vtg.app.mymytel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/**
 * The services tab, a group's full list and the service detail pager, signed in as
 * the seeded prepaid subscriber (uses Missed Call Alert).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTabTest {

    private AppDriver app;
    private Activity services;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ((ZaldeVelApp) app.context).setLanguage("en");
        services = app.tab(app.signIn("9790000001", "123456"), 2);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void recommendedSubscribedSearchAndLanguage() {
        assertTrue(app.top(services) instanceof ServicesFragment);
        assertTrue(AppDriver.screen(services).containsAll(Arrays.asList(
                "Entertainment", "Ringback Tone", "Music Box", "Information", "Daily News")));

        app.click(services.findViewById(R.id.btn_header_right));
        app.type(services.getWindow().getDecorView(), R.id.header_search_input, "ring");
        // Moves the clock on before the list is read, giving the typed text time to filter it.
        app.idleFor(100);
        List<String> shown = AppDriver.screen(services);
        assertTrue(shown.contains("Ringback Tone"));
        assertFalse(shown.contains("Music Box") || shown.contains("Daily News"));

        app.click(services.findViewById(R.id.btn_header_right)); // closes the search
        app.click(services.findViewById(R.id.btn_subscribed));
        shown = AppDriver.screen(services);
        assertTrue(shown.contains("Missed Call Alert"));
        assertFalse(shown.contains("Ringback Tone") || shown.contains("Social Pack"));

        // What the More tab's language choice does (Myanmar in the Zawgyi font unless Unicode is chosen).
        assertEquals("Recommended", ((Button) services.findViewById(R.id.btn_recommend)).getText().toString());
        ((ZaldeVelApp) services.getApplication()).setLanguage("my");
        ObserverManager.notifyAll(4);
        app.idle();
        assertEquals("အႀကံျပဳထားေသာ", ((Button) services.findViewById(R.id.btn_recommend)).getText().toString());
        assertEquals("စာရင္းသြင္းထားေသာ", ((Button) services.findViewById(R.id.btn_subscribed)).getText().toString());
    }

    @Test
    public void subscribeFromGroupList() {
        app.click(row(services.findViewById(R.id.recycleview), "Entertainment").findViewById(R.id.btn_see_all));
        assertTrue(app.top(services) instanceof ServiceListAltFragment);
        View list = app.top(services).getView();
        // These two rows show no subscribe button, so only some services in a group offer one.
        assertEquals(View.GONE, row(list, "Lucky Draw SMS").findViewById(R.id.btn_subscribe).getVisibility());
        assertEquals(View.GONE, row(list, "Music Box").findViewById(R.id.btn_subscribe).getVisibility());

        Button subscribe = row(list, "Ringback Tone").findViewById(R.id.btn_subscribe);
        app.click(subscribe);
        confirm();
        assertEquals(services.getString(R.string.label_services03_btn_processing), subscribe.getText().toString());
        // After confirmation the button shows the processing label and is disabled against a
        // second press.
        assertFalse(subscribe.isEnabled());
        assertTrue(AppDriver.dialogTexts().contains("You have subscribed to Ringback Tone."));

        services.onBackPressed();
        app.idle();
        app.click(services.findViewById(R.id.btn_subscribed));
        // Back returns to the services tab, where the subscribed filter now lists the new service
        // beside the one held before.
        assertTrue(AppDriver.screen(services).containsAll(Arrays.asList("Ringback Tone", "Missed Call Alert")));
    }

    @Test
    public void unsubscribeInDetail() {
        app.click(services.findViewById(R.id.btn_subscribed));
        // Tapping the row itself, not a button on it, opens the detail pager.
        app.click(row(services.findViewById(R.id.recycleview), "Missed Call Alert"));
        assertTrue(app.top(services) instanceof ServiceDetailAltFragment);
        List<String> shown = AppDriver.screen(services);
        assertTrue(shown.contains(services.getString(R.string.label_services_detail_status)));

        Button action = services.findViewById(R.id.btn_submit);
        assertEquals(services.getString(R.string.label_services03_btn_unsubscribe), action.getText().toString());
        app.click(action);
        assertTrue(AppDriver.dialogTexts().contains("Do you want to cancel Missed Call Alert?"));
        confirm();
        assertTrue(AppDriver.dialogTexts().contains("You have cancelled Missed Call Alert."));
        assertEquals(services.getString(R.string.label_services03_btn_processing), action.getText().toString());
    }

    /**
     * Taps the positive button of the confirmation showing.
     */
    private void confirm() {
        // getLatestDialog returns the most recently shown dialog, so this answers whichever
        // confirmation the last click opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        app.click(dialog.findViewById(R.id.btn_positive));
    }

    /**
     * The row (a direct child of a list in root) that shows text.
     */
    static ViewGroup row(View root, String text) {
        ViewGroup found = find(root, text);
        if (found == null) {
            // The message lists every text under root, so a failed lookup shows what the screen
            // held.
            throw new AssertionError("no row shows " + text + ": " + AppDriver.texts(root));
        }
        return found;
    }

    /**
     * Depth-first search in child order, where the first match wins. A RecyclerView child counts
     * as a row when it is a ViewGroup that is not a TextView and its texts include the text. Even
     * then the search looks inside it first, so a card that holds a nested list yields the inner
     * row, not the whole card.
     */
    private static ViewGroup find(View view, String text) {
        if (!(view instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (group instanceof androidx.recyclerview.widget.RecyclerView && child instanceof ViewGroup
                    && AppDriver.texts(child).contains(text) && !(child instanceof TextView)) {
                ViewGroup inner = find(child, text);
                // When nothing deeper matches, the child itself is the row.
                return inner != null ? inner : (ViewGroup) child;
            }
            // Outside a RecyclerView, or for a child without the text, the search keeps
            // descending, and a match anywhere below ends the loop.
            ViewGroup inner = find(child, text);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }
}
