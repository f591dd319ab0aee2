/*
 * Checks the SDK's in-app messages as the app shows them, against InappBackend: a logged analytics
 * event triggers a message configured for it, which appears as an AlertDialog and is recorded at
 * the backend as displayed. setUp seeds three messages and clears any earlier Copilot; connect and
 * log use Copilot.getInstance, so each test first opens a screen or starts the app, which sets
 * Copilot up. Since the message list and configuration arrive asynchronously, logUntilShown
 * repeats an event until a new dialog appears instead of logging it once.
 */
package com.dorrevex.universalapp;

import static com.dorrevex.universalapp.AppDriver.waitUntil;
import static com.dorrevex.universalapp.CloudTest.answer;
import static com.dorrevex.universalapp.CloudTest.event;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;

import com.cyvotia.analytics.AbstractAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.facade.impl.manage.CopilotConnectAccess;
import com.dorrevex.universalapp.controller.analytics.TapPurchasePaperEvent;
import com.dorrevex.universalapp.controller.analytics.TapSharePhotoEvent;
import com.dorrevex.universalapp.view.activity.MainActivity;
import com.dorrevex.universalapp.view.activity.SettingsOptionsActivity;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import standin.InappBackend;

@RunWith(RobolectricTestRunner.class)
public class InappTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        // Ends and drops any instance an earlier test left, so its polling takes none of this
        // test's events.
        CloudTest.freshCopilot();
        InappBackend.start();
        synchronized (FirebaseAnalytics.LAST_EVENTS) {
            FirebaseAnalytics.LAST_EVENTS.clear();
        }
        // listed first, but the app registers no navigation handler, so it is filtered out
        InappBackend.addMessage("m0", "tap_purchase_paper", "open_shop", "Shop", "Visit the shop", "Go");
        // Two buttons, so its dialog shows four texts.
        InappBackend.addMessage("m1", "tap_purchase_paper", null, "Paper", "Running low on paper?", "Order", "Later");
        InappBackend.addMessage("m2", "tap_share_photo", null, "Share", "Share more photos", "OK");
    }

    @After
    public void tearDown() throws Exception {
        CloudTest.freshCopilot();
    }

    private static CopilotConnectAccess connect() {
        return Copilot.getInstance().Manage.CopilotConnect;
    }

    private static void log(AbstractAnalyticsEvent event) {
        // Logs through the instance the opened screen set up.
        Copilot.getInstance().Report.logEvent(event);
        // idle(500) loops for t = 0 to 500 in steps of 100, six passes, so the looper advances 600
        // ms per log.
        AppDriver.idle(500);
    }

    /**
     * Logs the event until a new dialog shows (the message list may still be on its way; until it
     * is in, the event triggers nothing) and gives that dialog.
     */
    private static AlertDialog logUntilShown(AbstractAnalyticsEvent event, AlertDialog previous) {
        // At most 120 logs; identity with previous means no new dialog yet, and a null previous
        // accepts any dialog.
        for (int i = 0; i < 120 && ShadowAlertDialog.getLatestAlertDialog() == previous; i++) log(event);
        assertNotSame(previous, ShadowAlertDialog.getLatestAlertDialog());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void signUp() throws Exception {
        assertEquals("ok", answer(connect().Auth.signup().withNoGdprConsentRequired().anonymously().build()));
    }

    @Test
    public void messageTriggeredAfterGuestSignupIsShownOverTheScreenAndRecorded() throws Exception {
        CloudTest.startAsGuest(app);
        Activity main = app.follow();
        assertEquals(MainActivity.class, main.getClass());

        AlertDialog dialog = logUntilShown(new TapPurchasePaperEvent(), null);
        assertTrue(dialog.isShowing());
        // The dialog's context wraps the main activity, so it is shown over the current screen.
        assertSame(main, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // Order as read from the dialog's views: title, message, then Later before Order.
        assertEquals(List.of("Paper", "Running low on paper?", "Later", "Order"), AppDriver.texts(dialog.getWindow().getDecorView()));
        // Only m1 is recorded for user-1; m0, seeded first, was skipped.
        waitUntil(() -> Map.of("user-1", List.of("m1")).equals(InappBackend.displayed()));
        assertEquals("m1", event("inapp_message_triggered").getString("message_id"));
        assertEquals("m1", event("inapp_message_displayed").getString("message_id"));
    }

    @Test
    public void nextMessageWaitsForTheTouchPolicyInterval() throws Exception {
        // Activated, with 10 s required between messages.
        InappBackend.configure(true, 10);
        // Opening a screen sets Copilot up, which connect and log need.
        app.open(SettingsOptionsActivity.class, new Intent());
        signUp();
        AlertDialog first = logUntilShown(new TapPurchasePaperEvent(), null);
        // The interval is measured from here, just after the first dialog appeared.
        long shown = System.currentTimeMillis();
        first.dismiss();

        // triggered within the 10 s the configuration asks between messages: not shown
        log(new TapSharePhotoEvent());
        // m2 was triggered, so the message list was in, yet no new dialog followed.
        waitUntil(() -> "m2".equals(event("inapp_message_triggered").getString("message_id")));
        AppDriver.idle(200);
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());

        // Sleeps out the rest of the 10 s, e.g. 6.8 s if 3.2 s have passed since shown.
        Thread.sleep(Math.max(0, shown + 10_000 - System.currentTimeMillis()));
        logUntilShown(new TapSharePhotoEvent(), first);
        waitUntil(() -> Map.of("user-1", List.of("m1", "m2")).equals(InappBackend.displayed()));
    }

    @Test
    public void nothingIsShownWithoutSessionOrActivation() throws Exception {
        // Not activated, with no interval.
        InappBackend.configure(false, 0);
        app.open(SettingsOptionsActivity.class, new Intent());
        // Logged before any sign-up, with no session to show a message in.
        log(new TapPurchasePaperEvent());
        signUp();
        waitUntil(() -> InappBackend.requests().contains("user-1 configuration"));
        log(new TapPurchasePaperEvent());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The configuration is the only request; with activation off no message list was asked
        // for.
        assertEquals(List.of("user-1 configuration"), InappBackend.requests());

        // the next session is activated and shows the first message; once it ended, the second one is not shown
        InappBackend.configure(true, 0);
        // Ends the first session, so the next sign-up opens a new one, as user-2, under the
        // activated configuration.
        assertEquals("ok", answer(connect().Auth.logout().build()));
        signUp();
        AlertDialog shown = logUntilShown(new TapPurchasePaperEvent(), null);
        waitUntil(() -> Map.of("user-2", List.of("m1")).equals(InappBackend.displayed()));
        assertEquals("ok", answer(connect().Auth.logout().build()));
        log(new TapSharePhotoEvent());
        // Still the first dialog: after the logout the share event showed nothing.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }
}
