/*
 * Shows the bundled privacy policy page full-screen in a WebView with a close icon, and also holds
 * a guest sign-up flow. In that flow handleAnonymous records the deferred choice, then either
 * signs up anonymously through Copilot when a connection exists, or switches straight to offline
 * guest mode. A successful sign-up fetches the current user before calling navigateToQuickTour,
 * while a failed one goes through handleError, which also navigates. navigateToQuickTour writes
 * onboarding flags to SharePreference and replaces the task with either the terms screen or the
 * main screen, depending on whether a guest has passed through before.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.predifined.SignupAnalyticsEvent;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.User;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.controller.util.ProgressDialogManager;

public class PrivacyPolicyActivity extends AppCompatActivity implements View.OnClickListener {
    private boolean isFromSettings = false;
    Button btnAccept;
    private TextView titleText;
    private Button btnDecline;
    private ImageView close_imageview;
    private LinearLayout llBottomSheet;
    private Dialog dialog;
    /**
     * Set true on every path through handleAnonymous before navigation; the asynchronous callbacks
     * read it later, so it lives in a field rather than a local.
     */
    private boolean isAnonymousUser;
    public static String TAG = "PrivacyPolicyActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, and the fullscreen flag
        // hides the status bar while the policy is shown.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_privacy_policy);
        initializeView();
        checkBundle();
    }


    private void handleAnonymous() {
        // Written before the connectivity check, so the deferred choice is stored on both the
        // online and the offline path.
        SharePreference.putBoolean(getBaseContext(), "IS_CLICK_ON_ILLDOITLATER", true);

        if (NetworkUtils.isInternetAvailable(this)) {
            // The progress dialog stays up until the success callback or handleError dismisses it.
            ProgressDialogManager.show(this);
            // Anonymous sign-up without GDPR consent; on success the guest is marked as online,
            // not elevated and with a live session, a sign-up event is logged, and the user is
            // fetched before any navigation.
            Copilot.getInstance().Manage.CopilotConnect.Auth.signup()
                    .withNoGdprConsentRequired()
                    .anonymously()
                    .build().execute(new RequestListener<Void, SignupAnonymouslyError>() {
                @Override
                public void success(Void aVoid) {
                    ProgressDialogManager.dismiss();
                    SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                    SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
                    SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                    Copilot.getInstance().Report.logEvent(new SignupAnalyticsEvent());
                    isAnonymousUser = true;

                    // Navigation waits for fetchMe to answer, so the user ID is logged before the
                    // screen changes.
                    handleFetchCopilotUser();
                }

                @Override
                public void error(SignupAnonymouslyError signupAnonymouslyError) {
                    // The four listed errors all take the same offline-guest fallback; any other
                    // value reaches default and nothing further happens in this listener.
                    switch (signupAnonymouslyError) {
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
            // With no connection no sign-up is attempted; IS_GUEST_USER_OFFLINE is true here but
            // false after a successful sign-up, which records which path the guest took.
            isAnonymousUser = true;
            navigateToQuickTour(isAnonymousUser);
            SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
            SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        }

    }

    /**
     * Asks Copilot for the signed-in user once anonymous sign-up has succeeded; on success it logs
     * the user ID when a model came back, then navigates.
     */
    private void handleFetchCopilotUser() {
        Copilot.getInstance().Manage.CopilotConnect.User.fetchMe()
                .build()
                .execute(new RequestListener<UserMeModel, FetchMeError>() {
                    @Override
                    public void success(UserMeModel userMeModel) {
                        if (userMeModel != null) {
                            User user = userMeModel.getUser();
                            Log.d(TAG + "User Id==Alex=", user.getID());
                        }
                        navigateToQuickTour(isAnonymousUser);
                    }

                    @Override
                    public void error(FetchMeError fetchMeError) {
                        // Each listed error case is empty, so in this listener only success moves
                        // the flow on to navigation.
                        switch (fetchMeError) {
                            case UnauthorizedToken:
                                break;
                            case InvalidParameters:
                                break;
                            case GeneralError:
                                break;
                            case ProtocolError:
                                break;
                        }
                    }
                });
    }

    private void handleError() {
        // Posts the fallback to the main thread, since it dismisses the progress dialog and starts
        // an activity; the guest then continues in offline mode with the session-expired flag
        // cleared.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ProgressDialogManager.dismiss();
                isAnonymousUser = true;
                navigateToQuickTour(isAnonymousUser);
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
                SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);

            }
        });

    }


    /**
     * Picks the next screen from KEY_IS_ILLDO_IT_LATER_FIRSTTIME. Example: a first guest pass
     * finds it false, opens TermsAndConditionsActivity and, because isAnonymous is true, sets it
     * true; a later call finds true and opens MainActivity. Both branches write the same flags,
     * and every call in this class passes true.
     */
    private void navigateToQuickTour(boolean isAnonymous) {
        if (!SharePreference.getBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME")) {
            final Intent intent = new Intent(this, TermsAndConditionsActivity.class);
            // CLEAR_TOP with NEW_TASK, followed by finishAffinity, empties the existing stack so
            // Back cannot return to this screen or earlier onboarding screens.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymous);
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
            if (isAnonymous) {
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
            }
            startActivity(intent);
            // overridePendingTransition has to follow startActivity to apply the forward slide to
            // this transition.
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finishAffinity();
        } else {
            final Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymous);
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
            if (isAnonymous) {
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
            }
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finishAffinity();
        }
    }

    /**
     * Sets the title, wires the close icon, and loads the policy page from the app's assets with a
     * default font size of 16 and pinch zoom without on-screen zoom buttons.
     */
    private void initializeView() {
        close_imageview = findViewById(R.id.close_imageview);
        titleText = findViewById(R.id.setting_title);
        close_imageview.setOnClickListener(this);
        titleText.setText(getString(R.string.str_privacy_snaptouch));
        WebView wvAgreement = findViewById(R.id.webview);
        try {
            wvAgreement.getSettings().setDefaultFontSize(16);
            wvAgreement.getSettings().setBuiltInZoomControls(true);
            wvAgreement.getSettings().setDisplayZoomControls(false);
            wvAgreement.loadUrl("file:///android_asset/privacy.html");
        } catch (Exception e) {
        }

    }

    private void checkBundle() {
        // isFromSettings becomes true only when the caller sent FROM_SETTINGS, and stays false
        // otherwise.
        if (getIntent().hasExtra("FROM_SETTINGS")) {
            isFromSettings = getIntent().hasExtra("FROM_SETTINGS");
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close_imageview) {
            finish();
            // Called right after finish so the close icon slides backward instead of using the
            // default transition.
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        }
    }
}
