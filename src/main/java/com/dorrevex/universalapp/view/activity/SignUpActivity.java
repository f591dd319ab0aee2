/*
 * Each button tap, including the no-connection bar's try-again button, goes through one onClick
 * that branches on the view id. A guest tap checks the connection again, shows a progress dialog
 * and runs Copilot's anonymous sign-up. Success and failure each write their own preference flags,
 * then both go through navigateToMainActivity. That method moves to the UI thread, dismisses the
 * dialog, writes more flags and replaces this screen with MainActivity.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.predifined.SignupAnalyticsEvent;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.controller.util.ProgressDialogManager;
import com.dorrevex.universalapp.view.views.TermsSignupNoConnectionView;

/**
 * The sign-up / sign-in choice screen: continue as a guest (anonymous sign-up) or reset a
 * forgotten password. While offline it shows the no-connection bar instead of signing up.
 */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Its visibility is set only by checkConnection, and its try-again button is routed to this
     * activity's onClick.
     */
    private TermsSignupNoConnectionView mNoConnectionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        findViewById(R.id.activity_sign_up_guest).setOnClickListener(this);
        findViewById(R.id.activity_sign_up_forgot_password).setOnClickListener(this);
        mNoConnectionView = findViewById(R.id.activity_sign_up_no_connection);
        mNoConnectionView.getTryAgainButton().setOnClickListener(this);
        // Checked at start so the bar is already showing when the screen opens offline; the
        // returned value is not needed here.
        checkConnection();
    }

    @Override
    public void onClick(View v) {
        // The try-again id is the id of the button inside the no-connection view, not of the bar
        // itself.
        int id = v.getId();
        if (id == R.id.activity_sign_up_guest) {
            // Checked again at tap time because the connection may have dropped since onCreate;
            // while offline the tap only reveals the bar and sends no request.
            if (checkConnection()) {
                handleAnonymous();
            }
        } else if (id == R.id.activity_sign_up_forgot_password) {
            startActivity(ForgotPasswordActivity.getForgotPasswordActivityIntent(this));
        } else if (id == R.id.view_terms_signup_no_connection_try_again) {
            // Only refreshes the bar; the user must tap guest again to sign up.
            checkConnection();
        }
    }

    /**
     * Shows the no-connection bar while offline; returns whether the device is online.
     */
    private boolean checkConnection() {
        boolean online = NetworkUtils.isInternetAvailable(this);
        mNoConnectionView.setVisibility(online ? View.GONE : View.VISIBLE);
        return online;
    }

    private void handleAnonymous() {
        // Dismissed only in navigateToMainActivity, which both the success and the error path
        // reach.
        ProgressDialogManager.show(this);
        Copilot.getInstance().Manage.CopilotConnect.Auth.signup().withNoGdprConsentRequired().anonymously().build()
                .execute(new RequestListener<Void, SignupAnonymouslyError>() {
            @Override
            public void success(Void item) {
                // Writes false to both keys, so a true left by an earlier failed sign-up is
                // cleared.
                SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
                // The analytics event is logged only when the sign-up succeeded.
                Copilot.getInstance().Report.logEvent(new SignupAnalyticsEvent());
                navigateToMainActivity();
            }

            @Override
            public void error(SignupAnonymouslyError error) {
                // As on the consent screens, any error continues as an offline guest; the splash
                // retries the sign-up once online.
                SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
                // USER_ELEVATE is left as it was on this path; only the offline flag is set.
                navigateToMainActivity();
            }
        });
    }

    private void navigateToMainActivity() {
        // runOnUiThread runs the block at once when called on the main thread and posts it there
        // otherwise, so the listener may call this from any thread.
        runOnUiThread(() -> {
            ProgressDialogManager.dismiss();
            SharePreference.putBoolean(getBaseContext(), "KEY_JOIN_ZIP", true);
            SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP removes activities above an existing MainActivity in the task, and
            // finish() below keeps this screen off the back stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            // Must follow startActivity to apply to that transition.
            overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
            finish();
        });
    }
}
