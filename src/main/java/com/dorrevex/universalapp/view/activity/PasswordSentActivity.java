package com.dorrevex.universalapp.view.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Tells the user that the reset password mail was sent.
 */
public class PasswordSentActivity extends AppCompatActivity {

    public static Intent getPasswordSentActivityIntent(Context context, String email) {
        return new Intent(context, PasswordSentActivity.class);
    }
}
