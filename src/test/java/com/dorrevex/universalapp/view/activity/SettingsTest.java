/*
 * Robolectric tests that drive the Settings screen through AppDriver: each test taps a row,
 * follows the activity that tap starts, and checks what that screen shows, starts or records. The
 * about, share and update tests start the AboutApi, CloudBackend or Server helpers, then poll the
 * main looper while the app's background threads get their answers. @Before resets the shared
 * static state (Global.printerStatus and the FirebaseAnalytics event list) and @After stops the
 * server, so no test inherits another's printer status, events or routes.
 */
package com.dorrevex.universalapp.view.activity;

import static com.dorrevex.universalapp.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.printer.BluetoothConn;
import com.dorrevex.universalapp.controller.util.AppUrl;
import com.dorrevex.universalapp.controller.util.Global;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.AboutApi;
import standin.CloudBackend;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One driver per test instance; it keeps the controllers of every screen it opens, which the
     * rotation test reads back through app.screens.
     */
    private final AppDriver app = new AppDriver();
    private SettingsActivity settings;

    @Before
    public void openSettings() {
        // Status 0 is set before the screen opens so that the device and sync rows start hidden,
        // as deviceAndSyncRowsShowOnlyWhileAPrinterIsConnected expects.
        Global.printerStatus = 0;
        settings = app.open(SettingsActivity.class, new Intent());
        // Cleared after the screen opens, so events logged while Settings starts up never count in
        // a test's event assertions.
        FirebaseAnalytics.LAST_EVENTS.clear();
    }

    @After
    public void stopServer() {
        // Runs even when a test fails, so routes added by one test, such as the 503 on /page.php,
        // never answer the next.
        Server.stop();
    }

    /**
     * Keeps only the event names, in the order they were logged, so a test can check the last one
     * or compare the whole sequence.
     */
    private static List<String> events() {
        List<String> names = new ArrayList<>();
        for (android.util.Pair<String, ?> e : FirebaseAnalytics.LAST_EVENTS) names.add(e.first);
        return names;
    }

    /** Lets background threads (the app's HTTP calls) run in real time until the screen shows the text. */
    private static void waitForText(Activity a, String text) {
        AppDriver.waitUntil(() -> AppDriver.texts(a).contains(text));
    }

    /**
     * Reads a string resource from the application, so each assertion follows whatever the
     * resources say rather than copying their text.
     */
    private static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void orderPaperOpensTheShopInTheBrowser() throws Exception {
        // Tapping the row only starts an activity; app.follow() then builds that started intent
        // into a live screen to tap next.
        tap(settings, R.id.orderpaperLineaLayout);
        Activity order = app.follow();
        assertEquals(OrderPaperRefillActivity.class, order.getClass());
        tap(order, R.id.purchase_relativelayout);
        Intent browse = shadowOf(order).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        // The browser intent must carry exactly the shop link kept in AppUrl.
        assertEquals(AppUrl.link_buy_paper, browse.getDataString());
    }

    @Test
    public void legalShowsTheBundledTerms() throws Exception {
        tap(settings, R.id.legalLineaLayout);
        Activity legal = app.follow();
        assertEquals(SettingsOptionsActivity.class, legal.getClass());
        // The same options screen serves several rows, so the title text is what shows it was
        // opened for the legal terms.
        assertTrue(AppDriver.texts(legal).contains(text(R.string.str_setting_legal)));
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf((android.webkit.WebView) legal.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void aboutShowsTheServersTextAndItsCachedCopyOffline() throws Exception {
        // The helper serves page "1" as the about text; the later change to this same key is what
        // proves the second visit reads a saved copy.
        AboutApi.pages.put("1", "<b>Printing since 1937</b>");
        AboutApi.start();
        tap(settings, R.id.aboutLineaLayout);
        Activity about = app.follow();
        waitForText(about, "Printing since 1937");
        // Closing the about screen lets the second tap below start a fresh one rather than reuse
        // this one.
        tap(about, R.id.close_imageview);
        assertTrue(about.isFinishing());

        Server.stop();
        // A null active network makes the app see the phone as offline, so it cannot fetch again.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Had the app fetched again, it would show this new text; waiting for the old text
        // succeeds only if the copy saved on the first visit is used.
        AboutApi.pages.put("1", "changed");
        tap(settings, R.id.aboutLineaLayout);
        waitForText(app.follow(), "Printing since 1937");
    }

    @Test
    public void aboutWithoutTextOrServerDoesNotBreak() throws Exception {
        // With no pages, the server still answers but has no text to give.
        AboutApi.pages.clear();
        AboutApi.start();
        tap(settings, R.id.aboutLineaLayout);
        waitForText(app.follow(), "No Details Available");

        Server.stop(); // the phone is online but the server cannot be reached
        List<Throwable> crashes = new ArrayList<>();
        // Background threads that throw would otherwise die unnoticed; this handler collects their
        // exceptions so the test can assert there were none.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
        tap(settings, R.id.aboutLineaLayout);
        Activity about = app.follow();
        // Forty rounds of 50 ms sleep plus looper idling give the failing HTTP call about two
        // seconds to finish or crash.
        for (int i = 0; i < 40; i++) { Thread.sleep(50); AppDriver.idle(10); }
        // Restored before any assertion runs, so a failing assert leaves no handler behind for
        // later tests.
        Thread.setDefaultUncaughtExceptionHandler(null);
        assertEquals(List.of(), crashes);
        assertFalse(about.isFinishing());
        waitForText(about, "No Details Available");
        // A failed fetch must not store anything, so the "ABOUT" preference stays null.
        assertEquals(null, com.dorrevex.universalapp.controller.helper.SharePreference.getdata(settings, "ABOUT"));

        // Offline and with nothing saved, the app does not open the about screen at all and shows
        // a dialog instead.
        shadowOf((ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(settings, R.id.aboutLineaLayout);
        assertEquals(null, shadowOf(settings).getNextStartedActivity());
        assertTrue(AppDriver.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text(R.string.no_about_info)));
    }

    /** The server names the page, but fetching the page itself fails. */
    @Test
    public void aboutPageThatCannotBeFetchedShowsNoDetails() throws Exception {
        AboutApi.pages.put("1", "<b>Printing since 1937</b>");
        AboutApi.start();
        // Registered after start(), so this route answers the page request with a 503, while the
        // step that names the page still succeeds.
        Server.route("/page.php", r -> Server.Response.json(503, "{}"));
        tap(settings, R.id.aboutLineaLayout);
        Activity about = app.follow();
        waitForText(about, "No Details Available");
        // Once the fetch has failed, the spinner must be hidden, not left running next to the
        // fallback text.
        assertEquals(View.GONE, about.findViewById(R.id.progressbar).getVisibility());
    }

    @Test
    public void quickTipsListAnswersAndReplaysTheTour() throws Exception {
        tap(settings, R.id.quicktips_linearlayout);
        Activity tips = app.follow();
        assertEquals(QuickTipsActivity.class, tips.getClass());
        ((ExpandableListView) tips.findViewById(R.id.quick_tips_expandable_list)).expandGroup(0);
        // Expanding group 0 only marks it open; idling lets the list lay out the answer row before
        // its text is read.
        AppDriver.idle(100);
        assertTrue(AppDriver.texts(tips).containsAll(List.of(text(R.string.query_first), text(R.string.query_first_ans), text(R.string.query_third))));

        tap(tips, R.id.app_quickRelativeLayout);
        // Peeked, not taken, so app.follow() below can still build the tour from this same intent.
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(tips).peekNextStartedActivityForResult();
        // The result comes back to the tips screen under this request code, which receiveResult
        // below delivers to.
        assertEquals(1020, started.requestCode);
        // The tour is started without KEY_FROM, as it is when the tips screen starts it.
        assertFalse(started.intent.hasExtra("KEY_FROM"));
        assertEquals("tutorial_started", events().get(events().size() - 1));
        // Cleared so that the later assertion sees only events logged when the tour's result
        // arrives.
        FirebaseAnalytics.LAST_EVENTS.clear();
        Activity tour = app.follow();
        assertEquals(QuickTipsViewPagerActivity.class, tour.getClass());
        // Three taps on Next step past the last page, which ends the tour with RESULT_OK.
        for (int i = 0; i < 3; i++) tap(tour, R.id.quick_tips_next);
        assertTrue(tour.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tour).getResultCode());
        // Replaying the tour from Quick Tips leaves the onboarding flag unset.
        assertFalse(com.dorrevex.universalapp.controller.helper.SharePreference.getBoolean(settings, "IS_ONBOARDING_COMPLETED"));

        // Hands the tour's result back to the tips screen as the system would, which logs
        // tutorial_ended and closes Quick Tips.
        shadowOf(tips).receiveResult(started.intent, shadowOf(tour).getResultCode(), null);
        assertEquals(List.of("tutorial_ended"), events());
        assertTrue(tips.isFinishing());
    }

    @Test
    public void supportWritesAMailOrSaysThereIsNoMailApp() {
        tap(settings, R.id.supportLinearLayout);
        // The mail intent is wrapped in a chooser; the real mail intent is read from the chooser's
        // EXTRA_INTENT.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + text(R.string.send_email), mail.getDataString());
        assertEquals(text(R.string.email_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text(R.string.email_text), mail.getStringExtra(Intent.EXTRA_TEXT));

        // From here Robolectric resolves started intents against installed apps; with no mail app
        // the start fails and the screen must toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tap(settings, R.id.supportLinearLayout);
        assertEquals(text(R.string.there_are_no_email_clients_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSettingsConnectAndDisconnectAccounts() throws Exception {
        // Instagram was signed in before (the picker's stand-in signs no one in)
        settings.getSharedPreferences("ly.kite.instagramphotopicker.PREFERENCE_FILE", 0).edit()
                .putString("ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN", "token").apply();
        // The token saved above under the picker's preference keys is what makes the first row
        // read Instagram as connected.
        tap(settings, R.id.shareLineaLayout);
        // Settings starts the share screen for a result under this request code; the receiveResult
        // call at the end depends on it.
        assertEquals(257, shadowOf(settings).peekNextStartedActivityForResult().requestCode);
        Activity share = app.follow();
        // Rows are read as name and status pairs in row order: Instagram, Facebook, Google.
        assertEquals(List.of("Instagram", text(R.string.connected), "Facebook", text(R.string.not_connected), "Google", text(R.string.not_connected)), rows(share));
        assertTrue(toggle(share, 0).isChecked());

        toggle(share, 0).performClick(); // disconnect Instagram
        toggle(share, 1).performClick(); // Facebook's sign-in signs no one in
        // Lets the Facebook sign-in attempt finish and the row redraw before Google's toggle is
        // tapped.
        AppDriver.idle(100);
        toggle(share, 2).performClick(); // Google's sign-in screen reports "not signed in"
        // The Google toggle opens a separate screen with action googleLogin; its "not signed in"
        // answer comes back while idling.
        Activity google = app.follow();
        assertEquals("googleLogin", google.getIntent().getStringExtra("action"));
        AppDriver.idle(100);
        assertEquals(List.of("Instagram", text(R.string.not_connected), "Facebook", text(R.string.not_connected), "Google", text(R.string.not_connected)), rows(share));
        // All three toggles must end unchecked, matching the "not connected" text of every row.
        for (int i = 0; i < 3; i++) assertFalse(toggle(share, i).isChecked());

        tap(share, R.id.close_imageview);
        assertTrue(share.isFinishing());
        // Delivers the share screen's result to Settings, which then sets RESULT_OK itself.
        shadowOf(settings).receiveResult(new Intent(settings, SocialMediaActivity.class), shadowOf(share).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
    }

    /** A row the list draws again for another account (as it does with the rows it recycles) signs no one out. */
    @Test
    public void aRowDrawnForAnotherAccountChangesNoAccount() throws Exception {
        // The same preference file and key as the share test, read back afterwards to see whether
        // Instagram was signed out.
        android.content.SharedPreferences picker = settings.getSharedPreferences("ly.kite.instagramphotopicker.PREFERENCE_FILE", 0);
        picker.edit().putString("ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN", "token").apply();
        tap(settings, R.id.shareLineaLayout);
        RecyclerView list = app.follow().findViewById(R.id.recyclerViewSocialAccounts);
        // Binding position 1 into the holder of position 0 mimics a recycled row; the Instagram
        // token must survive it.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 1); // Instagram's row now shows Facebook
        assertEquals("token", picker.getString("ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN", null));
    }

    /**
     * For each laid-out row, the account name texts come before the status texts, so three rows
     * give six strings in row order.
     */
    private static List<String> rows(Activity share) {
        List<String> texts = new ArrayList<>();
        RecyclerView list = share.findViewById(R.id.recyclerViewSocialAccounts);
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.addAll(AppDriver.texts(list.getChildAt(i).findViewById(R.id.tvSocialAccountName)));
            texts.addAll(AppDriver.texts(list.getChildAt(i).findViewById(R.id.tvAccountUserName)));
        }
        return texts;
    }

    /**
     * The row index is a child index among the laid-out rows, so it matches the account position
     * only while the list is not scrolled.
     */
    private static ToggleButton toggle(Activity share, int row) {
        RecyclerView list = share.findViewById(R.id.recyclerViewSocialAccounts);
        return list.getChildAt(row).findViewById(R.id.toggleBtnAccount);
    }

    /** Opens Settings while the backend gives that version status; returns its version dialog, if any. */
    private android.app.DialogFragment versionDialog(String status) throws Exception {
        // The status is set before the screen opens, because Settings checks the version on start.
        CloudBackend.setVersionStatus(status);
        // A sticky connectivity broadcast is still delivered to receivers registered later, so the
        // new screen sees the network as up and runs its version check.
        settings.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Activity screen = app.open(SettingsActivity.class, new Intent());
        // Polls up to 60 times at 50 ms, about three seconds, stopping as soon as a fragment
        // tagged "dialog" exists; if none appears the method returns null.
        for (int i = 0; i < 60 && screen.getFragmentManager().findFragmentByTag("dialog") == null; i++) {
            Thread.sleep(50);
            AppDriver.idle(10);
        }
        return (android.app.DialogFragment) screen.getFragmentManager().findFragmentByTag("dialog");
    }

    @Test
    public void appUpdatePromptOpensTheStore() throws Exception {
        CloudBackend.start();
        android.app.DialogFragment dialog = versionDialog("NotSupported");
        // An unsupported version offers only OK, with no way to decline.
        assertEquals(List.of(text(R.string.version_string), text(R.string.ok)), AppDriver.texts(dialog.getView()));
        Activity screen = dialog.getActivity();
        dialog.getView().findViewById(R.id.textViewOk).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=com.dorrevex.universalapp&hl=en", shadowOf(screen).getNextStartedActivity().getDataString());
        // For an unsupported version, OK also closes Settings after sending the user to the store.
        assertTrue(screen.isFinishing());

        // recommended: declined today, it waits for another day; accepted, the screen stays
        dialog = versionDialog("NewVersionRecommended");
        assertEquals(List.of(text(R.string.version_string1), text(R.string.no), text(R.string.yes)), AppDriver.texts(dialog.getView()));
        screen = dialog.getActivity();
        dialog.getView().findViewById(R.id.textViewCancel).performClick();
        assertFalse(screen.isFinishing());
        // Declining stores a non-empty date under APP_UPDATE_NO_DATE; the next check compares
        // against it.
        assertFalse(com.dorrevex.universalapp.controller.helper.SharePreference.getdata(settings, "APP_UPDATE_NO_DATE").isEmpty());
        // A check on the same day as the refusal shows no dialog, so the helper returns null.
        assertEquals(null, versionDialog("NewVersionRecommended"));
        // An old stored date makes the refusal count as a past day, so the prompt comes back.
        com.dorrevex.universalapp.controller.helper.SharePreference.putdata(settings, "APP_UPDATE_NO_DATE", "01/01/2000");
        dialog = versionDialog("NewVersionRecommended");
        screen = dialog.getActivity();
        dialog.getView().findViewById(R.id.textViewOk).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen).getNextStartedActivity().getAction());
        // For a recommended update, accepting opens the store but leaves Settings open.
        assertFalse(screen.isFinishing());
    }

    /** The screen is rotated while the prompt is open: the prompt the system brings back reads and answers the same. */
    @Test
    public void appUpdatePromptOutlivesARotation() throws Exception {
        CloudBackend.start();
        versionDialog("NewVersionRecommended");
        // If the recreated screen's own check found this status, it would show no prompt, so any
        // prompt found after recreation is the one restored by the system.
        CloudBackend.setVersionStatus("Ok"); // the screen checks again when recreated: no second prompt
        // The last controller the driver stored is the Settings screen opened inside
        // versionDialog.
        org.robolectric.android.controller.ActivityController<? extends Activity> screen = app.screens.get(app.screens.size() - 1);
        screen.recreate();
        // About one second of idling lets the recreated screen finish its startup and the fragment
        // come back.
        for (int i = 0; i < 20; i++) { Thread.sleep(50); AppDriver.idle(10); }
        android.app.DialogFragment dialog = (android.app.DialogFragment) screen.get().getFragmentManager().findFragmentByTag("dialog");
        assertEquals(List.of(text(R.string.version_string1), text(R.string.no), text(R.string.yes)), AppDriver.texts(dialog.getView()));
        // Tapping OK on the restored dialog must still reach the new activity and start the store
        // intent.
        dialog.getView().findViewById(R.id.textViewOk).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void deviceAndSyncRowsShowOnlyWhileAPrinterIsConnected() {
        // Both rows start hidden because @Before set printer status 0.
        View device = settings.findViewById(R.id.deviceLineaLayout), sync = settings.findViewById(R.id.syncphotoLineaLayout);
        assertEquals(View.GONE, device.getVisibility());
        assertEquals(View.GONE, sync.getVisibility());
        // The broadcast is limited to the app's package, so only the app's own receivers see it.
        settings.sendBroadcast(new Intent("ALERT_DEVICE_CONNECTED").setPackage(settings.getPackageName()));
        AppDriver.idle(100);
        assertEquals(View.VISIBLE, device.getVisibility());
        assertEquals(View.VISIBLE, sync.getVisibility());
        // The address is that of the main connected device, so this disconnect is taken to be the
        // printer's own, which hides both rows again.
        settings.sendBroadcast(new Intent("ALERT_DEVICE_DISCONNECTED").setPackage(settings.getPackageName())
                .putExtra("device_address", BluetoothConn.MainConnectedBluetoothDeviceAddress));
        AppDriver.idle(100);
        assertEquals(View.GONE, device.getVisibility());
        assertEquals(View.GONE, sync.getVisibility());
        // The cross closes Settings.
        tap(settings, R.id.linearLayoutCross);
        assertTrue(settings.isFinishing());
    }
}
