/*
 * Shows a confirmation screen after the reset password mail is sent: getPasswordSentActivityIntent
 * builds the intent that opens it, and its OK button only finishes the activity, so the user
 * returns to the screen below it.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dorrevex.universalapp.R;

/**
 * Tells the user that the reset password mail was sent.
 */
public class PasswordSentActivity extends AppCompatActivity {

    public static Intent getPasswordSentActivityIntent(Context context, String email) {
        return new Intent(context, PasswordSentActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_password_sent);
        findViewById(R.id.activity_password_sent_ok).setOnClickListener(view -> finish());
    }
}
