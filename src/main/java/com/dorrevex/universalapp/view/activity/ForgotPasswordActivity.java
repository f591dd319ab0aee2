/*
 * Lets a user request a password-reset email. Send first checks for a network connection, offline
 * showing a dialog, and then validates the email pattern. A valid address shows a progress bar and
 * has the Copilot user manager send the reset request with the trimmed address. Success opens
 * PasswordSentActivity and closes this screen. A known error hides the progress bar, logs an
 * ErrorReportEvent and shows a toast. Both listener paths move onto the UI thread before touching
 * views.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cyvotia.authentication.model.enums.ResetPasswordError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.google.android.material.textfield.TextInputLayout;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.ErrorReportEvent;
import com.dorrevex.universalapp.controller.analytics.TapForgotPasswordEvent;
import com.dorrevex.universalapp.controller.application.PolaroidApplication;
import com.dorrevex.universalapp.controller.manager.NetworkManager;
import com.dorrevex.universalapp.controller.util.RegexMatchers;
import com.dorrevex.universalapp.controller.util.TypeFaceUtils;
import com.dorrevex.universalapp.controller.util.handlers.UiHandlerWrapper;

public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView title;
    private TextInputLayout mEmailLayout;
    private EditText mEmail;
    private Button mSend;
    private TextView mCancel;
    private ProgressBar mProgressBar;
    private UiHandlerWrapper mHandlerWrapper = new UiHandlerWrapper(this);
    /**
     * Written by validateEmail and read right after it in onClick, so it only reflects the latest
     * Send tap.
     */
    private boolean mIsEmailPatternValid = false;

    public static Intent getForgotPasswordActivityIntent(Context context) {
        return new Intent(context, ForgotPasswordActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        assignViews();
        initViews();
    }

    private void assignViews() {
        title = findViewById(R.id.activity_forgot_password_title);
        mEmailLayout = findViewById(R.id.activity_forgot_password_email_layout);
        mEmail = findViewById(R.id.activity_forgot_password_email);
        mSend = findViewById(R.id.activity_forgot_password_send);
        mCancel = findViewById(R.id.activity_forgot_password_cancel);
        mProgressBar = findViewById(R.id.activity_forgot_password_progress_bar);

        setViewsTypeface();
    }

    private void setViewsTypeface() {
        TypeFaceUtils.setNotoSansBoldFont(this, title);
        TypeFaceUtils.setNotoSansBoldFont(this, mSend);
        TypeFaceUtils.setNotoSansBoldFont(this, mCancel);
        TypeFaceUtils.setNotoSansRegularFont(this, mEmail);
    }

    private void initViews() {
        mSend.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    private void validateEmail(String email, TextInputLayout textInputLayout) {
        hideKeyboard();

        // On a failed match the field shows the pattern error. On success the error is cleared and
        // disabled, which also removes the layout's error area.
        mIsEmailPatternValid = RegexMatchers.isValidEmail(email);

        if (!mIsEmailPatternValid) {
            textInputLayout.setError(getString(R.string.email_pattern_error));
        } else {
            textInputLayout.setError(null);
            textInputLayout.setErrorEnabled(false);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's root window token, so the keyboard is hidden whichever view holds
        // focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_forgot_password_send:

                // Sends the field a DONE action as if the keyboard's Done key were pressed before
                // the request is handled.
                mEmail.onEditorAction(EditorInfo.IME_ACTION_DONE);

                if(NetworkManager.isNetworkAvailable()) {
                    validateEmail(mEmail.getText().toString(), mEmailLayout);

                    // Validation runs on the raw text, while the request below sends the trimmed
                    // text.
                    if (!mIsEmailPatternValid)
                        return;

                    mProgressBar.setVisibility(View.VISIBLE);



                    Copilot.getInstance().Report.logEvent(new TapForgotPasswordEvent());

                    // The listener callbacks may run off the main thread, so both paths use
                    // runOnUiThread before changing views.
                    Copilot.getInstance().Manage.CopilotConnect.User.resetPassword(mEmail.getText().toString().trim()).build().execute(new RequestListener<Void, ResetPasswordError>() {
                        @Override
                        public void success(Void aVoid) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    continueToPasswordSentAndFinish();
                                }
                            });
                        }

                        @Override
                        public void error(final ResetPasswordError error) {
                            // Four error values map to messages. Any other value falls to default,
                            // which does nothing, so the progress bar stays visible.
                            switch (error) {
                                case GeneralError:
                                    showErrorMessage(error,getString(R.string.server_error_title));
                                    break;
                                case EmailIsNotVerified:
                                    showErrorMessage(error,getString(R.string.email_not_verified));
                                    break;

                                case InvalidParameters:
                                    showErrorMessage(error, getString(R.string.invalid_parameter_validation_error));
                                    break;

                                case ConnectivityError:
                                    showErrorMessage(error,getString(R.string.please_connect_to_internet));
                                    break;

                                default:
                                    break;
                            }


                        }
                    });
                }else{
                    // Offline, the text comes from the application context and the OK button only
                    // dismisses the dialog; email validation is not run.
                    Context mContext = PolaroidApplication.applicationContext;
                    String mTitle = mContext.getString(R.string.server_no_internet);
                    String mMessage = mContext.getString(R.string.no_internet_message1);
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgotPasswordActivity.this, R.style.MyAlertDialogTheme);
                    builder.setTitle(mTitle)
                            .setMessage(mMessage)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
                break;
            case R.id.activity_forgot_password_cancel:
                finish();
                break;
        }


    }

    private void continueToPasswordSentAndFinish() {
        mProgressBar.setVisibility(View.GONE);
        // Passes an empty string as the factory's second argument, then finishes so Back does not
        // return to this form.
        startActivity(PasswordSentActivity.getPasswordSentActivityIntent(this, ""));
        finish();
    }

    private void showErrorMessage(final ResetPasswordError error, final String errorMessage) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mProgressBar.setVisibility(View.GONE);
                // Reports the error enum's name with "forgot_password" as its source before the
                // toast is shown.
                Copilot.getInstance().Report.logEvent(new ErrorReportEvent(error.name(), "forgot_password"));

                Toast.makeText(ForgotPasswordActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
