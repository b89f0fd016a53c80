/*
 * Signs in through AppDriver, opens tab index 3, and walks the buy-packs screen by clicking real
 * views and reading the texts the driver collects. One test runs the flow in order: the
 * recommended list, the subscribed filter, then a group's see-all list with a confirmed purchase.
 * It then goes back and refreshes so that the bought pack shows under subscribed. The pull gesture
 * is replaced by calling the layout's listener through reflection.
 */
package com.zaldevel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.fragment.service.ServiceListFragment;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.vtg.app.mymytel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * The buy-packs tab: recommended packs, my data services, a pack bought from a group's list.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyPacksTabTest {

    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void packsSubscribedAndBuyFromGroup() throws Exception {
        Activity packs = app.tab(app.signIn("9790000001", "123456"), 3);
        assertTrue(app.top(packs) instanceof BuyPacksFragment);
        assertTrue(AppDriver.screen(packs).containsAll(Arrays.asList("Data packs", "Data 1GB", "Night packs", "Night Data")));

        app.click(packs.findViewById(R.id.btn_subscribed));
        List<String> shown = AppDriver.screen(packs);
        assertTrue(shown.contains("Social Pack"));
        // Missed Call Alert is a subscribed service but not a pack, so it must not show here, and
        // Data 1GB is not bought yet.
        assertFalse(shown.contains("Missed Call Alert") || shown.contains("Data 1GB"));

        app.click(packs.findViewById(R.id.btn_recommend));
        // Rows are found by their shown text with ServicesTabTest.row, which is shared within the
        // package.
        app.click(ServicesTabTest.row(packs.findViewById(R.id.recycleview), "Data packs").findViewById(R.id.btn_see_all));
        assertTrue(app.top(packs) instanceof ServiceListFragment);
        Button subscribe = ServicesTabTest.row(app.top(packs).getView(), "Data 1GB").findViewById(R.id.btn_subscribe);
        app.click(subscribe);
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // The expected label goes through Rabbit.uni2zg, because this test sets no language and
        // the button shows the string in Zawgyi encoding.
        assertEquals(Rabbit.uni2zg(packs.getString(R.string.label_services03_btn_processing)), subscribe.getText().toString());
        assertTrue(AppDriver.dialogTexts().contains("You have subscribed to Data 1GB."));

        packs.onBackPressed();
        app.idle();
        app.click(packs.findViewById(R.id.btn_subscribed));
        // After the refresh reloads the list, the bought pack is expected beside the pack held
        // before.
        pullToRefresh((SwipeRefreshLayout) packs.findViewById(R.id.swipe_refresh_layout));
        assertTrue(AppDriver.screen(packs).containsAll(Arrays.asList("Social Pack", "Data 1GB")));
    }

    /**
     * What the pull gesture ends in: the layout's refresh listener runs.
     */
    private void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of SwipeRefreshLayout. If it is renamed, getDeclaredField
        // throws NoSuchFieldException and the test fails here.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        app.idle();
    }
}
