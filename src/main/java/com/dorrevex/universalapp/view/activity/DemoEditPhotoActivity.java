package com.dorrevex.universalapp.view.activity;

/**
 * The single-photo editor (extras "key", "image", "SELECTED_IMAGE").
 */
public class DemoEditPhotoActivity extends BaseActivity {
}
