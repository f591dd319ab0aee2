/*
 * Shows the legal text. initialize sets the title, logs a legal screen-load event, wires the close
 * button and loads the bundled terms_and_conditions.html into a zoomable WebView; fontStyle then
 * makes the title bold.
 */
package com.dorrevex.universalapp.view.activity;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;

/**
 * Legal screen showing the bundled terms and conditions in a web view.
 */
public class SettingsOptionsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView close_imageview;
    private TextView setting_title;

    /**
     * on create method of SettingsOptionsActivity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_option_activity);
        // initialize must run first because fontStyle sets the typeface on the setting_title it
        // looks up.
        initialize();
        fontStyle();
    }

    /**
     * Handle the work done in fontStyle method.
     */
    private void fontStyle() {
        Typeface tft_Bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        setting_title.setTypeface(tft_Bold);
    }

    /**
     * Handle the work done in initialize method.
     */
    private void initialize() {
        close_imageview = findViewById(R.id.close_imageview);
        setting_title = findViewById(R.id.setting_title);
        setting_title.setText(getResources().getString(R.string.str_setting_legal));
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("legal"));

        close_imageview.setOnClickListener(this);

        WebView webView = findViewById(R.id.webView1);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.loadUrl("file:///android_asset/terms_and_conditions.html");
        webView.setBackgroundColor(getResources().getColor(R.color.light_black));
    }

    @Override
    public void onClick(View v) {
        // Only the close image is registered with this listener; it finishes the screen and then
        // plays the backward slide.
        if (v.getId() == R.id.close_imageview) {
            finish();
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        }
    }
}
