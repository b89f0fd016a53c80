/*
 * Drives the signed-in app through the utilities tab under Robolectric. It checks that each row
 * opens its screen, and that the top-up, charge history, share, loan, transfer, store finder and
 * scratch-card claim flows show the expected dialogs and toasts and change the gateway's balances.
 * Each test gets a fresh English AppDriver in setUp, and tearDown stops it. The utilities helper
 * signs in, switches to tab index 1 and keeps the main activity in a field, so a test can later
 * return to the home tab. Assertions read screen texts, dialog texts, toasts, started intents and
 * the gateway's per-subscriber state.
 */
package com.mq.zaldevel.fragment;

import static com.mq.zaldevel.AppDriver.row;
import static com.mq.zaldevel.AppDriver.qr;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityMain;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.mq.zaldevel.activity.ActivityMyLuck;
import com.mq.zaldevel.activity.MyCropImageActivity;
import com.mq.zaldevel.adapter.PostageDetailAdapter;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.buy.ChangeDataPackageFragment;
import com.mq.zaldevel.fragment.buy.GetPasswordFragment;
import com.mq.zaldevel.fragment.buy.QrScanFragment;
import com.mq.zaldevel.fragment.buy.StoreDetailFragment;
import com.mq.zaldevel.fragment.buy.TransferFragment;
import com.mq.zaldevel.util.UiUtils;
import com.vtg.app.mymytel.R;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import barcode.scanner.ScannerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * The utilities tab and the top-up, from the main screen after signing in.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTabTest {

    /**
     * Built anew for each test; its gateway holds the subscriber accounts whose balances the tests
     * assert after each flow.
     */
    private AppDriver app;
    /**
     * Set by utilities(); only the top-up test reads it, to switch back to the home tab (index 0)
     * and see the new balance there.
     */
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver().english();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Tab 1 is the utilities tab. The one second of simulated time lets the tab load its rows
     * before the first tapRow looks for a label.
     */
    private Activity utilities(String isdn, String password) {
        main = app.signIn(isdn, password);
        Activity utilities = app.tab(main, 1);
        app.idleFor(1000);
        return utilities;
    }

    /** Taps the row labelled label, scrolling the list to it first. */
    private void tapRow(Activity utilities, String label) {
        // The tab's RecyclerView; its adapter's item count bounds how far tapRow scrolls.
        RecyclerView list = utilities.findViewById(R.id.list_view);
        View root = utilities.getWindow().getDecorView();
        // At most one scroll per adapter item is tried, and each is followed by idle so the new
        // position is laid out before row searches the decor view again. The loop stops as soon as
        // the label is found. For example, with 14 items and the label at position 9, it stops
        // after the scroll that lays out position 9.
        for (int i = 0; row(root, label) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.idle();
        }
        app.click(row(root, label));
    }


    /**
     * Resolves a string resource through the app context, so the assertions compare against the
     * text for the English locale chosen in setUp.
     */
    private String string(int id) {
        return app.context.getString(id);
    }

    @Test
    public void everyRowOpensItsScreen() {
        // 9790000002 signs in with its own password; the comments below treat it as a postpaid
        // line.
        Activity utilities = utilities("9790000002", "654321");
        assertTrue(AppDriver.screen(utilities).containsAll(Arrays.asList("Charges", "Charge history", "Top up", "Buy data", "Change data plan")));

        // A postpaid number has no airtime credit.
        tapRow(utilities, "Airtime credit");
        // The airtime row only raises a dialog with this notice and pushes no screen, so no back
        // press is needed before the next tap.
        assertTrue(AppDriver.dialogTexts().contains(string(R.string.noti_not_supported_debit_air_time)));

        // Nor a data plan: buying data offers to choose one first.
        tapRow(utilities, "Buy data");
        assertTrue(AppDriver.dialogTexts().contains(string(R.string.notify_empty_data_purchase)));
        // Accepting the dialog with its positive button is what pushes ChangeDataPackageFragment
        // on top of the tab.
        app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        assertTrue(app.top(utilities) instanceof ChangeDataPackageFragment);
        // Back pops the pushed fragment, and idle lets the pop finish, so that the next tapRow
        // finds the list again.
        utilities.onBackPressed();
        app.idle();

        // On this account, Transfer first opens the password screen rather than the transfer form.
        tapRow(utilities, "Transfer");
        assertTrue(app.top(utilities) instanceof GetPasswordFragment);
        utilities.onBackPressed();
        app.idle();

        tapRow(utilities, "Lucky game");
        // Lucky game starts a separate activity instead of pushing a fragment, so the check reads
        // the next intent the activity started.
        Intent started = shadowOf(utilities).getNextStartedActivity();
        assertEquals(ActivityMyLuck.class.getName(), started.getComponent().getClassName());

        // The myID row starts an intent whose data is the update-URL resource, and it also
        // finishes the utilities activity. No more rows can be tapped after this.
        tapRow(utilities, "myID");
        assertEquals(string(R.string.url_update_version_app), shadowOf(utilities).getNextStartedActivity().getDataString());
        assertTrue(utilities.isFinishing());
    }

    @Test
    public void topUpWithAScannedCardRaisesTheBalance() throws Exception {
        // 9790000001 starts at a balance of 15,000 MMK; the top-up below must leave it at 20,000.
        Activity utilities = utilities("9790000001", "123456");
        tapRow(utilities, "Top up");
        assertTrue(app.top(utilities) instanceof CardTopUpFragment);
        View root = utilities.getWindow().getDecorView();
        // The phone field is prefilled with the signed-in number.
        assertEquals("9790000001", ((android.widget.EditText) root.findViewById(R.id.edt_phone_number)).getText().toString());

        // Tapping top-up with an empty card code shows the card-code validation message.
        app.click(root, R.id.btn_nap_cuoc);
        assertTrue(AppDriver.dialogTexts().contains(string(R.string.msg_validate_card_code)));
        // A five-digit code passes that first check, but the recharge is refused with the
        // hard-coded failure message.
        app.type(root, R.id.edt_card_code, "12345");
        app.click(root, R.id.btn_nap_cuoc);
        assertTrue(AppDriver.dialogTexts().contains(string(R.string.msg_recharge_fail_hard_code)));

        // CAMERA is granted so the scan screen can start its scanner. The media info provider
        // gives every shadow MediaPlayer a source, so the scanner's player can be created without
        // failing.
        shadowOf((android.app.Application) app.context).grantPermissions(android.Manifest.permission.CAMERA);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        app.click(root, R.id.btn_scan_qr);
        // The scanner is the first child fragment of QrScanFragment. Feeding it a frame holding
        // the dial string puts the digits 123456789012 into the card-code field and returns to the
        // top-up screen.
        QrScanFragment scan = (QrScanFragment) app.top(utilities);
        ((ScannerFragment) scan.getChildFragmentManager().getFragments().get(0)).scanFrame(qr("*101*123456789012#"));
        // Idle lets the scan screen pop, so CardTopUpFragment is back on top with the scanned code
        // shown.
        app.idle();
        assertTrue(app.top(utilities) instanceof CardTopUpFragment);
        assertTrue(AppDriver.screen(utilities).contains("123456789012"));
        app.click(root, R.id.btn_nap_cuoc);

        // The scanned card is worth 5,000 MMK.
        assertTrue(AppDriver.dialogTexts().contains("You have topped up 5,000 MMK to 9790000001."));
        // The balance is 15,000 + 5,000 = 20,000 MMK, read back from the gateway's stored state
        // for the number.
        assertEquals(20000, app.gateway.subscriberState("9790000001").path("account").path("mainAcc").asInt());
        // Returning to the home tab and waiting a second lets it load the account again, so it
        // shows 20,000 in the app's money format.
        Activity home = app.tab(main, 0);
        app.idleFor(1000);
        assertTrue(AppDriver.screen(home).contains(UiUtils.formatMoney(home, 20000)));
    }

    @Test
    public void chargeHistoryForTodayLastMonthAndItsCalls() {
        Activity utilities = utilities("9790000001", "123456");
        tapRow(utilities, "Charge history");
        // Tapping the row opens a period dialog after a short delay, so 500 ms pass before
        // dialog() is read.
        app.idleFor(500);
        app.click(AppDriver.dialog().findViewById(R.id.label_today));
        app.click(AppDriver.dialog().findViewById(R.id.btn_ok));
        // Today holds 2 calls costing 450 in total, shown with the app's money format.
        assertTrue(AppDriver.screen(utilities).containsAll(Arrays.asList("Calls (2)", UiUtils.formatMoney(utilities, 450))));

        // The header's right button reopens the period dialog, this time with typed from and to
        // dates.
        app.click(utilities.findViewById(R.id.btn_header_right));
        android.app.Dialog dialog = AppDriver.dialog();
        // Moving focus to the to-date field makes the from-date field check its text, and the
        // typed value fails the date format with a toast.
        app.type(dialog.getWindow().getDecorView(), R.id.ed_from_date, "2026-12-01");
        dialog.findViewById(R.id.ed_to_date).requestFocus();
        app.idle();
        assertTrue(AppDriver.texts(ShadowToast.getLatestToast().getView()).contains(string(R.string.msg_date_format_invalid)));
        // Pressing OK with that from-date shows a second toast instead of running the search.
        app.click(dialog.findViewById(R.id.btn_ok));
        assertTrue(AppDriver.texts(ShadowToast.getLatestToast().getView()).contains(string(R.string.msg_tracuoc_search_01)));
        // Choosing last month and OK runs the search again, which counts 12 calls.
        app.click(dialog.findViewById(R.id.label_last_month));
        app.click(dialog.findViewById(R.id.btn_ok));
        assertTrue(AppDriver.screen(utilities).contains("Calls (12)"));

        // Tapping the calls item opens the call records in a RecyclerView whose adapter is read
        // directly.
        app.click(utilities.findViewById(R.id.item_goidien));
        RecyclerView list = utilities.findViewById(R.id.recycler_view);
        PostageDetailAdapter records = (PostageDetailAdapter) list.getAdapter();
        // Scrolling to the last item three times, idling each time, gives the list the chance to
        // load more pages. After that the adapter must hold all 12 records.
        for (int i = 0; i < 3; i++) {
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            app.idle();
        }
        assertEquals(12, records.getItems().size());
        assertEquals(100.0, records.getItems().get(0).value, 0.001); // newest first: the 21st
        // On the records screen the header button opens the sort choice, and label_cu_nhat
        // reverses the order.
        app.click(utilities.findViewById(R.id.btn_header_right));
        app.click(AppDriver.dialog().findViewById(R.id.label_cu_nhat));
        assertEquals(750.0, records.getItems().get(0).value, 0.001); // oldest first: the 10th
    }

    @Test
    public void myShareRefusesBadInputThenSharesWithTheOtp() {
        Activity utilities = utilities("9790000001", "123456");
        // The share screen shows the main balance through a format string, with the value written
        // as 15000.0.
        tapRow(utilities, "MyShare");
        View root = utilities.getWindow().getDecorView();
        assertTrue(AppDriver.screen(utilities).contains(app.context.getString(R.string.myshare_main_balance, "15000.0")));
        // A seven-digit number shows the invalid-number message as soon as it is typed.
        app.type(root, R.id.edt_phone_number, "0979000");
        assertTrue(AppDriver.screen(utilities).contains(string(R.string.invalid_phone_number)));
        // An eleven-digit number with a leading 0 must leave the send button disabled.
        app.type(root, R.id.edt_phone_number, "09790000003");
        assertTrue(!root.findViewById(R.id.btn_send).isEnabled());

        // 20,000 is more than the 15,000 balance. After the confirm dialog, the refusal names both
        // amounts in money format.
        app.type(root, R.id.edt_amount, "20000");
        app.click(root, R.id.btn_send);
        app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        assertTrue(AppDriver.dialogTexts().contains("Your balance (15,000 MMK) is not enough to share 20,000 MMK."));

        // 1,000 fits the balance. After confirming, 400 ms of idle lets the OTP dialog appear, and
        // the OTP is the last one the gateway issued for the sender.
        app.type(root, R.id.edt_amount, "1000");
        app.click(root, R.id.btn_send);
        app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        app.idleFor(400);
        android.app.Dialog otp = AppDriver.dialog();
        app.type(otp.getWindow().getDecorView(), R.id.input_otp_code, app.gateway.lastOtp("9790000001"));
        app.click(otp.findViewById(R.id.btn_positive));
        // The sender goes from 15,000 to 14,000, and the recipient 9790000003 must end at 1,500.
        assertEquals(14000, app.gateway.subscriberState("9790000001").path("account").path("mainAcc").asInt());
        assertEquals(1500, app.gateway.subscriberState("9790000003").path("account").path("mainAcc").asInt());
        // After the share succeeds, the amount field is cleared.
        assertEquals("", ((android.widget.EditText) root.findViewById(R.id.edt_amount)).getText().toString());
    }

    @Test
    public void loanIsTakenOnceUntilPaidBack() {
        Activity utilities = utilities("9790000001", "123456");
        tapRow(utilities, "Loan");
        // The first pass takes the loan. The second pass is refused, because the loan is still
        // owed.
        for (int i = 0; i < 2; i++) {
            app.click(utilities.findViewById(R.id.btn_mycredit));
            app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        }
        // The balance rises by 800, from 15,000 to 15,800, while the later dialog names 850 to pay
        // back.
        assertEquals(15800, app.gateway.subscriberState("9790000001").path("account").path("mainAcc").asInt());
        assertTrue(AppDriver.dialogTexts().contains("Please pay back your loan of 850 MMK first: top up."));
    }

    @Test
    public void transferAfterGettingThePassword() {
        Activity utilities = utilities("9790000001", "123456");
        tapRow(utilities, "Transfer");
        // btn_lay_mk requests the transfer password. Once the dialog is confirmed,
        // TransferFragment is on top.
        app.click(utilities.findViewById(R.id.btn_lay_mk));
        app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        assertTrue(AppDriver.dialogTexts().contains(string(R.string.noti_get_passord_success)));
        assertTrue(app.top(utilities) instanceof TransferFragment);
        View root = utilities.getWindow().getDecorView();
        // A five-digit number is refused with a toast and no confirm dialog. The full ten-digit
        // number then passes and needs a confirm.
        app.type(root, R.id.edt_number, "97900");
        app.click(root, R.id.btn_chuyen_tien);
        assertEquals("Số thuê bao không hợp lệ!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        app.type(root, R.id.edt_number, "9790000003");
        app.click(root, R.id.btn_chuyen_tien);
        app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        assertTrue(AppDriver.dialogTexts().contains(string(R.string.noti_transfer_success)));
    }

    @Test
    public void findStoresByRegionAndCallOne() {
        // With both providers and location switched off, the store finder must ask for GPS and
        // still list the stores, without a position.
        LocationManager location = (LocationManager) app.context.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(location).setLocationEnabled(false);
        Activity utilities = utilities("9790000001", "123456");
        tapRow(utilities, "Find a store");
        app.idleFor(1000);
        View root = utilities.getWindow().getDecorView();
        // The message shows the dialog and screen texts if the GPS notice is missing.
        assertTrue(AppDriver.dialogTexts() + " " + AppDriver.screen(utilities), AppDriver.dialogTexts().contains(string(R.string.msg_turn_on_gps)));
        // The first list holds three stores, in this order, read from the adapter by stores().
        assertEquals(Arrays.asList("Kamayut Store", "Bahan Store", "Hlaing Store"), stores(utilities));
        // A one-element array receives the map from the async callback, since the lambda can only
        // capture an effectively final variable.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) app.top(utilities).getChildFragmentManager().getFragments().get(0)).getMapAsync(m -> map[0] = m);
        app.idle();
        // One marker per listed store: 3.
        assertEquals(3, map[0].getMarkers().size());
        // Once the map is ready, the loading label is gone from the screen.
        assertTrue(AppDriver.screen(utilities).indexOf(string(R.string.label_loading_map)) < 0);

        // The province and district choosers are driven with touch(), a bare ACTION_UP, instead of
        // a click.
        touch(root.findViewById(R.id.btn_search_province));
        app.click(row(root, "Mandalay"));
        app.idleFor(500);
        assertTrue(AppDriver.screen(utilities).contains("Mandalay"));
        // Choosing Mandalay narrows the list to two stores, and picking the district narrows it
        // again to one.
        assertEquals(Arrays.asList("Chanayethazan Store", "Mahaaungmye Store"), stores(utilities));
        touch(root.findViewById(R.id.btn_search_district));
        app.click(row(root, "Mahaaungmye"));
        app.idleFor(500);
        assertEquals(Arrays.asList("Mahaaungmye Store"), stores(utilities));

        ((RecyclerView) utilities.findViewById(R.id.recycleview)).scrollToPosition(1);
        // Idle after scrolling to position 1 lays that row out, so row can find the store's label
        // and tap it.
        app.idle();
        app.click(row(root, "Mahaaungmye Store"));
        app.idleFor(500);
        assertTrue(app.top(utilities) instanceof StoreDetailFragment);
        assertTrue(AppDriver.screen(utilities).contains("35th Street, Mahaaungmye"));
        // The call button asks for confirmation, and confirming starts a dial intent with the
        // store's number as a tel: URI.
        app.click(utilities.findViewById(R.id.btn_call_shop));
        app.click(AppDriver.dialog().findViewById(R.id.btn_positive));
        assertEquals("tel:0971000202", shadowOf(utilities).getNextStartedActivity().getDataString());
    }

    /** The names of the stores the find-store list holds. */
    private static java.util.List<String> stores(Activity utilities) {
        java.util.List<String> names = new java.util.ArrayList<>();
        RecyclerView list = utilities.findViewById(R.id.recycleview);
        for (com.mq.zaldevel.model.ModelStore store : ((com.mq.zaldevel.adapter.StoreListAdapter) list.getAdapter()).getStores()) {
            names.add(store.name);
        }
        return names;
    }

    /**
     * Sends one ACTION_UP event at (0, 0), with down time and event time 0 and no ACTION_DOWN
     * before it. The idle then lets any chooser it opens appear.
     */
    private void touch(View view) {
        // The last argument is the meta state, left at 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        app.idle();
    }

    @Test
    public void claimAScratchCardWithItsPhoto() {
        // Storage permission is granted up front, so picking a photo does not stop at a permission
        // prompt.
        shadowOf((android.app.Application) app.context).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity utilities = utilities("9790000001", "123456");
        tapRow(utilities, "Claim a scratch card");
        View root = utilities.getWindow().getDecorView();
        // The claim form is prefilled with the signed-in number.
        assertTrue(AppDriver.screen(utilities).contains("9790000001"));
        app.type(root, R.id.input_cust_name, "Aung Kyaw");
        app.type(root, R.id.input_serial, "9988776655");
        // Tapping the text opens the offers spinner, which the test later drives through
        // setSelection.
        app.click(root, R.id.textSpinCity);
        app.idleFor(200);
        Spinner offers = root.findViewById(R.id.spinnerCity);

        app.click(root, R.id.icImageUpload);
        // Item 1 of the source list starts an activity to pick an image; its result is supplied by
        // hand below.
        ListView sources = AppDriver.dialog().findViewById(R.id.listview);
        sources.performItemClick(sources.getChildAt(1), 1, 1);
        app.idle();
        Uri photo = Uri.parse("content://media/external/images/media/7");
        // The content resolver gets a three-byte stream for the photo URI, so the app can open
        // what it was given.
        shadowOf(app.context.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        Intent picked = new Intent().setData(photo);
        // Returning RESULT_OK with the photo URI makes the app start MyCropImageActivity. Its
        // result is then returned with the same intent.
        shadowOf(utilities).receiveResult(shadowOf(utilities).getNextStartedActivity(), Activity.RESULT_OK, picked);
        app.idle();
        Intent crop = shadowOf(utilities).getNextStartedActivity();
        assertEquals(MyCropImageActivity.class.getName(), crop.getComponent().getClassName());
        shadowOf(utilities).receiveResult(crop, Activity.RESULT_OK, picked);
        app.idle();

        // Offer 0 leaves the proceed button disabled, and offer 2 enables it. The claim then goes
        // through the yes dialog.
        offers.setSelection(0);
        app.idle();
        assertTrue(!root.findViewById(R.id.btnProcced).isEnabled());
        offers.setSelection(2);
        app.idle();
        assertTrue(root.findViewById(R.id.btnProcced).isEnabled());
        app.click(root, R.id.btnProcced);
        app.click(AppDriver.dialog().findViewById(R.id.btn_yes));
        // The claimed card is worth 5,000 MMK and is named by the serial typed above.
        assertTrue(AppDriver.dialogTexts().toString(), AppDriver.dialogTexts().contains("Your claim for 5,000 MMK card 9988776655 has been received."));
    }

}
