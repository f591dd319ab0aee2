/*
 * Walks the first-run flows: splash to consent screen, agreeing or declining, guest sign-up online
 * or offline, the privacy screen for those who decline twice, the quick-tips tour and
 * MainActivity, plus the sign-up and forgot-password screens. Each test begins with a fresh SDK
 * and a started CloudBackend, and checks outcomes through activity starts queued on the
 * application shadow, SharePreference flags and what CloudBackend recorded. Connectivity is
 * switched by replacing the shadow ConnectivityManager's active NetworkInfo. Starts after sign-up
 * can come late, so started() and next() poll until one is queued, while noScreenStarted checks at
 * once. The "/cloud/users/me" route that userFetchFails installs is removed after every test.
 */
package com.dorrevex.universalapp.view.activity;

import static com.dorrevex.universalapp.AppDriver.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.AppDriver;
import com.dorrevex.universalapp.CloudTest;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.FirebaseAnalyticsEventLogProvider;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import standin.CloudBackend;
import standin.Server;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final AppDriver app = new AppDriver();
    private final Context ctx = RuntimeEnvironment.getApplication();

    /** A new process: no SDK set up yet; the backend stand-in has no users. */
    @Before
    public void freshProcess() throws Exception {
        CloudTest.freshCopilot();
        CloudBackend.start();
    }

    /**
     * The connected NetworkInfo, kept so online(true) can restore it after online(false) set none.
     */
    private NetworkInfo network;

    private void online(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Captured only on the first call, because once set to null the manager would report no
        // network.
        if (network == null) network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(on ? network : null);
    }

    private static void awaitScreen() throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued for whoever reads it next.
        AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private Intent started() throws InterruptedException {
        awaitScreen();
        // getNextStartedActivity takes the intent off the queue, so later checks see only newer
        // starts.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private Activity next() throws Exception {
        awaitScreen();
        return app.follow();
    }

    private static void noScreenStarted() {
        // Checks at once without waiting, so it proves only that nothing is queued yet.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    private static void tapLink(TextView v, int n) {
        ((Spanned) v.getText()).getSpans(0, v.length(), ClickableSpan.class)[n].onClick(v);
    }

    private static void tapDialog(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        AppDriver.idle(500);
    }

    private Activity splashToConsent() throws Exception {
        // Launches from the launcher entry; the splash leads to the consent screen.
        app.launch();
        Activity agree = app.follow();
        assertEquals(AgreeActivity.class, agree.getClass());
        return agree;
    }

    /** Follows the app to the onboarding tour and pages through it to MainActivity. */
    private void tourToMain() throws Exception {
        Activity tour = next();
        assertEquals(QuickTipsViewPagerActivity.class, tour.getClass());
        // The tour is started with KEY_FROM true on this path.
        assertTrue(tour.getIntent().getBooleanExtra("KEY_FROM", false));
        Button next = tour.findViewById(R.id.quick_tips_next);
        tap(tour, R.id.quick_tips_next);
        tap(tour, R.id.quick_tips_next);
        // Two taps reach the last page, where the button reads "Done"; the third leaves the tour.
        assertEquals("Done", next.getText().toString());
        tap(tour, R.id.quick_tips_next);
        // MainActivity is checked by its queued intent, not opened.
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        // Finishing the tour stores the onboarding flag that the next start reads.
        assertTrue(SharePreference.getBoolean(ctx, "IS_ONBOARDING_COMPLETED"));
    }

    private void nextStartGoesToMain() throws Exception {
        // Resets the SDK as a new process would but keeps SharePreference, so the stored flags
        // must send the app straight to MainActivity, skipping consent and tour.
        CloudTest.freshCopilot();
        app.launch();
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
    }

    @Test
    public void acceptConsentReachesTourThenMainAndNextStartGoesToMain() throws Exception {
        Activity agree = splashToConsent();
        // Agreeing before ticking the radio button is refused with a toast and starts nothing.
        tap(agree, R.id.btnAgree);
        assertEquals("請查看用戶協議和隱私政策", ShadowToast.getTextOfLatestToast());
        noScreenStarted();
        tap(agree, R.id.radioButton);
        tap(agree, R.id.btnAgree);
        // Agreeing after ticking stores this flag before the tour opens.
        assertTrue(SharePreference.getBoolean(ctx, "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK"));
        tourToMain();
        nextStartGoesToMain();
    }

    /** Disagree, then continue as a guest from the dialog: the tour, then MainActivity. */
    private void declineThenGuest(boolean connected) throws Exception {
        Activity agree = splashToConsent();
        // Set after the consent screen opened, so only the guest path sees the chosen
        // connectivity.
        online(connected);
        tap(agree, R.id.btnDisAgree);
        tapDialog(DialogInterface.BUTTON_POSITIVE);
        tourToMain();
        // The guest is flagged offline exactly when no network was available.
        assertEquals(!connected, SharePreference.getBoolean(ctx, "IS_GUEST_USER_OFFLINE"));
    }

    /** The tour opens only after fetchMe has answered. */
    @Test
    public void declineThenGuestOnlineSignsUpAtBackendThenTourThenMain() throws Exception {
        declineThenGuest(true);
        // One sign-up, recorded by CloudBackend under id "user-1".
        assertEquals(Collections.singleton("user-1"), CloudBackend.users().keySet());
    }

    @Test
    public void declineThenGuestOfflineReachesTourThenMainAndNextStartSignsUpAndGoesToMain() throws Exception {
        declineThenGuest(false);
        // Offline, nothing reached the backend; the next start with a network signs the guest up.
        assertTrue(CloudBackend.users().isEmpty());
        online(true);
        nextStartGoesToMain();
        assertEquals(Collections.singleton("user-1"), CloudBackend.users().keySet());
    }

    /** Declines consent, then declines again in the dialog: the privacy screen for those who disagree. */
    private Activity declineTwice() throws Exception {
        Activity agree = splashToConsent();
        tap(agree, R.id.btnDisAgree);
        // The negative button declines a second time.
        tapDialog(DialogInterface.BUTTON_NEGATIVE);
        Activity disagree = app.follow();
        assertEquals(PrivacyPolicyDisagreeActivity.class, disagree.getClass());
        return disagree;
    }

    @Test
    public void declineTwiceThenAcceptAsGuestSignsUpAtBackendThenTour() throws Exception {
        Activity disagree = declineTwice();
        tap(disagree, R.id.btnAccept);
        tourToMain();
        assertEquals(Collections.singleton("user-1"), CloudBackend.users().keySet());
    }

    /** The backend answers the user fetch after sign-up with an error, e.g. as the connection drops. */
    private static void userFetchFails() {
        // The route answers 503 with an empty JSON object until the @After method removes it.
        Server.route("/cloud/users/me", r -> Server.Response.json(503, "{}"));
    }

    @After
    public void backendAnswersUserFetch() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(Server.class, "routes")).remove("/cloud/users/me");
    }

    /** The guest is signed up, so a failed user fetch does not keep either consent screen open. */
    @Test
    public void guestSignedUpReachesTourWhenTheUserFetchFails() throws Exception {
        userFetchFails();
        // The fetch fails after sign-up, yet the tour still opens and one user exists.
        declineThenGuest(true);
        assertEquals(Collections.singleton("user-1"), CloudBackend.users().keySet());
    }

    @Test
    public void guestSignedUpAfterDecliningTwiceReachesTourWhenTheUserFetchFails() throws Exception {
        userFetchFails();
        tap(declineTwice(), R.id.btnAccept);
        tourToMain();
    }

    /** Back during the splash leaves the app: no screen opens when its 5 s are up. */
    @Test
    public void backDuringTheSplashOpensNoScreenAfterIt() {
        // Opened directly with ACTION_MAIN; back finishes it during its wait.
        Activity splash = app.open(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        splash.onBackPressed();
        assertTrue(splash.isFinishing());
        // Drives the first screen through pause, stop and destroy as the system would after
        // finish.
        app.screens.get(0).pause().stop().destroy();
        // 5.1 s passes the splash's 5 s, so a pending start would be queued by now.
        AppDriver.idle(5100);
        noScreenStarted();
    }

    @Test
    public void declineOnPrivacyScreenLeavesTheApp() throws Exception {
        Activity disagree = declineTwice();
        // Declining here finishes the screen and starts nothing.
        tap(disagree, R.id.btnDecline);
        assertTrue(disagree.isFinishing());
        noScreenStarted();
    }

    @Test
    public void termsAndPrivacyOpenFromConsentAndAcceptingTermsOpensTour() throws Exception {
        Activity agree = splashToConsent();
        // The first link of the second label opens the privacy policy from its bundled asset.
        tapLink(agree.findViewById(R.id.lblTextSecond), 0);
        Activity privacy = app.follow();
        assertEquals(PrivacyPolicyActivity.class, privacy.getClass());
        WebView pv = privacy.findViewById(R.id.webview);
        assertEquals("file:///android_asset/privacy.html", shadowOf(pv).getLastLoadedUrl());
        tap(privacy, R.id.close_imageview);
        assertTrue(privacy.isFinishing());

        // The first link of the other label opens the terms.
        tapLink(agree.findViewById(R.id.lblText), 0);
        Activity terms = app.follow();
        assertEquals(TermsAndConditionsActivity.class, terms.getClass());
        WebView tv = terms.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/terms_and_conditions.html", shadowOf(tv).getLastLoadedUrl());
        // Accepting the terms continues to the tour as agreeing would.
        tap(terms, R.id.termsConditonButton);
        tourToMain();
    }

    /** SignUpActivity is started from screens that have set the SDK up (BaseActivity.onCreate). */
    private Activity openSignUp() {
        Copilot.setup(RuntimeEnvironment.getApplication(), Arrays.asList(new FirebaseAnalyticsEventLogProvider(ctx)));
        return app.open(SignUpActivity.class, new Intent().putExtra("KEY_FROM", true));
    }

    @Test
    public void signUpAsGuestWaitsForAConnectionThenSignsUpAtBackendAndOpensMain() throws Exception {
        // Offline before opening, so the no-connection bar shows as the screen is created.
        online(false);
        Activity signUp = openSignUp();
        View bar = signUp.findViewById(R.id.activity_sign_up_no_connection);
        assertEquals(View.VISIBLE, bar.getVisibility());
        tap(signUp, R.id.activity_sign_up_guest);
        // Guest sign-up while offline starts nothing.
        noScreenStarted();
        online(true);
        // Try-again rechecks the connection and hides the bar.
        tap(signUp, R.id.view_terms_signup_no_connection_try_again);
        assertEquals(View.GONE, bar.getVisibility());
        tap(signUp, R.id.activity_sign_up_guest);
        assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
        assertEquals(Collections.singleton("user-1"), CloudBackend.users().keySet());
        // Signed up online, so the guest is not flagged offline.
        assertFalse(SharePreference.getBoolean(ctx, "IS_GUEST_USER_OFFLINE"));
    }

    private Activity openForgotPassword() throws Exception {
        tap(openSignUp(), R.id.activity_sign_up_forgot_password);
        Activity forgot = app.follow();
        assertEquals(ForgotPasswordActivity.class, forgot.getClass());
        return forgot;
    }

    private static void send(Activity forgot, String email) {
        ((EditText) forgot.findViewById(R.id.activity_forgot_password_email)).setText(email);
        tap(forgot, R.id.activity_forgot_password_send);
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmailThenSendsAValidOneToBackend() throws Exception {
        Activity forgot = openForgotPassword();
        TextInputLayout layout = forgot.findViewById(R.id.activity_forgot_password_email_layout);
        // Both an empty address and "name@" get the error, and the progress bar stays hidden, so
        // no request was sent.
        for (String email : new String[]{"", "name@"}) {
            send(forgot, email);
            assertEquals("Please enter a valid email address.", String.valueOf(layout.getError()));
            assertEquals(View.GONE, forgot.findViewById(R.id.activity_forgot_password_progress_bar).getVisibility());
        }
        noScreenStarted();
        send(forgot, "ann@example.com");
        assertEquals(PasswordSentActivity.class.getName(), started().getComponent().getClassName());
        // Exactly one reset request, for the accepted address.
        assertEquals(List.of("ann@example.com"), CloudBackend.resetRequests());
        assertTrue(forgot.isFinishing());
    }

    @Test
    public void forgotPasswordReportsNoConnectionAndAnUnreachableBackend() throws Exception {
        // Stopped before the screen opens, so every request fails though the phone is online.
        Server.stop();
        Activity forgot = openForgotPassword();
        online(false);
        send(forgot, "ann@example.com");
        // Offline, a dialog reports the missing connection.
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("No Internet Connection"));
        ShadowDialog.getLatestDialog().dismiss();
        online(true);
        send(forgot, "ann@example.com");
        // The failing request answers late, so the toast is awaited; the progress bar is hidden
        // again and no screen starts.
        AppDriver.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please connect to the internet.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, forgot.findViewById(R.id.activity_forgot_password_progress_bar).getVisibility());
        noScreenStarted();
    }
}
