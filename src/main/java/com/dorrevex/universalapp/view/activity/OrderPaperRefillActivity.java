/*
 * Shows the out-of-paper screen with a link for buying more paper. onCreate logs the "order_paper"
 * screen event, binds the views and then applies two asset fonts, in that order, because fontStyle
 * uses the fields that initialize fills. Clicks are handled in onClick: the purchase row logs a
 * tap event and opens the purchase link in a viewing app, and the close icon finishes with the
 * backward slide animation.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.TapPurchasePaperEvent;
import com.dorrevex.universalapp.controller.util.AppUrl;

public class OrderPaperRefillActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout purchase_relativelayout;
    private TextView paperrefill_title, text_out_paper,text_refillinfo, text_website, text_purchase;
    private ImageView close_imageview;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_paper_refill_layout);
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("order_paper"));
        initialize();
        fontStyle();
    }

    /**
     * Only the purchase row and the close icon get click listeners, so they are the only views
     * that reach onClick.
     */
    private void initialize() {
        purchase_relativelayout = findViewById(R.id.purchase_relativelayout);
        paperrefill_title = findViewById(R.id.paperrefill_title);
        text_out_paper = findViewById(R.id.text_out_paper);
        text_refillinfo = findViewById(R.id.text_refillinfo);
        text_website = findViewById(R.id.text_website);
        text_purchase = findViewById(R.id.text_purchase);
        close_imageview = findViewById(R.id.close_imageview);
        purchase_relativelayout.setOnClickListener(this);
        close_imageview.setOnClickListener(this);
    }

    private void fontStyle() {
        // Loading Font Face
        Typeface tf_bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        // Both typefaces are read from the app's assets on each onCreate; the bold one is used for
        // the two headings and the regular one for the three body texts.
        Typeface tf_regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        // Applying font
        paperrefill_title.setTypeface(tf_bold);
        text_out_paper.setTypeface(tf_bold);
        text_refillinfo.setTypeface(tf_regular);
        text_website.setTypeface(tf_regular);
        text_purchase.setTypeface(tf_regular);
    }

    @Override
    public void onClick( View v ) {

        switch (v.getId()) {

            case R.id.close_imageview:
                handleBack();
                break;

            case R.id.purchase_relativelayout:
                Copilot.getInstance().Report.logEvent(new TapPurchasePaperEvent( ));

                // ACTION_VIEW lets the system pick the app that opens the link; this activity
                // stays beneath it, so returning lands back on this screen.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(AppUrl.link_buy_paper)));
                // The forward slide animation matches the one used when opening other screens.
                overridePendingTransition(R.anim.slide_in_forward,R.anim.slide_out_forward);
                break;
        }
    }

    /**
     * finish() comes first, and overridePendingTransition then replaces the default exit animation
     * with the backward slide.
     */
    private void handleBack(){
        finish();
        overridePendingTransition(R.anim.slide_in_back,R.anim.slide_out_back);
    }
}
