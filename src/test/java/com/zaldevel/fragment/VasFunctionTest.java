/*
 * Signs in with English set, opens tab index 0 and clicks the grid's VAS slot. It then reaches the
 * fragment's JavaScript bridge through the WebView shadow and calls it as page script would. Each
 * bridge call is checked by its effect: the dial intent started, the dialogs shown and the HTML
 * loaded. open builds a VasFunctionFragment by hand, so a second service code can be shown to load
 * its own page.
 */
package com.zaldevel.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.base.BaseActivity;
import com.mq.zaldevel.base.ZaldeVelApp;
import com.vtg.app.mymytel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * A VAS page in the home tab, and its "Android" bridge called as the page does.
 */
@RunWith(RobolectricTestRunner.class)
public class VasFunctionTest {

    private AppDriver app;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        ((ZaldeVelApp) app.context).setLanguage("en");
        home = app.tab(app.signIn("9790000001", "123456"), 0);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void pageBridgeAndCachePerCode() {
        app.click(home.getWindow().getDecorView(), R.id.funct_07); // the grid's VAS page slot: Airtime Credit
        // Gives the page load time before the WebView is read.
        app.idleFor(300);
        WebView web = home.findViewById(R.id.vasfunctwebview);
        assertEquals("http://vas.example.com/airtime/index.html", shadowOf(web).getLastLoadedUrl());
        assertTrue(AppDriver.screen(home).contains("Airtime Credit"));
        // The object registered under the name Android, which the page's script calls.
        VasFunctionFragment.VasJsBridge bridge = (VasFunctionFragment.VasJsBridge) shadowOf(web).getJavascriptInterface("Android");

        bridge.sendUssd("main", "dial", "*123#");
        Intent dial = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The # is percent-encoded as %23 in the tel URI, since a bare # would start a URI
        // fragment.
        assertEquals("tel:*123%23", dial.getData().toString());

        // The third argument is the question the confirmation dialog asks before the action is
        // sent.
        bridge.doActionService("wsDoActionService", "performDoActionService", "Take 1,000 MMK of airtime now?",
                "Done", "Failed", "0", "AIRTIME", "");
        app.idle();
        assertTrue(AppDriver.dialogTexts().contains("Take 1,000 MMK of airtime now?"));
        app.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        assertTrue(AppDriver.dialogTexts().contains("You have subscribed to Airtime Credit."));

        bridge.wsGetServiceFuntionPage("{\"serviceCode\":\"AIRTIME\",\"functionName\":\"status\"}");
        app.idle();
        // The status reply is written into the WebView as HTML data, not loaded from a URL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Status: Active"));

        // Each service code has its own cached page.
        home.onBackPressed();
        app.idle();
        web = open("Ringback Tone", "RBT");
        assertEquals("http://vas.example.com/rbt/index.html", shadowOf(web).getLastLoadedUrl());
    }

    /**
     * What the home grid does for a function of type 1 (a VAS page).
     */
    private WebView open(String title, String serviceCode) {
        VasFunctionFragment page = new VasFunctionFragment();
        page.setTitle(title);
        page.setServiceCode(serviceCode);
        ((BaseActivity) home).showFragment(page);
        // Idles so the fragment's view exists before the WebView is looked up.
        app.idle();
        return home.findViewById(R.id.vasfunctwebview);
    }
}
