/*
 * Drives the buy screens as the prepaid 9790000001 and checks their dialogs, screen texts and the
 * balance that the gateway reports afterwards. Screens are reached either from a home-grid cell
 * through signIn and fromGrid, or from a utilities row through fromUtilities and fromRow. In both
 * cases the tab field keeps the tab's activity, so view, screen and search resolve against
 * whichever fragment is on top. find locates a visible TextView by exact text, which lets tests
 * tap dialog buttons and list rows by their labels. account() asks the gateway through the same
 * session request the app uses and waits for the answer.
 */
package com.mq.zaldevel.fragment.buy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityMain;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.api.ApiCallback;
import com.mq.zaldevel.api.TestGateway;
import com.mq.zaldevel.base.BaseFragment;
import com.mq.zaldevel.model.ModelSubAccountInfo;
import com.vtg.app.mymytel.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The buy screens' jobs, signed in as the prepaid 9790000001 (balance 15,000, plan Data 1GB).
 * Buy data, data plans and reserve open from the home grid; the other screens from their rows in
 * the utilities tab.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest {

    private AppDriver app;
    private Activity tab; // the tab the test works in: home or utilities

    @Before
    public void setUp() throws Exception {
        app = new AppDriver().english();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }


    /**
     * Opens the home tab (index 0) without waiting; fromGrid waits after its tap instead.
     */
    private void signIn() {
        ActivityMain main = app.signIn("9790000001", "123456");
        tab = app.tab(main, 0);
    }

    /** Signs in, opens the utilities tab and taps the row labelled label. */
    private BaseFragment fromUtilities(String label) {
        // Opens the utilities tab (index 1) and gives it a second to load its rows before
        // searching for the label.
        ActivityMain main = app.signIn("9790000001", "123456");
        tab = app.tab(main, 1);
        app.idleFor(1000);
        return fromRow(label);
    }

    /** Taps the utilities row labelled label, scrolling the list to it first. */
    private BaseFragment fromRow(String label) {
        RecyclerView list = tab.findViewById(R.id.list_view);
        // At most one scroll per adapter item, each followed by idle so the newly laid-out rows
        // can be searched.
        for (int i = 0; AppDriver.row(tab.getWindow().getDecorView(), label) == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            app.idle();
        }
        app.click(AppDriver.row(tab.getWindow().getDecorView(), label));
        // Returns the fragment now on top of the tab, so the caller can check which screen the row
        // opened.
        return app.top(tab);
    }

    /**
     * cell is a view id in the home screen's grid, found through the decor view.
     */
    private BaseFragment fromGrid(int cell) {
        app.click(tab.getWindow().getDecorView(), cell);
        app.idleFor(300); // the home screen runs a tap after a short delay
        return app.top(tab);
    }

    /**
     * Looks the id up inside the top fragment's view only, so an equal id in a fragment below it
     * on the stack is not matched.
     */
    private View view(int id) {
        return app.top(tab).getView().findViewById(id);
    }

    private List<String> screen() {
        return AppDriver.screen(tab);
    }

    /**
     * Depth-first, pre-order search in child order. A view that is not VISIBLE is skipped along
     * with its whole subtree. The first match wins, and null means none was found.
     */
    private static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        // Only the view's text is trimmed, so a label like " OK " on screen matches "OK", but a
        // text argument with spaces never matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private void tapInDialog(String text) {
        View button = find(AppDriver.dialog().getWindow().getDecorView(), text);
        // When the label is missing, the failure message lists the dialog's texts.
        assertNotNull(text + " in " + AppDriver.dialogTexts(), button);
        app.click(button);
    }

    private void enterOtp(String otp) {
        ((EditText) AppDriver.dialog().findViewById(R.id.input_otp_code)).setText(otp);
        tapInDialog("OK");
    }

    private void search(String digits) {
        // input_sdt and btn_search_num belong to the number-search screen currently on top.
        app.type(app.top(tab).getView(), R.id.input_sdt, digits);
        app.click(view(R.id.btn_search_num));
    }

    private View firstRow(int listId) {
        // getChildAt(0) is the first laid-out row, which is the first result only while the list
        // has not been scrolled.
        return ((RecyclerView) view(listId)).getChildAt(0);
    }

    /** The account as the gateway now answers it. */
    private ModelSubAccountInfo account() throws Exception {
        // A one-element array receives the callback's result; await blocks until it is set.
        final ModelSubAccountInfo[] info = new ModelSubAccountInfo[1];
        AccountSession.getInstance().request(app.context, "wsGetSubAccountInfo", null,
                new ApiCallback(ApiCallback.ResponseType.Object, ModelSubAccountInfo.class) {
                    @Override
                    protected void onSuccess(Object result) {
                        info[0] = (ModelSubAccountInfo) result;
                    }

                    @Override
                    protected void onError(String errorCode, String message, int ioCode) {
                    }
                });
        TestGateway.await(() -> info[0] != null);
        return info[0];
    }

    @Test
    public void buyDataChecksTheBalanceThenBuysTheChosenVolume() throws Exception {
        signIn();
        // funct_02 is the grid cell that opens buy data; it shows the current 1 GB left.
        BaseFragment buyData = fromGrid(R.id.funct_02);
        assertTrue(buyData instanceof BuyDataFragment);
        assertTrue(screen().contains("Remaining: 1 GB"));

        // The tapped view is the option's row, one level above its "20 GB" text. The balance does
        // not cover that volume.
        app.click((View) find(buyData.getView(), "20 GB").getParent());
        app.click(view(R.id.btn_mua_them_data));
        assertTrue(AppDriver.dialogTexts().contains(tab.getString(R.string.noti_purchase_not_enough_money)));

        app.click((View) find(buyData.getView(), "500 MB").getParent());
        app.click(view(R.id.btn_mua_them_data));
        // 500 MB costs 1,000 MMK, and the buy dialog's button is labelled Buy.
        assertTrue(AppDriver.dialogTexts().contains("Do you want to buy 500MB for 1,000 MMK?"));
        tapInDialog("Buy");

        assertTrue(AppDriver.dialogTexts().contains("You have bought 500MB"));
        // 1 GB plus 500 MB shows as 1.49 GB, since 1 + 500/1024 = 1.488.
        assertTrue(screen().contains("Remaining: 1.49 GB"));
        // 15,000 − 1,000 = 14,000.
        assertEquals(14000, account().mainAcc, 0);
        app.click(view(R.id.btn_info));
        assertTrue(app.top(tab) instanceof DataPackageInfoFragment);
        assertTrue(screen().containsAll(java.util.Arrays.asList("Data 1GB", "Unsubscribe")));
        // The first back leaves the info screen.
        tab.onBackPressed();
        app.idle();
        tab.onBackPressed(); // the purchase told the home screen to reload (command 6)
        app.idle();
        // The reloaded home screen shows the new balance.
        assertTrue(screen().contains("14,000 MMK"));
    }

    @Test
    public void changeDataPlanRegistersTheChosenPlan() throws Exception {
        signIn();
        // funct_01 opens the plan list directly.
        assertTrue(fromGrid(R.id.funct_01) instanceof ChangeDataPackageFragment);
        // The plan's row is two levels above the text with its name, and the change button is
        // found inside that row.
        View row = ((View) find(app.top(tab).getView(), "Data 5GB").getParent().getParent());
        app.click(row, R.id.btn_doi_goi);
        assertTrue(AppDriver.dialogTexts().contains("Do you want to change to Data 5GB?"));
        tapInDialog("Change");

        // Right after confirming, the row's button reads Processing.
        assertEquals("Processing", ((TextView) row.findViewById(R.id.btn_doi_goi)).getText().toString());
        ModelSubAccountInfo account = account();
        assertEquals("Data 5GB", account.dataPkgName);
        // The balance drops from 15,000 to 6,000.
        assertEquals(6000, account.mainAcc, 0);
    }

    @Test
    public void buyNumberWithAKitRefusesAWrongOtpAndTakesTheNumberOffSale() throws Exception {
        assertTrue(fromUtilities("Buy a number") instanceof BuyNumberFragment);
        // btn_muaso opens the number search.
        app.click(view(R.id.btn_muaso));
        // A maximum price of twenty nines keeps the price limit from excluding the searched
        // number.
        app.type(app.top(tab).getView(), R.id.input_price_max, "99999999999999999999");
        // Searching 10137 finds 9795510137, whose first row is then bought.
        search("10137");
        assertTrue(screen().contains("9795510137"));
        app.click(firstRow(R.id.recycleview), R.id.btn_mua);

        // The kit's number and SIM serial are typed into the purchase form.
        app.type(app.top(tab).getView(), R.id.input_phone_no, "9791000001");
        app.type(app.top(tab).getView(), R.id.input_serial, "8995010000000001");
        app.click(view(R.id.btn_purchase));
        // The detail shows the price, 6,000 MMK.
        assertTrue(screen().contains("6,000 MMK"));
        app.click(view(R.id.btn_recharge));
        // A wrong OTP is refused and leaves the recharge button enabled, so the purchase can be
        // tried again.
        enterOtp("000000");
        assertTrue(AppDriver.dialogTexts().contains("The OTP is wrong or has expired."));
        assertTrue(view(R.id.btn_recharge).isEnabled());

        app.click(view(R.id.btn_recharge));
        // The right OTP completes the purchase and disables the button: 15,000 − 6,000 = 9,000.
        enterOtp(app.gateway.lastOtp("9790000001"));
        assertFalse(view(R.id.btn_recharge).isEnabled());
        assertEquals(9000, account().mainAcc, 0);

        // The first back returns to the kit form with the serial still typed. The second back
        // returns to the results, where the bought row's buy button is off.
        tab.onBackPressed();
        app.idle();
        assertEquals("8995010000000001", ((EditText) view(R.id.input_serial)).getText().toString());
        tab.onBackPressed();
        app.idle();
        assertFalse(firstRow(R.id.recycleview).findViewById(R.id.btn_mua).isEnabled());
        search("10137");
        // Searching again finds no numbers, since the bought number is off sale.
        assertTrue(screen().contains("0 numbers found"));
    }

    @Test
    public void changeNumberMarksTheNewNumberBought() throws Exception {
        // Change number uses the same BuyNumberFragment; here the price is 7,000.
        assertTrue(fromUtilities("Change number") instanceof BuyNumberFragment);
        app.click(view(R.id.btn_muaso));
        search("10137");
        app.click(firstRow(R.id.recycleview), R.id.btn_mua);
        assertTrue(screen().contains("7,000 MMK"));

        app.click(view(R.id.btn_recharge));
        enterOtp(app.gateway.lastOtp("9790000001"));
        tab.onBackPressed();
        app.idle();

        assertFalse(firstRow(R.id.recycleview).findViewById(R.id.btn_mua).isEnabled());
        // 15,000 − 7,000 = 8,000.
        assertEquals(8000, account().mainAcc, 0);
    }

    @Test
    public void changeSimMovesTheNumberToTheNewSerial() throws Exception {
        assertTrue(fromUtilities("Change SIM") instanceof ChangeSimFragment);
        assertTrue(screen().contains("Change your SIM"));
        app.click(view(R.id.btn_doi_sim));
        app.type(app.top(tab).getView(), R.id.edt_serial, "8995010000000002");
        app.click(view(R.id.btn_doi_sim_detail));
        // The confirm button's label comes from a string resource.
        tapInDialog(tab.getString(R.string.label_btn_confirm_agree));
        enterOtp(app.gateway.lastOtp("9790000001"));

        assertTrue(AppDriver.dialogTexts().contains("Your number now uses the SIM 8995010000000002."));
        assertTrue(app.top(tab) instanceof ChangeSimFragment);
        // The SIM change costs 1,500: 15,000 − 1,500 = 13,500.
        assertEquals(13500, account().mainAcc, 0);
    }

    @Test
    public void lockOutgoingCallsSwapsTheButton() {
        assertTrue(fromUtilities("Lock outgoing calls") instanceof LockIsdnFragment);
        app.click(view(R.id.btn_block));
        // The confirm dialog's action button is tapped by its label text.
        tapInDialog("Thực hiện");

        // Once the lock is done, the locked button replaces the lock button.
        assertEquals(View.VISIBLE, view(R.id.btn_blocked).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_block).getVisibility());
        // Back, then reopening the row, shows the lock status for the number.
        tab.onBackPressed();
        app.idle();
        assertTrue(fromRow("Lock outgoing calls") instanceof LockIsdnFragment);
        assertTrue(screen().contains("Outgoing calls from 9790000001 are locked."));
    }

    @Test
    public void reserveNumberOpensOnTheNumbersOnOfferAndReservesThePickedNumber() throws Exception {
        signIn();
        // funct_10 opens reserve; it must open without any dialog and list the numbers on offer.
        assertTrue(fromGrid(R.id.funct_10) instanceof ReserveNumberFragment);
        assertTrue(AppDriver.dialogTexts().isEmpty());
        assertTrue(screen().contains("9795510000"));

        // Filtering by 8888 shows 9795588888. Its row, two levels above the number's text, is
        // tapped to open the detail.
        app.type(app.top(tab).getView(), R.id.edt_digit, "8888");
        app.click(view(R.id.btn_submit));
        app.click((View) find(app.top(tab).getView(), "9795588888").getParent().getParent());
        assertTrue(screen().contains("150,000MMK"));
        app.click(view(R.id.btn_proceed));
        // The confirm dialog shows the price as plain 150000, while the detail shows 150,000MMK.
        assertTrue(AppDriver.dialogTexts().contains("Do you want to reserve 9795588888 for 150000 MMK?"));
        tapInDialog("Reserve");

        assertTrue(AppDriver.dialogTexts().contains("The number 9795588888 is reserved for you."));
        // Once reserved, the number leaves the list. Searching again then yields the empty-result
        // message.
        assertFalse(screen().contains("9795588888"));
        app.click(view(R.id.btn_submit));
        assertTrue(AppDriver.dialogTexts().contains(tab.getString(R.string.msg_validate_empty_result)));
    }

    @Test
    public void restoreNumberPaysFromTheDetail() {
        // The restore detail shows 25,000 MMK, and OK in the recharge dialog completes it.
        assertTrue(fromUtilities("Restore number") instanceof RestoreNumberFragment);
        app.click(view(R.id.btn_restore));
        assertTrue(screen().contains("25,000 MMK"));
        app.click(view(R.id.btn_recharge));
        tapInDialog("OK");

        assertTrue(AppDriver.dialogTexts().contains("Thực hiện khôi phục số thành công"));
    }
}
