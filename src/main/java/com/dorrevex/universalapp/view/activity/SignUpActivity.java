package com.dorrevex.universalapp.view.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The sign-up / sign-in choice screen.
 */
public class SignUpActivity extends AppCompatActivity {
}
