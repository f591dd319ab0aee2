/*
 * Exercises the app's cloud account and printer association against CloudBackend, either by
 * driving its screens through AppDriver or by calling the Copilot SDK's request builders directly
 * and collecting their callbacks with answer. Each test starts with no Copilot singleton, a
 * started backend and an empty FirebaseAnalytics.LAST_EVENTS list, and drops the singleton again
 * at the end, so no test sees another's session or events. Analytics events double as progress
 * signals: event and attempted poll LAST_EVENTS to learn how far the app has got. Printer tests
 * borrow PrinterTest's setup, connection flow and polling, and call its tearDown in finally.
 */
package com.dorrevex.universalapp;

import static com.dorrevex.universalapp.AppDriver.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.viewpager.widget.ViewPager;

import com.cyvotia.authentication.interfaces.SessionLifeTimeListener;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.TokenProviderContainer;
import com.cyvotia.core.configuration.ManifestConfigurationProvider;
import com.cyvotia.core.facade.impl.manage.CopilotConnectAccess;
import com.cyvotia.core.facade.impl.manage.ManageAccess;
import com.cyvotia.core.facade.impl.report.ReportAccessImpl;
import com.cyvotia.core.network.Executable;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.core.storage.CopilotSharedPrefsImpl;
import com.cyvotia.inapp.InappManagerPrivateApi;
import com.cyvotia.thing.model.ThingModel;
import com.cyvotia.thing.model.enums.UpdateThingError;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.cyvotia.authentication.model.enums.ResetPasswordError;
import com.dorrevex.universalapp.controller.analytics.FirebaseAnalyticsEventLogProvider;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.printer.PrinterTest;
import com.dorrevex.universalapp.view.activity.BaseActivity;
import com.dorrevex.universalapp.view.activity.MainActivity;
import com.dorrevex.universalapp.view.activity.PrintPreviewActivity;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import standin.CloudBackend;
import standin.Server;

@RunWith(RobolectricTestRunner.class)
public class CloudTest {
    /**
     * Keeps the controller of every screen this test opens or follows.
     */
    private final AppDriver app = new AppDriver();
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Drops any Copilot an earlier test left before the backend starts, so this test's screens
        // set up a new instance on this test's Application.
        freshCopilot();
        CloudBackend.start();
        // Cleared under the list's own lock, the same lock event and attempted hold while reading
        // it.
        synchronized (FirebaseAnalytics.LAST_EVENTS) {
            FirebaseAnalytics.LAST_EVENTS.clear();
        }
    }

    @After
    public void tearDown() throws Exception {
        freshCopilot();
    }

    /** Copilot keeps one instance in a static field; each test's Application gets its own. */
    public static void freshCopilot() throws Exception {
        // Private static field read by reflection; a renamed field makes getDeclaredField throw
        // and fails every test in setUp.
        Field instance = Copilot.class.getDeclaredField("msInstance");
        instance.setAccessible(true);
        // the old instance's in-app part would go on polling and taking the analytics events
        if (instance.get(null) != null) ((InappManagerPrivateApi) ((Copilot) instance.get(null)).InAppMessages).onLoggedInSessionEnded();
        // Static field, so the receiver passed to get and set is null.
        instance.set(null, null);
    }

    /** Sets Copilot up as the app's screens do. */
    private Copilot copilot() {
        // Registers FirebaseAnalyticsEventLogProvider as the single event log provider, the one
        // whose events the assertions read back.
        return Copilot.setup(context, new ArrayList<>(Collections.singletonList(new FirebaseAnalyticsEventLogProvider(context))));
    }

    private CopilotConnectAccess connect() {
        // Called at each use rather than cached, so it reads whatever Copilot holds at that
        // moment.
        return copilot().Manage.CopilotConnect;
    }

    /** Runs a request; gives its result ("ok" for none) or its error constant. */
    static <S, E extends Enum<E>> Object answer(Executable<S, E> request) throws Exception {
        // Completed by whichever callback runs first; CompletableFuture ignores any later
        // completion.
        CompletableFuture<Object> answer = new CompletableFuture<>();
        request.execute(new RequestListener<S, E>() {
            // A null result becomes the string ok, so a void success compares with
            // assertEquals("ok", ...) and differs from an error constant.
            @Override public void success(S result) { answer.complete(result == null ? "ok" : result); }
            @Override public void error(E error) { answer.complete(error); }
        });
        // Throws TimeoutException if neither callback runs within 10 seconds, failing the test
        // instead of hanging it.
        return answer.get(10, TimeUnit.SECONDS);
    }

    /** The parameters of the last event of that name the Firebase stand-in got, or null. */
    static Bundle event(String name) {
        synchronized (FirebaseAnalytics.LAST_EVENTS) {
            Bundle found = null;
            // Walks the whole list and overwrites found on each match, so the last event of that
            // name wins.
            for (Pair<String, Bundle> e : FirebaseAnalytics.LAST_EVENTS) if (e.first.equals(name)) found = e.second;
            return found;
        }
    }

    /** A start after consent, as a guest who was offline before: the app signs the guest up. */
    static void startAsGuest(AppDriver app) {
        SharePreference.putBoolean(RuntimeEnvironment.getApplication(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
        SharePreference.putBoolean(RuntimeEnvironment.getApplication(), "IS_GUEST_USER_OFFLINE", true);
        // launch gives the splash screen 5.1 s of looper time; the sign-up finishes
        // asynchronously, hence the polling wait after it.
        app.launch();
        // the sign-up callback navigates, then writes its flags, then logs the event
        waitUntil(() -> event("signup") != null);
    }

    @Test
    public void guestSignsUpAtStartThenMainScreenLogsInSilently() throws Exception {
        startAsGuest(app);
        // Exactly one user exists, so the start signed the guest up once.
        assertEquals(Collections.singleton("user-1"), CloudBackend.users().keySet());
        assertEquals("android", CloudBackend.users().get("user-1").get("osType").getAsString());
        // The offline-guest flag that startAsGuest set is cleared after the sign-up.
        assertFalse(SharePreference.getBoolean(context, "IS_GUEST_USER_OFFLINE"));
        assertEquals("user-1", event("signup").getString("user_id"));
        // Kept to detect the main screen's silent login, which replaces the access token.
        String firstToken = connect().getAuthTokenProvider().getAccessToken();

        // follow opens the activity the splash screen started after the sign-up.
        Activity main = app.follow();
        assertEquals(MainActivity.class, main.getClass());
        // Polls until the token differs from firstToken; the single-entry map checked next then
        // shows the backend dropped the first token instead of keeping both.
        waitUntil(() -> !firstToken.equals(connect().getAuthTokenProvider().getAccessToken()));
        // the refresh replaced the session at the backend too
        assertEquals(Collections.singletonMap(connect().getAuthTokenProvider().getAccessToken(), "user-1"), CloudBackend.accessTokens());
        // Carries user-1, so the gallery's screen_load was logged after the session was in place.
        Bundle gallery = event("screen_load");
        assertEquals("gallery", gallery.getString("screen_name"));
        assertEquals("user-1", gallery.getString("user_id"));
        assertEquals("5.2.1", gallery.getString("copilot_sdk_version"));
    }

    @Test
    public void silentLoginWithoutSessionMarksLoginExpired() throws Exception {
        // Opened directly, with no launch or sign-up, so the silent login finds no stored session.
        app.open(MainActivity.class, new Intent().putExtra("silentLogin", "silentLogin"));
        // Polled because the silent login completes asynchronously.
        waitUntil(() -> SharePreference.getBoolean(context, "IS_LOGIN_SESSION_EXPIRED"));
        assertFalse(connect().getAuthTokenProvider().canLoginSilently());
    }

    @Test
    public void sessionStartsAtSignupAndStoredStartEndsAtLogout() throws Exception {
        List<String> calls = new ArrayList<>();
        SessionLifeTimeListener listener = new SessionLifeTimeListener() {
            @Override public void onLoggedInSessionStarted(String userId) { calls.add("start " + userId); }
            @Override public void onLoggedInSessionEnded() { calls.add("end"); }
        };
        // One storage shared by both ManageAccess instances, so the second sees what the first
        // stored, as after a restart.
        CopilotSharedPrefsImpl storage = new CopilotSharedPrefsImpl(context);
        CopilotConnectAccess first = manage(storage, listener);
        assertEquals("ok", answer(first.Auth.signup().withNoGdprConsentRequired().anonymously().build()));
        // The fetched user's id shows the session belongs to the user the backend just created.
        assertEquals("user-1", ((UserMeModel) answer(first.User.fetchMe().build())).getUser().getID());

        // the next start finds the stored session
        CopilotConnectAccess next = manage(storage, listener);
        // The second instance found the first one's session in the shared storage, and building it
        // fired the second start user-1.
        assertTrue(next.getAuthTokenProvider().canLoginSilently());
        assertEquals("ok", answer(next.Auth.logout().build()));
        // One start from the sign-up on first, one from next finding the stored session, then one
        // end from the logout.
        assertEquals(List.of("start user-1", "start user-1", "end"), calls);
        assertFalse(next.getAuthTokenProvider().canLoginSilently());
        // Both token maps are empty, so the logout removed the session at the backend as well as
        // locally.
        assertTrue(CloudBackend.accessTokens().isEmpty());
        assertTrue(CloudBackend.refreshTokens().isEmpty());

        // with the backend out of reach the logout is still done here
        assertEquals("ok", answer(next.Auth.signup().anonymously().build()));
        Server.stop();
        // Its answer is not asserted; the listener's end call and the cleared stored token show
        // the local logout happened anyway.
        answer(next.Auth.logout().build());
        assertEquals("end", calls.get(calls.size() - 1));
        assertNull(storage.getAccessToken());
    }

    /**
     * Builds the SDK's manage part directly instead of through Copilot.setup, so each call gets
     * its own instance with the given storage and session listener.
     */
    private CopilotConnectAccess manage(CopilotSharedPrefsImpl storage, SessionLifeTimeListener listener) {
        return new ManageAccess(context, new ManifestConfigurationProvider(context), storage, new TokenProviderContainer(),
                new ReportAccessImpl(false, new ArrayList<>()), listener).CopilotConnect;
    }

    @Test
    public void connectedPrinterIsAssociatedReportsItsBatteryAndCarriesItsIdInPrintEvents() throws Exception {
        // PrinterTest supplies the printer, the connection flow, polling and its own AppDriver;
        // setUp and tearDown are paired through the finally below.
        PrinterTest rig = new PrinterTest();
        rig.setUp();
        try {
            startAsGuest(rig.app);
            // Thing ids are the printer's Bluetooth address without colons, e.g. AA:BB:CC:DD:EE:FF
            // becomes AABBCCDDEEFF.
            String id = rig.printer.device.getAddress().replace(":", "");
            BaseActivity main = rig.startConnected();
            rig.waitFor(() -> id.equals(associatedThing()));
            CloudBackend.Thing thing = CloudBackend.things().get(id);
            // Owner, firmware and model as sent at association: the printer reads firmware 2.05
            // and model 1.1.
            assertEquals(List.of("user-1", "2.05", "1.1"), List.of(thing.owner, thing.firmware, thing.model));
            assertEquals(id, event("thing_info").getString("thing_id"));

            // the battery asked as the firmware screen asks it, a page printed from the editor's preview, the battery again
            rig.printer.setBattery(2);
            // With battery level 2 set, the status expected at the backend is battery_status=60.
            main.getPrinterBatteryStatus();
            rig.waitFor(() -> reported(thing).equals(List.of("battery_status=60")));
            PrintPreviewActivity.show(main, Bitmap.createBitmap(1280, 816, Bitmap.Config.ARGB_8888), "", "1");
            // The preview's pages are built after its onStart, as on a phone, so the "PRINT_CMD_ISSUED" left by
            // the connection starts no print of its own (see PrintTest).
            ShadowPausedAsyncTask.overrideExecutor(task -> new Handler(Looper.getMainLooper()).post(task));
            // Created while AsyncTasks are posted to the main looper, so its page-building tasks
            // run after its onStart.
            Activity preview = rig.app.follow();
            // Reset right after creating the screen, so later AsyncTasks use Robolectric's default
            // executor again.
            ShadowPausedAsyncTask.overrideExecutor(null);
            // Waits for the first page before tapping next, which starts the print.
            rig.waitFor(() -> ((ViewPager) preview.findViewById(R.id.viewpager_images)).getChildCount() > 0);
            preview.findViewById(R.id.button_next).performClick();
            rig.waitFor(() -> event("consumable_usage") != null);
            assertEquals(id, event("consumable_usage").getString("thing_id"));
            // Level 0 is expected to report battery_status=5.
            rig.printer.setBattery(0);
            main.getPrinterBatteryStatus();
            // each open screen (home and the print progress) passes the answer on
            rig.waitFor(() -> reported(thing).contains("battery_status=5"));
            // Home and print progress can report the same answer, so distinct drops repeats and
            // only the order 60 then 5 is checked.
            assertEquals(List.of("battery_status=60", "battery_status=5"), reported(thing).stream().distinct().collect(Collectors.toList()));
            assertEquals("1.1", thing.name);
        } finally {
            rig.tearDown();
        }
    }

    @Test
    public void printerTheUserAssociatedOnAnEarlierInstallIsFoundAndUpdated() throws Exception {
        PrinterTest rig = new PrinterTest();
        rig.setUp();
        try {
            startAsGuest(rig.app);
            String id = rig.printer.device.getAddress().replace(":", "");
            // Two things exist before the app connects, one with another id and one with the
            // printer's id, as an earlier install would have left them.
            assertTrue(answer(connect().Thing.associateThing("0A1B2C3D4E5F", "2.05", "1.0").build()) instanceof ThingModel);
            assertTrue(answer(connect().Thing.associateThing(id, "2.05", "1.1").build()) instanceof ThingModel);
            rig.startConnected();
            rig.waitFor(() -> id.equals(associatedThing()));
            // The existing thing gets the name 1.1, and this connection reports a single status,
            // battery_status=0.
            rig.waitFor(() -> "1.1".equals(CloudBackend.things().get(id).name));
            assertEquals(List.of("battery_status=0"), reported(CloudBackend.things().get(id)));
        } finally {
            rig.tearDown();
        }
    }

    @Test
    public void anAssociationThatFailedIsTriedAgainAtTheNextConnection() throws Exception {
        PrinterTest rig = new PrinterTest();
        rig.setUp();
        try {
            startAsGuest(rig.app);
            String id = rig.printer.device.getAddress().replace(":", "");
            // Out of the server's reach at the first connection: the user's things cannot be fetched.
            Server.stop();
            rig.startConnected();
            // The first thing_info event marks the first association attempt.
            attempted(rig, 1);
            // In reach at the next, but the printer is another user's: the association is refused.
            Server.start();
            // The printer's id owned by user-9, put straight into the backend's map.
            CloudBackend.Thing others = new CloudBackend.Thing();
            others.owner = "user-9";
            others.physicalId = id;
            CloudBackend.things().put(id, others);
            // Disconnecting leads to the next connection, which tries the association again.
            rig.printer.disconnect();
            attempted(rig, 2);
            // That user gives it up; the next connection associates it.
            CloudBackend.things().remove(id);
            rig.printer.disconnect();
            // The third connection, with the thing removed, associates it to user-1.
            rig.waitFor(() -> id.equals(associatedThing()));
            assertEquals("user-1", CloudBackend.things().get(id).owner);
        } finally {
            rig.tearDown();
        }
    }

    /** Waits until the app has begun its n-th association of the printer, and a second more for the server's answer. */
    private static void attempted(PrinterTest rig, int n) throws Exception {
        // Counts thing_info events under the list's lock and needs the count to equal n exactly.
        rig.waitFor(() -> {
            synchronized (FirebaseAnalytics.LAST_EVENTS) {
                return FirebaseAnalytics.LAST_EVENTS.stream().filter(e -> e.first.equals("thing_info")).count() == n;
            }
        });
        // Each pass advances the looper 100 ms (idle(50) runs for t = 0 and t = 50) and sleeps at
        // least 54 ms, about 1.1 s of real time over 20 passes.
        for (int i = 0; i < 20; i++) {
            AppDriver.idle(50);
            Thread.sleep(50);
        }
    }

    /** The thing the app has marked associated (kept in its preferences), or null. */
    private String associatedThing() {
        // Mode 0 is Context.MODE_PRIVATE; the file and key are the ones the app writes.
        return context.getSharedPreferences("myPrefs", 0).getString("associated_thing_key", null);
    }

    /** The statuses reported for the thing, in order, as name=value. */
    private static List<String> reported(CloudBackend.Thing thing) {
        List<String> reported = new ArrayList<>();
        synchronized (CloudBackend.class) { // the backend's lock while it answers
            // Each status is a JSON object with name and value, joined as name=value, e.g.
            // battery_status=60.
            for (JsonElement status : thing.reportedStatuses)
                reported.add(status.getAsJsonObject().get("name").getAsString() + "=" + status.getAsJsonObject().get("value").getAsString());
        }
        return reported;
    }

    @Test
    public void errorsMapToTheListenersConstants() throws Exception {
        // No session yet, so fetchMe answers UnauthenticatedUser.
        assertEquals(FetchMeError.UnauthenticatedUser, answer(connect().User.fetchMe().build()));
        assertEquals(ResetPasswordError.InvalidParameters, answer(connect().User.resetPassword("anna").build()));
        assertEquals("ok", answer(connect().Auth.signup().anonymously().build()));
        // After the sign-up, a thing id the backend does not hold maps to ThingNotFound.
        assertEquals(UpdateThingError.ThingNotFound, answer(connect().Thing.updateThing("C10D00000009").withName("1.2").build()));
        Server.stop();
        // With Server stopped, the sign-up's failed connection maps to ConnectivityError.
        assertEquals(SignupAnonymouslyError.ConnectivityError, answer(connect().Auth.signup().anonymously().build()));
    }
}
