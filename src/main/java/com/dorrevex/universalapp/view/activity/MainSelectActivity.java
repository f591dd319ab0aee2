package com.dorrevex.universalapp.view.activity;

import android.app.Activity;

/**
 * Photo selection screen. clearBackStack lets a later screen close it.
 */
public class MainSelectActivity extends BaseActivity {
    public static Activity clearBackStack;
}
