/*
 * Robolectric tests for the More tab and the info screens it leads to, run in English set before
 * each sign-in. The helpers chain together: tab signs in and opens a tab, tap finds a row by its
 * text and clicks it, dialogView reads from the latest dialog, and chooseLanguage uses both to
 * pick a language. The checks cover screen texts, the fragment on top, intents started from the
 * main or the tab activity, and data the gateway stored through HomeGatewayState. One test goes
 * through signing out and signing in again as the other subscriber.
 */
package com.mq.zaldevel.fragment;

import static com.mq.zaldevel.AppDriver.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.mq.zaldevel.AppDriver;
import com.mq.zaldevel.activity.ActivityMain;
import com.mq.zaldevel.activity.MyCropImageActivity;
import com.mq.zaldevel.api.AccountSession;
import com.mq.zaldevel.fragment.buy.CardTopUpFragment;
import com.mq.zaldevel.fragment.info.ChangePasswordFragment;
import com.mq.zaldevel.fragment.info.ExperienceFragment;
import com.mq.zaldevel.fragment.info.NewsDetailFragment;
import com.mq.zaldevel.fragment.info.NewsListFragment;
import com.mq.zaldevel.fragment.info.PersonalInfoEditFragment;
import com.mq.zaldevel.fragment.info.PersonalInfoEditV2Fragment;
import com.mq.zaldevel.fragment.info.PersonalInfoFragment;
import com.mq.zaldevel.fragment.info.PromotionDetailFragment;
import com.mq.zaldevel.fragment.info.SubInfoFragment;
import com.mq.zaldevel.model.ModelSubInfo;
import com.mq.zaldevel.model.cache.ModelCacheExt;
import com.mq.zaldevel.ui.unicode.Rabbit;
import com.mq.zaldevel.util.AppHelper;
import com.vtg.app.mymytel.R;
import com.zaldevel.fragment.MoreFragment;

import gateway.HomeGatewayState;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The More tab's jobs and the info screens, from the main screen after signing in (in English).
 */
@RunWith(RobolectricTestRunner.class)
public class MoreTabTest {

    private AppDriver app;
    /**
     * tab() saves the main activity here. Intents may be started from it as well as from the tab's
     * own activity, so later checks look at both.
     */
    private ActivityMain main;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        // The language is set before any sign-in so that every row and dialog text compared below
        // is English.
        AppHelper.setCurrentLanguage(app.context, "en");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    private Activity tab(int index) {
        main = app.signIn("9790000001", "123456");
        Activity activity = app.tab(main, index);
        // The 1.5 s idle lets the tab load its data from the gateway before the first check.
        app.idleFor(1500);
        return activity;
    }

    private View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /**
     * If the row is not on screen and the view has a recycleview, tap scrolls it down 5000 px once
     * and searches again. A row further down than that is not found. A failed search shows the
     * texts that were on screen.
     */
    private void tap(Activity activity, String text) {
        View view = row(root(activity), text);
        RecyclerView list = root(activity).findViewById(R.id.recycleview);
        if (view == null && list != null) { // a row further down the list
            list.scrollBy(0, 5000);
            app.idleFor(300);
            view = row(root(activity), text);
        }
        assertNotNull("no row " + text + " in " + AppDriver.screen(activity), view);
        app.click(view);
        app.idleFor(1000);
    }

    private View dialogView(int id) {
        // ShadowDialog.getLatestDialog gives the most recently shown dialog. The view is looked up
        // there, not in the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.findViewById(id);
    }

    /**
     * This opens the language row, then clicks the chosen radio button in the dialog that appears.
     */
    private void chooseLanguage(Activity more, int radio) {
        tap(more, more.getString(R.string.label_ask_to_change_language));
        app.click(dialogView(radio));
        app.idleFor(500);
    }

    @Test
    public void moreTabShowsTheSubscriberSwitchesLanguageAndSignsOut() {
        Activity more = tab(4);
        assertTrue(app.top(more) instanceof MoreFragment);
        assertTrue(AppDriver.screen(more).containsAll(java.util.Arrays.asList("Aung Kyaw", "9790000001", "Offers", "News")));

        // Choosing Myanmar sets "my". The plain getString text is expected on screen.
        chooseLanguage(more, R.id.rad_mya);
        assertEquals("my", AppHelper.getCurrentLanguage(app.context));
        assertTrue(AppDriver.screen(more).contains(more.getString(R.string.label_more_logout)));
        // The Zawgyi choice shows the rows converted through Rabbit.uni2zg, so the unconverted
        // text must be gone.
        chooseLanguage(more, R.id.rad_zaw); // the rows in Zawgyi
        assertTrue(AppDriver.screen(more).contains(Rabbit.uni2zg(more.getString(R.string.label_more_logout))));
        assertFalse(AppDriver.screen(more).contains(more.getString(R.string.label_more_logout)));
        chooseLanguage(more, R.id.rad_en);
        // Picking English while already in English must leave the language and the labels
        // unchanged.
        chooseLanguage(more, R.id.rad_en); // English again stays English
        assertEquals("en", AppHelper.getCurrentLanguage(app.context));
        assertTrue(AppDriver.screen(more).contains("Sign out"));

        tap(more, "Sign out");
        // The positive button confirms signing out, after which the session reports it is not
        // logged in.
        app.click(dialogView(R.id.btn_positive));
        assertFalse(AccountSession.getInstance().isLoggedIn());
        // The restart may be started from either activity, so both are checked. It must target the
        // package's launch component.
        Intent next = shadowOf((Activity) main).getNextStartedActivity();
        next = next != null ? next : shadowOf(more).getNextStartedActivity();
        assertEquals(app.context.getPackageManager().getLaunchIntentForPackage(app.context.getPackageName()).getComponent(),
                next.getComponent());

        // Signing in again, as another subscriber: the More tab shows only the new one.
        assertNull(ModelCacheExt.loadModelFromCache(app.context, ModelSubInfo.class));
        // The app is launched again before the second sign-in.
        app.launch();
        main = app.signIn("9790000002", "654321");
        more = app.tab(main, 4);
        app.idleFor(1500);
        assertTrue(AppDriver.screen(more).containsAll(java.util.Arrays.asList("Thida Win", "9790000002")));
        assertFalse(AppDriver.screen(more).contains("Aung Kyaw"));
    }

    @Test
    public void experienceRowOpensThePageAndItsLinks() {
        Activity more = tab(4);
        tap(more, "3G/4G experience");
        assertTrue(app.top(more) instanceof ExperienceFragment);
        assertTrue(AppDriver.screen(more).containsAll(java.util.Arrays.asList("Coverage map", "Speed test")));
        tap(more, "Speed test");
        // The link may be opened from either activity. Its data string must be the speed test
        // address.
        Intent link = shadowOf(more).getNextStartedActivity();
        link = link != null ? link : shadowOf((Activity) main).getNextStartedActivity();
        assertEquals("https://example.com/speed", link.getDataString());
    }

    @Test
    public void newsPagesOnceSearchesAndOpensTheDetail() {
        Activity more = tab(4);
        tap(more, "News");
        assertTrue(app.top(more) instanceof NewsListFragment);
        RecyclerView list = root(more).findViewById(R.id.rv_news);
        // The first scroll reaches the end and asks for page 2. The second comes while that page
        // is still loading and must not request it again.
        list.scrollBy(0, 20000);
        list.scrollBy(0, 20000); // a second scroll while page 2 is on its way
        app.idleFor(500);
        // The third scroll comes after page 2 has arrived, and it must not add another page or a
        // loading footer.
        list.scrollBy(0, 20000);
        app.idleFor(500);
        // Twelve items means two pages, each counted once, with no footer row left after the last
        // page.
        assertEquals(12, list.getAdapter().getItemCount()); // two pages, each once, and no footer after the last

        app.click(root(more), R.id.btn_header_right);
        // The lower-case query still finds the title "Network upgrade in Yangon", so the filter
        // ignores case. The other news title must be filtered out.
        app.type(root(more), R.id.header_search_input, "yangon");
        app.idleFor(300);
        assertTrue(AppDriver.screen(more).contains("Network upgrade in Yangon"));
        assertFalse(AppDriver.screen(more).contains("New roaming partners"));
        tap(more, "Network upgrade in Yangon");
        assertTrue(app.top(more) instanceof NewsDetailFragment);
        assertTrue(AppDriver.screen(more).contains("Network upgrade in Yangon"));
    }

    @Test
    public void offersOpenTheDetailAndItsTopUpButton() {
        Activity more = tab(4);
        tap(more, "Offers");
        tap(more, "Double data weekend");
        assertTrue(app.top(more) instanceof PromotionDetailFragment);
        assertTrue(AppDriver.screen(more).contains("Double data weekend"));
        // The offer's button leads to the card top-up screen.
        app.click(root(more), R.id.btn_dk_km);
        app.idleFor(500);
        assertTrue(app.top(more) instanceof CardTopUpFragment);
    }

    @Test
    public void subscriberInfoEditChecksTheEmailAndShowsTheChange() {
        Activity more = tab(4);
        // Tapping the avatar on the More tab opens the subscriber info screen.
        app.click(root(more), R.id.img_avatar);
        app.idleFor(1000);
        assertTrue(app.top(more) instanceof SubInfoFragment);
        assertTrue(AppDriver.screen(more).containsAll(java.util.Arrays.asList("Teacher", "Music", "aung.kyaw@example.com")));

        app.click(root(more), R.id.btn_header_right);
        app.idleFor(1000);
        assertTrue(app.top(more) instanceof PersonalInfoEditFragment);
        // A single space counts as an empty email. "aung@" counts as present but invalid.
        app.type(root(more), R.id.value_email, " ");
        app.click(root(more), R.id.btn_update);
        assertTrue(AppDriver.dialogTexts().contains("Please enter your email."));
        app.type(root(more), R.id.value_email, "aung@");
        app.click(root(more), R.id.btn_update);
        assertTrue(AppDriver.dialogTexts().contains("The email address is not valid."));

        app.type(root(more), R.id.value_email, "aung@example.org");
        // The hobby picker reacts to a touch ending, so an ACTION_UP event at (1, 1) is sent
        // instead of a click.
        root(more).findViewById(R.id.container_hobby).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        app.idle();
        ListView choices = (ListView) dialogView(R.id.listview);
        // Position 3 in the hobby list is "Travel", the value the gateway must store.
        choices.performItemClick(null, 3, 3); // Travel
        app.click(root(more), R.id.btn_update);
        app.idleFor(500);
        assertEquals("Travel", HomeGatewayState.subscriber(app.gateway, "9790000001").path("profile").path("hobby").asText());

        // Going back to the info screen must show both the new hobby and the new email.
        more.onBackPressed();
        app.idleFor(1000);
        assertTrue(AppDriver.screen(more).containsAll(java.util.Arrays.asList("Travel", "aung@example.org")));
    }

    @Test
    public void personalInfoEditReplacesANameAndADocument() throws Exception {
        // The storage permission is granted before the image flow starts.
        shadowOf((android.app.Application) app.context).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity home = tab(0);
        // Personal info is reached from the home tab by tapping the user name.
        app.click(root(home), R.id.tv_user_name);
        app.idleFor(1000);
        assertTrue(app.top(home) instanceof PersonalInfoFragment);
        assertTrue(AppDriver.screen(home).containsAll(java.util.Arrays.asList("Aung Kyaw", "12/ABC(N)123456", "ID card, front")));

        app.click(root(home), R.id.buttonUpdate);
        app.idleFor(500);
        // The edit fragment is kept so the test can pass it the results of the gallery and the
        // crop screen directly.
        PersonalInfoEditV2Fragment edit = (PersonalInfoEditV2Fragment) app.top(home);
        app.type(root(home), R.id.editName, "Aung Kyaw Min");
        app.type(root(home), R.id.editPassportNumber, "12/ABC(N)999999");
        tap(home, "ID card, front");
        app.click(root(home), R.id.buttonImageOptionAlbum);
        app.idleFor(500);

        // The gallery answers with a picture, which goes to the crop screen.
        File picture = new File(app.context.getCacheDir(), "picked.png");
        // A 60×40 PNG is written to the cache directory to serve as the picture picked from the
        // gallery.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        // Request code 3 delivers the gallery result. The fragment must answer by starting
        // MyCropImageActivity with that picture.
        edit.onActivityResult(3, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(home).getNextStartedActivity();
        crop = crop != null ? crop : shadowOf((Activity) main).getNextStartedActivity();
        assertEquals(MyCropImageActivity.class.getName(), crop.getComponent().getClassName());
        // The crop activity is built from that intent, and pressing done gives a result intent
        // that points at the cropped file.
        MyCropImageActivity cropper = Robolectric.buildActivity(MyCropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.buttonDone).performClick();
        app.idle();
        Intent cropped = shadowOf(cropper).getResultIntent();
        // Request code 349 hands the crop result back to the edit fragment.
        edit.onActivityResult(349, Activity.RESULT_OK, cropped);
        // This gives up to 20 × 50 ms = 1 s for the off-thread encoding to finish, idling the main
        // looper each time so its results are delivered.
        for (int i = 0; i < 20; i++) { // the picture is encoded off the main thread
            Thread.sleep(50);
            app.idle();
        }

        app.click(root(home), R.id.buttonUpdate);
        app.idleFor(1000);
        assertTrue(app.top(home) instanceof PersonalInfoFragment);
        assertTrue(AppDriver.screen(home).containsAll(java.util.Arrays.asList("Aung Kyaw Min", "12/ABC(N)999999")));
        // The gateway is asked for the subscriber by the new NRC number. The content of the first
        // stored document is Base64-decoded and must match the cropped file byte for byte.
        com.fasterxml.jackson.databind.node.ObjectNode params = com.fasterxml.jackson.databind.node.JsonNodeFactory.instance.objectNode();
        params.put("idType", "NRC").put("idNo", "12/ABC(N)999999");
        String stored = HomeGatewayState.answer(app.gateway, "9790000001", "WS_getAllSubInfo", params)
                .path("customer").path("lstDNI").get(0).path("content").asText();
        byte[] sent = Base64.decode(stored, Base64.DEFAULT);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(cropped.getData().getPath()).toPath()), sent));
    }

    @Test
    public void changePasswordRefusesBadInputAndChangesIt() {
        Activity more = tab(4);
        tap(more, "Change password");
        assertTrue(app.top(more) instanceof ChangePasswordFragment);
        // Submitting the empty form must show a dialog that mentions "Password".
        app.click(root(more), R.id.btn_update);
        assertTrue(AppDriver.dialogTexts().contains("Password"));
        app.type(root(more), R.id.edt_old_password, "123456");
        app.type(root(more), R.id.edt_new_password, "999999");
        // The confirmation differs from the new password by one digit, so the change is refused.
        app.type(root(more), R.id.edt_confirm_password, "999998");
        app.click(root(more), R.id.btn_update);
        assertTrue(AppDriver.dialogTexts().contains("The confirmation does not match the new password."));

        app.type(root(more), R.id.edt_confirm_password, "999999");
        app.click(root(more), R.id.btn_update);
        // A matching confirmation makes the gateway store the new password, and the app confirms
        // with a dialog.
        assertEquals("999999", HomeGatewayState.subscriber(app.gateway, "9790000001").path("password").asText());
        assertTrue(AppDriver.dialogTexts().contains("Your password has been changed."));
    }
}
