/*
 * Shows the consent screen that comes before onboarding: a radio button whose label links to the
 * terms and privacy screens, two more linked labels, and Agree and Disagree buttons. Agree, with
 * the radio checked, sets up Copilot with a Firebase event provider, stores a consent flag and,
 * when online, opens the quick-tips screen. Disagree opens a dialog whose accept path also sets up
 * Copilot and signs the user up anonymously. The signup's success, its listed errors and the
 * offline case all end in navigateToQuickTour, which writes onboarding preferences, logs events
 * and replaces this screen; declining opens the privacy-disagree screen instead.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.analytics.EventLogProvider;
import com.cyvotia.analytics.predifined.AcceptTermsAnalyticsEvent;
import com.cyvotia.analytics.predifined.OnBoardingStartedAnalyticsEvent;
import com.cyvotia.analytics.predifined.SignupAnalyticsEvent;
import com.cyvotia.authentication.model.enums.SignupAnonymouslyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.cyvotia.user.model.UserMeModel;
import com.cyvotia.user.model.enums.FetchMeError;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.FirebaseAnalyticsEventLogProvider;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.controller.util.ProgressDialogManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AgreeActivity extends AppCompatActivity {
    private Button btnAgree, btnDisAgree;
    private TextView lblText;
    private TextView lblTextPrivate;
    private boolean isAnonymousUser = false;
    /**
     * Mirrors the radio button's checked state so the click listener can uncheck it, since a
     * RadioButton click on its own only ever checks it.
     */
    private boolean isRadioChecked = false;
    private RadioButton radioButton;
    /**
     * Only handleNavigation fills these, from preferences.
     */
    private boolean isFirstAttempt, isFirstLoginAttempt, isFirstIllDoitLater;

    /**
     * init must run first because every later step uses the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agree);
        init();
        setSpannableText();
        initActions();
        createMySpanAgree();
        createMySpan();

    }

    /**
     * Formats the string with '#' for both arguments so the marks bracket the link text, then
     * strips them and links the text between them. For "ab#cd#ef": start is 2, the second '#' is
     * at 5 so end is 4, and "abcdef" has "cd" at 2..4. The formatted string must hold two '#';
     * with none, start is -1 and setSpan rejects the range.
     */
    private void createMySpanAgree() {

        String text = getResources().getString(R.string.ch_agreee_content, "#", "#");

        int start = text.indexOf("#");
        // Minus one because the first '#', which sits before this position, is removed from the
        // text below.
        int end = text.indexOf("#", start + 1) - 1;

        String text_new = text.replaceAll("#", "");

        SpannableString ss = new SpannableString(text_new);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AgreeActivity.this, TermsAndConditionsActivity.class));

            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not open.
        lblText.setMovementMethod(LinkMovementMethod.getInstance());
        lblText.setText(ss);


    }

    /**
     * Same marking and offset math as createMySpanAgree, applied to the privacy string and opening
     * PrivacyPolicyActivity.
     */
    private void createMySpan() {

        String text = getResources().getString(R.string.ch_private_content, "#", "#");

        int start = text.indexOf("#");
        int end = text.indexOf("#", start + 1) - 1;

        String text_new = text.replaceAll("#", "");

        SpannableString ss = new SpannableString(text_new);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AgreeActivity.this, PrivacyPolicyActivity.class));
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        lblTextPrivate.setMovementMethod(LinkMovementMethod.getInstance());
        lblTextPrivate.setText(ss);

    }

    private void setSpannableText() {
        String text = "請接受 用戶協議 和 隱私政策";
        SpannableString spannableString = new SpannableString(text);

        // Overriding updateDrawState drops the default underline and draws the link in blue; the
        // privacy span below does the same.
        ClickableSpan clickableTermsUse = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AgreeActivity.this, TermsAndConditionsActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };

        ClickableSpan clickablePrivacy = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(AgreeActivity.this, PrivacyPolicyActivity.class));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLUE);
            }
        };

        // These offsets are fixed to the literal text above and must change with it. 4..8 covers
        // the four characters after the first space, 11..15 the four after the last space, and 15
        // is the text's length.
        spannableString.setSpan(clickableTermsUse, 4, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(clickablePrivacy, 11, 15, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        radioButton.setText(spannableString);
        radioButton.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight hides the tint the view would otherwise paint over a pressed
        // link.
        radioButton.setHighlightColor(Color.TRANSPARENT);
    }

    private void init() {
        radioButton = findViewById(R.id.radioButton);
        btnAgree = findViewById(R.id.btnAgree);
        lblText = findViewById(R.id.lblText);
        lblTextPrivate = findViewById(R.id.lblTextSecond);
        btnDisAgree = findViewById(R.id.btnDisAgree);
    }

    private void initActions() {
        btnAgree.setOnClickListener(view -> {
            // The radio button is the consent gate: unchecked, only a toast is shown and nothing
            // is set up or stored.
            if (radioButton.isChecked()) {
                List<EventLogProvider> providerList = new ArrayList<>();
                providerList.add(new FirebaseAnalyticsEventLogProvider(this));
                // In this class Copilot is set up only after consent, here or in handleAnonymous;
                // the getInstance call on the next line depends on this setup.
                Copilot.setup(getApplication(), providerList);
                Copilot.getInstance().InAppMessages.enable();
                SharePreference.putBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
                // When offline, the preference is still saved but the screen stays open and says
                // why.
                if (NetworkUtils.isInternetAvailable(this)) {
                    goToQuickTipsScreen();
                } else {
                    Toast.makeText(this, R.string.please_connect_to_internet, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "請查看用戶協議和隱私政策", Toast.LENGTH_SHORT).show();
            }
        });

        btnDisAgree.setOnClickListener(view -> createDialog(AgreeActivity.this));

        // By the time this runs the click has already checked the button, so the flag decides the
        // final state and successive taps alternate between checked and unchecked.
        radioButton.setOnClickListener(v -> {
            if (isRadioChecked) {
                radioButton.setChecked(false);
                isRadioChecked = false;
            } else {
                radioButton.setChecked(true);
                isRadioChecked = true;
            }
        });
    }

    /**
     * The dialog cannot be cancelled, so the user must pick one button. Accept stores the consent
     * flag and continues as a guest through handleAnonymous; decline opens
     * PrivacyPolicyDisagreeActivity without finishing this screen, so it stays in the back stack.
     */
    private void createDialog(Activity context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setMessage(getString(R.string.ch_service_not_provide));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(getString(R.string.ch_accept), (dialog, id) -> {
            SharePreference.putBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
            handleAnonymous();
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.ch_decline), (dialog, id) -> {
            dialog.dismiss();
            startActivity(new Intent(AgreeActivity.this, PrivacyPolicyDisagreeActivity.class));
        });

        AlertDialog alert = alertDialogBuilder.create();
        alert.show();
    }

    /**
     * Stores the later-choice flag, then signs up anonymously when online, showing a progress
     * dialog that the success callback or handleError dismisses. Offline it skips signup and
     * stores IS_GUEST_USER_OFFLINE as true, as handleError does.
     */
    private void handleAnonymous() {
        // A first run has no Copilot yet: set it up as the Agree button does.
        Copilot.setup(getApplication(), Arrays.asList(new FirebaseAnalyticsEventLogProvider(this))).InAppMessages.enable();
        SharePreference.putBoolean(getBaseContext(), "IS_CLICK_ON_ILLDOITLATER", true);
        if (NetworkUtils.isInternetAvailable(this)) {
            ProgressDialogManager.show(AgreeActivity.this);
            Copilot.getInstance().Manage.CopilotConnect.Auth.signup().withNoGdprConsentRequired().anonymously().build()
                    .execute(new RequestListener<Void, SignupAnonymouslyError>() {
                @Override
                public void success(Void item) {
                    ProgressDialogManager.dismiss();
                    SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
                    SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", false);
                    SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
                    Copilot.getInstance().Report.logEvent(new SignupAnalyticsEvent());
                    isAnonymousUser = true;
                    // Anonymously Signed Up User fetch copilot User
                    handleFetchCopilotUser();
                }

                @Override
                public void error(SignupAnonymouslyError error) {
                    // All four listed errors take the same offline-guest path through handleError.
                    switch (error) {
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
                    }
                }
            });
        } else {
            isAnonymousUser = true;
            // navigateToQuickTour calls finish, which does not return early, so the two writes
            // below still run in this call.
            navigateToQuickTour(true);
            SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
            SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        }
    }

    /**
     * The fetched model is only logged; both callbacks continue to navigateToQuickTour with
     * isAnonymousUser, so a failed fetch does not stop onboarding.
     */
    private void handleFetchCopilotUser() {
        Copilot.getInstance().Manage.CopilotConnect.User.fetchMe().build()
                .execute(new RequestListener<UserMeModel, FetchMeError>() {
            @Override
            public void success(UserMeModel item) {
                if (item != null) {
                    Log.d("TAGUser Id=", item.getUser().getID());
                }

                // User fetched, continue onboarding
                navigateToQuickTour(isAnonymousUser);
            }

            @Override
            public void error(FetchMeError error) {
                switch (error) {
                    case InvalidParameters:
                        break;
                    case ConnectivityError:
                        break;
                    case UnauthenticatedUser:
                        break;
                    case GeneralError:
                        break;
                }
                // The guest is signed up already, so onboarding continues without the user details.
                navigateToQuickTour(isAnonymousUser);
            }
        });
    }

    private void handleError() {
        // Does its work through runOnUiThread, so the dialog and activity calls are valid from
        // whatever thread delivers the error callback.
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
     * Stores KEY_JOIN_ZIP as the given flag and KEY_FIRST_TIME as true. The two later-choice keys
     * are written only for a guest, so for anyone else any earlier value is left in place.
     */
    private void navigateToQuickTour(boolean isAnonymousUser) {
        SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymousUser);
        SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
        if (isAnonymousUser) {
            SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
            SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
        }
        navigateToQuickTour();
    }

    /**
     * AcceptTermsAnalyticsEvent is logged only when online, but the onboarding-started event is
     * logged either way. finish at the end removes this screen, so Back from the tips does not
     * return here.
     */
    private void navigateToQuickTour() {
        if(NetworkUtils.isInternetAvailable(this)) {
            Copilot.getInstance().Report.logEvent(new AcceptTermsAnalyticsEvent("1.0"));
        }
        // Clears IS_AGREE_TERM_CONDITION_NOT_CLICK, the key checkForNavigate reads first to decide
        // whether to go straight to MainActivity.
        SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", false);
        SharePreference.putBoolean(getBaseContext(), "TERMS_CONDITION", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_STARTED", true);
        SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", false);
        Copilot.getInstance().Report.logEvent(new OnBoardingStartedAnalyticsEvent("fromPush", "onboarding_started"));
        Intent intent = new Intent(AgreeActivity.this, QuickTipsViewPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward,
                R.anim.slide_out_forward);
        finish();
    }

    /**
     * Routes by three preference flags: when all are false and no back press is stored, it runs
     * navigateToQuickTour; otherwise checkForNavigate decides.
     */
    @SuppressWarnings("unused")
    private void handleNavigation() {
        isFirstAttempt = SharePreference.getBoolean(AgreeActivity.this, "KEY_FIRST_TIME");
        isFirstLoginAttempt = SharePreference.getBoolean(AgreeActivity.this, "KEY_IS_LOGIN_FIRSTTIME");
        isFirstIllDoitLater = SharePreference.getBoolean(AgreeActivity.this, "KEY_IS_LOGIN_NEXTTIME");
        //first time
        if (!isFirstAttempt && !isFirstLoginAttempt && !isFirstIllDoitLater) {
            if (!SharePreference.getBoolean(AgreeActivity.this, "IS_CLICK_ON_BACK_PRESS")) {
                navigateToQuickTour();
            } else {
                checkForNavigate();
            }
        } else {
            checkForNavigate();
        }
    }

    /**
     * Checks in order: IS_AGREE_TERM_CONDITION_NOT_CLICK opens MainActivity with no extra, then
     * IS_ONBOARDING_COMPLETED defers to navigateToMainScreen, and otherwise the quick-tips screen
     * opens. Each branch finishes this screen.
     */
    @SuppressWarnings("all")
    private void checkForNavigate() {
        if (SharePreference.getBoolean(getApplicationContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK")) {
            Intent intent = new Intent(AgreeActivity.this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward,
                    R.anim.slide_out_forward);
            finish();
        } else if (SharePreference.getBoolean(getApplicationContext(), "IS_ONBOARDING_COMPLETED")) {
            navigateToMainScreen();
        } else {
            Intent intent = new Intent(AgreeActivity.this, QuickTipsViewPagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("KEY_FROM", true);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_forward,
                    R.anim.slide_out_forward);
            finish();
        }
    }

    /**
     * An expired session returns to quick tips; otherwise MainActivity opens with the silentLogin
     * extra.
     */
    private void navigateToMainScreen() {
        if (SharePreference.getBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED")) {
            goToQuickTipsScreen();
        } else {
            navigateToMainActivity();
        }
    }

    /**
     * Starts QuickTipsViewPagerActivity with KEY_FROM true, like navigateToQuickTour. Unlike
     * that method, it writes no preferences and logs no events.
     */
    private void goToQuickTipsScreen() {
        Intent intent = new Intent(AgreeActivity.this, QuickTipsViewPagerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM", true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
        finish();
    }

    private void navigateToMainActivity() {
        Intent intent = new Intent(AgreeActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Key and value are both silentLogin; the MainActivity intent in checkForNavigate does not
        // carry this extra.
        intent.putExtra("silentLogin", "silentLogin");
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward,
                R.anim.slide_out_forward);
        finish();
    }

}
