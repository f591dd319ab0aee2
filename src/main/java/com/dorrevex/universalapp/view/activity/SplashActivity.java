/*
 * Shows a fullscreen animated splash, waits five seconds, then picks the next screen from stored
 * boolean flags and the Copilot SDK's login state. The delayed runnable calls
 * handleNavigationToScreen. That method either opens AgreeActivity, or sets up Copilot with a
 * Firebase event log provider and branches on connectivity and silent login. Most routes end in
 * checkForNavigate or navigateToMainActivity. The anonymous-signup path runs asynchronously and
 * writes guest and session flags alongside navigating. Each route launches its target with
 * NEW_TASK|CLEAR_TOP and finishes this activity, and onDestroy cancels the pending runnable.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.analytics.predifined.SignupAnalyticsEvent;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.FirebaseAnalyticsEventLogProvider;
import com.dorrevex.universalapp.controller.async.SplashAsyncTask;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppConstant;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.controller.util.handlers.UiHandlerWrapper;

import io.shipbook.shipbooksdk.ShipBook;

import java.util.ArrayList;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements SplashAsyncTask.SplashAsyncTaskListener {

    private final UiHandlerWrapper mHandlerWrapper = new UiHandlerWrapper(this);
    private ImageView splashImage;
    /**
     * Filled from stored flags by handleNavigation; onSuccess also refreshes isFirstAttempt. They
     * are boxed Booleans, so the reads depend on SharePreference.getBoolean returning a value.
     */
    private Boolean isFirstAttempt, isFirstLoginAttempt, isFirstIllDoitLater;
    /**
     * Kept as a field so onDestroy can cancel the delayed navigation; it stays null if an
     * exception occurs before it is created.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ShipBook logging is started before super.onCreate, so it is running before any other
        // work in this activity.
        ShipBook.start(getApplication(), AppConstant.APP_ID, AppConstant.APP_KEY);
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, which is why this sits ahead
        // of the try block.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
            // Must run before the Glide call, which loads into splashImage; otherwise the target
            // view would be null.
            initialize();
            // The Glide request is built with getBaseContext rather than the activity. SOURCE disk
            // caching keeps the original GIF data for later launches.
            Glide.with(getBaseContext()).load(R.drawable.splash_img).
                    asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(splashImage);

            // The 5000 ms delay is fixed, so the splash lasts 5 s whatever the GIF length. A splash
            // left before then (back) drops it in onDestroy.
            handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    handleNavigationToScreen();
                }
            }, 5000);

        } catch (Exception e) {
            // Any exception in the setup is only logged. If it is thrown before postDelayed, no
            // navigation is scheduled and the splash stays up.
            Log.d("ERROR : ", e.getMessage());
        }
    }

    private void handleNavigationToScreen() {
        // When this flag is false the user goes straight to AgreeActivity and Copilot is not set
        // up here.
        if (SharePreference.getBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK")) {

            List<EventLogProvider> providers = new ArrayList<>();
            providers.add(new FirebaseAnalyticsEventLogProvider(SplashActivity.this));
            // Copilot.setup has to precede every Copilot.getInstance() call below and in the
            // methods this one reaches.
            Copilot.setup(getApplication(), providers);

            Copilot.getInstance().InAppMessages.enable();

            // Route table. Online with silent login goes to handleNavigation. Online without it
            // goes to handleAnonymous if IS_GUEST_USER_OFFLINE is set, otherwise to
            // navigateToQuickTour. Offline always goes to handleNavigation.
            if (NetworkUtils.isInternetAvailable(SplashActivity.this)) {
                if (Copilot.getInstance().Manage.CopilotConnect.getAuthTokenProvider().canLoginSilently()) {
                    handleNavigation();
                } else {
                    if (SharePreference.getBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE")) {
                        handleAnonymous();
                    } else {
                        navigateToQuickTour();
                    }
                }
            } else {
                handleNavigation();
            }

        } else {
            startActivity(new Intent(SplashActivity.this, AgreeActivity.class));
            finish();
        }

    }

    /**
     * Caches three first-run flags into fields; both outcomes of the test call checkForNavigate,
     * so the actual route is chosen there.
     */
    private void handleNavigation() {
        isFirstAttempt = SharePreference.getBoolean(SplashActivity.this, "KEY_FIRST_TIME");
        isFirstLoginAttempt = SharePreference.getBoolean(SplashActivity.this, "KEY_IS_LOGIN_FIRSTTIME");
        isFirstIllDoitLater = SharePreference.getBoolean(SplashActivity.this, "KEY_IS_LOGIN_NEXTTIME");
        if (!isFirstAttempt && !isFirstLoginAttempt && !isFirstIllDoitLater) {
            checkForNavigate();
        } else {
            checkForNavigate();
        }
    }

    /**
     * Checks flags in order. IS_AGREE_TERM_CONDITION_NOT_CLICK true, which
     * TermsAndConditionsActivity sets while open, opens MainActivity without the silentLogin
     * extra. Otherwise, completed onboarding opens MainActivity with it, and anything else opens
     * QuickTipsViewPagerActivity.
     */
    private void checkForNavigate() {

        if (SharePreference.getBoolean(getApplicationContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK")) {

            Intent callScreen = new Intent(SplashActivity.this, MainActivity.class);
            callScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(callScreen);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finish();

        } else if (SharePreference.getBoolean(getApplicationContext(), "IS_ONBOARDING_COMPLETED")) {
            navigateToMainScreen();
        } else {
            Intent callActivity = new Intent(SplashActivity.this, QuickTipsViewPagerActivity.class);
            callActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            callActivity.putExtra("KEY_FROM", true);
            startActivity(callActivity);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finish();
        }
    }

    /**
     * Despite the name, it defers entirely to checkForNavigate, so a quick-tips screen only
     * appears when those flags lead there.
     */
    private void navigateToQuickTour() {
        checkForNavigate();
    }

    private void handleAnonymous() {
        if (NetworkUtils.isInternetAvailable(SplashActivity.this)) {
            // Anonymous signup runs asynchronously; success or error arrives later through the
            // listener, and navigation happens only from there.
            Copilot.getInstance().Manage.CopilotConnect.Auth.signup().withNoGdprConsentRequired().anonymously().build().execute(new RequestListener<Void, SignupAnonymouslyError>() {
                @Override
                public void success(Void result) {
                    // Navigation is started before the flags are written; finish() does not stop
                    // this method, so the writes and the analytics event still run.
                    navigateToMainScreen();
                    SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                    SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
                    SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                    //Report sign-up success
                    Copilot.getInstance().Report.logEvent(new SignupAnalyticsEvent());
                }

                @Override
                public void error(SignupAnonymouslyError errorCode) {
                    // Each of the four listed codes goes to handleError; any other value reaches
                    // default and nothing navigates away from the splash.
                    switch (errorCode) {
                        case InvalidApplicationId:
                            handleError();
                            break;
                        case InvalidParameters:
                            handleError();
                            break;
                        case ConnectivityError:
                            handleError();
                            break;
                        case GeneralError:
                            handleError();
                            break;
                        default:
                            break;
                    }
                }

            });
        } else {
            // Offline path: navigate first, then mark the user as an offline guest so the next
            // launch with a network retries handleAnonymous.
            handleNavigation();
            SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
            SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        }

    }

    /**
     * Posts to the UI thread so the flag writes and the activity start run there whichever thread
     * delivers the error. Like the offline branch, it marks an offline guest and falls back to
     * handleNavigation.
     */
    private void handleError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
                SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                handleNavigation();
            }
        });
    }

    private void initialize() {
        splashImage = findViewById(R.id.splashImage);
    }

    /**
     * Handler invoked when task was completed
     */
    @Override
    public void onSuccess() {

        // On the first run KEY_FIRST_TIME is false, so the flag-based route is taken and the flag
        // set to true; later calls open MainActivity directly.
        isFirstAttempt = SharePreference.getBoolean(SplashActivity.this, "KEY_FIRST_TIME");

        if (!isFirstAttempt) {
            navigateToQuickTour();
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
        } else {
            navigateToMainScreen();
        }
    }

    //Go to quick tips screen
    private void goToQuickTipsScreen() {
        Intent callScreen = new Intent(SplashActivity.this, QuickTipsViewPagerActivity.class);
        callScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callScreen.putExtra("KEY_FROM", true);
        startActivity(callScreen);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    //Opens the main screen
    private void navigateToMainScreen() {
        navigateToMainActivity();
    }

    /**
     * The silentLogin extra is only added on this route, not on the MainActivity launch inside
     * checkForNavigate.
     */
    private void navigateToMainActivity() {
        Intent callScreen = new Intent(SplashActivity.this, MainActivity.class);
        callScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callScreen.putExtra("silentLogin", "silentLogin");
        startActivity(callScreen);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Removing all callbacks drops the delayed navigation, so leaving early cannot start a
        // screen from a destroyed activity.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
