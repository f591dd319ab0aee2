package com.dorrevex.universalapp.view.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The tour pages, shown in onboarding (extra "KEY_FROM" true) and replayed from the quick tips.
 */
public class QuickTipsViewPagerActivity extends AppCompatActivity {
}
