/*
 * Shows the bundled terms page in a WebView and handles accepting or closing it. While the screen
 * is open, IS_AGREE_TERM_CONDITION_NOT_CLICK is true, which SplashActivity.checkForNavigate reads
 * to send the user to MainActivity. Accepting sets up Copilot, logs the acceptance event only when
 * online, writes onboarding flags and opens QuickTipsViewPagerActivity. Closing just finishes with
 * a back animation.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.predifined.AcceptTermsAnalyticsEvent;
import com.cyvotia.analytics.predifined.OnBoardingStartedAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.FirebaseAnalyticsEventLogProvider;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.NetworkUtils;

import java.util.Arrays;

public class TermsAndConditionsActivity extends AppCompatActivity implements View.OnClickListener {
    private Button termsConditonButton;
    private WebView webView;
    private ImageView close_imageview;
    private TextView titleText;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions_layout);
        // Set as soon as the screen opens; only the accept path clears it again, so closing leaves
        // it true.
        SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", true);

        init();
        webView.getSettings().setBuiltInZoomControls(true);
        // Loads the page from the app's assets folder, so no network is needed to read the terms.
        webView.loadUrl("file:///android_asset/terms_and_conditions.html");

    }

    private void init() {
        termsConditonButton = findViewById(R.id.termsConditonButton);
        webView = findViewById(R.id.webView1);
        mProgressBar = findViewById(R.id.progress_bar);
        termsConditonButton.setOnClickListener(this);
        close_imageview = findViewById(R.id.close_imageview);
        close_imageview.setOnClickListener(this);
        titleText = findViewById(R.id.setting_title);
        titleText.setText(getString(R.string.user_agreement));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.termsConditonButton:
                handleTermsandCondition();
                break;

            case R.id.close_imageview:
                finish();
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }

    private void handleTermsandCondition() {
        try {
            // Reached from the consent screen's link, a first run has no Copilot yet.
            Copilot.setup(getApplication(), Arrays.asList(new FirebaseAnalyticsEventLogProvider(this))).InAppMessages.enable();
            // Both branches continue to handleCopilotTermsCondition; connectivity only decides
            // whether the acceptance event is logged.
            if (NetworkUtils.isInternetAvailable(TermsAndConditionsActivity.this)) {

                //Analytics for Terms and Conditons...
                Copilot.getInstance().Report.logEvent(new AcceptTermsAnalyticsEvent("1.0"));
                handleCopilotTermsCondition();
            } else {
                handleCopilotTermsCondition();
            }
        } catch (Exception e) {
            // A failure in Copilot setup or logging is only printed; the flags are not written and
            // no screen is opened.
            e.printStackTrace();
        }
    }

    private void hideProgressBar() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Marks terms accepted and onboarding started but not completed, so SplashActivity later
     * routes to the quick-tips screen until onboarding is completed. Requires Copilot to be set
     * up, which handleTermsandCondition does first.
     */
    private void handleCopilotTermsCondition() {
        SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", false);
        SharePreference.putBoolean(getBaseContext(), "TERMS_CONDITION", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_STARTED", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", false);
        Copilot.getInstance().Report.logEvent(new OnBoardingStartedAnalyticsEvent("fromPush", "onboarding_started"));
        Intent callScreen = new Intent(this, QuickTipsViewPagerActivity.class);
        callScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        callScreen.putExtra("KEY_FROM", true);
        startActivity(callScreen);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();

    }
}
