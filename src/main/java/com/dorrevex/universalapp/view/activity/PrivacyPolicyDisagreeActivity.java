package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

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

import java.util.Arrays;

/**
 * Shown after the privacy policy is declined. Accept continues as an anonymous guest, and Decline
 * closes every activity in this task.
 */
public class PrivacyPolicyDisagreeActivity extends AppCompatActivity {
    private boolean isAnonymousUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_private_policy_disagree);
        findViewById(R.id.btnAccept).setOnClickListener(view -> {
            // This is recorded before sign-up starts, so it holds whatever the network outcome is.
            SharePreference.putBoolean(getBaseContext(), "IS_CHINIES_AGREE_TERM_CONDITION_NOT_CLICK", true);
            handleAnonymous();
        });
        findViewById(R.id.btnDecline).setOnClickListener(view -> {
            // Only closes the task stack and does not navigate anywhere.
            finishAffinity();
        });

    }

    /**
     * Same flow as PrivacyPolicyActivity, except that navigateToQuickTour here leads first to the
     * tips pager.
     */
    private void handleAnonymous() {
        // A first run has no Copilot yet: set it up as AgreeActivity's Agree button does.
        Copilot.setup(getApplication(), Arrays.asList(new FirebaseAnalyticsEventLogProvider(this))).InAppMessages.enable();
        SharePreference.putBoolean(getBaseContext(), "IS_CLICK_ON_ILLDOITLATER", true);

        if (NetworkUtils.isInternetAvailable(this)) {
            ProgressDialogManager.show(this);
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
                    // This must be set before fetchMe, because its callback passes this field on
                    // to navigation.
                    isAnonymousUser = true;
                    handleFetchCopilotUser();
                }

                @Override
                public void error(SignupAnonymouslyError signupAnonymouslyError) {
                    // Each listed error leads to the offline guest route. Other values take no
                    // action.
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
            // With no connection the user becomes an offline guest. The flags are still written
            // after navigation starts.
            isAnonymousUser = true;
            navigateToQuickTour(isAnonymousUser);
            SharePreference.putBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE", true);
            SharePreference.putBoolean(getBaseContext(), "IS_LOGIN_SESSION_EXPIRED", false);
        }

    }

    private void handleFetchCopilotUser() {
        Copilot.getInstance().Manage.CopilotConnect.User.fetchMe()
                .build()
                .execute(new RequestListener<UserMeModel, FetchMeError>() {
                    @Override
                    public void success(UserMeModel userMeModel) {
                        // A null model still leads to navigation, and only the log is skipped.
                        if (userMeModel != null) {
                            Log.d("TAG"+"User Id=", userMeModel.getUser().getID());
                        }
                        navigateToQuickTour(isAnonymousUser);
                    }

                    @Override
                    public void error(FetchMeError fetchMeError) {
                        // The sign-up has succeeded and the profile is only logged, so a failed
                        // fetch goes on as a successful one does.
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
                        navigateToQuickTour(isAnonymousUser);
                    }
                });
    }

    private void handleError() {
        // Posted to the main thread because it shows UI and starts an activity.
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
     * The first anonymous run goes to QuickTipsViewPagerActivity with KEY_FROM set to true, and
     * marks onboarding as started. Later runs go to MainActivity and write only the join and
     * first-time flags.
     */
    private void navigateToQuickTour(boolean isAnonymous) {
        if (!SharePreference.getBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME")) {
            final Intent intent = new Intent(this, QuickTipsViewPagerActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("KEY_FROM", true);

            SharePreference.putBoolean(getApplication(), "KEY_JOIN_ZIP", isAnonymous);
            SharePreference.putBoolean(getApplication(), "KEY_FIRST_TIME", true);
            // These onboarding and terms flags are written only on this branch, never on the
            // MainActivity branch.
            SharePreference.putBoolean(getBaseContext(), "IS_AGREE_TERM_CONDITION_NOT_CLICK", false);
            SharePreference.putBoolean(getBaseContext(), "TERMS_CONDITION", true);
            SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_STARTED", true);
            SharePreference.putBoolean(getBaseContext(), "IS_ONBOARDING_COMPLETED", false);
            if (isAnonymous) {
                // Setting this sends every later call down the MainActivity branch.
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_FIRSTTIME", true);
                SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", true);
            }
            startActivity(intent);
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
}
