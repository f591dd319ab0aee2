package com.dorrevex.universalapp.view.activity;

/**
 * Share settings: the social accounts, started for a result from the settings.
 */
public class SocialMediaActivity extends BaseActivity {
}
