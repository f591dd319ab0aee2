/*
 * Lists three quick-tip questions with expandable one-line answers and offers a row that launches
 * the tutorial pager. The screen load is logged on create; opening the pager logs a tutorial start
 * and uses request code 1020, and when the pager returns RESULT_OK for that code the tutorial end
 * is logged and this screen closes. The close icon finishes with a backward slide.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.core.Copilot;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.QuickTipsAdapter;
import com.dorrevex.universalapp.controller.analytics.TutorialEndedEvent;
import com.dorrevex.universalapp.controller.analytics.TutorialStartedEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuickTipsActivity extends BaseActivity implements View.OnClickListener {

    private ExpandableListView expListView;
    private QuickTipsAdapter listAdapter;
    private List<String> listquicktipsHeader;
    private HashMap<String, List<String>> listQuicktipsChild;
    private TextView check_featureTextView,app_tourTextView;
    private RelativeLayout app_quickRelativeLayout;
    private  TextView toolbar_title;
    private ImageView close_imageview;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 1020 ends the tutorial; a cancel or Back from the pager
        // keeps the list on screen and logs no end event.
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == 1020) {
                Copilot.getInstance().Report.logEvent(new TutorialEndedEvent());
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_tips_listing_layout);
        // Logged before the views are built, under the screen name "tips".
        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("tips"));
        initialize();
        fontStyle();

    }
    /***
     * Method for variables initialized
     */
    private void initialize() {
        expListView = findViewById(R.id.quick_tips_expandable_list);
        toolbar_title=findViewById(R.id.setting_title);
        app_tourTextView=findViewById(R.id.app_tourTextView);
        check_featureTextView=findViewById(R.id.check_featureTextView);
        close_imageview=findViewById(R.id.close_imageview);
        app_quickRelativeLayout=findViewById(R.id.app_quickRelativeLayout);
        toolbar_title.setText(getString(R.string.str_title_quick_tips));
        close_imageview.setOnClickListener(this);
        app_quickRelativeLayout.setOnClickListener(this);
        // The list data has to be built before the adapter, since the adapter is handed these
        // header and child collections.
        prepareListData();
        listAdapter = new QuickTipsAdapter(this, listquicktipsHeader, listQuicktipsChild);
        expListView.setAdapter(listAdapter);
    }
/***
 * Method for change the font style
 */
    private void fontStyle() {
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/" + "NotoSans-Bold.ttf");
        Typeface regualr = Typeface.createFromAsset(getAssets(), "fonts/" + "NotoSans-Regular.ttf");
        // The toolbar title is the only view given a custom typeface here.
        toolbar_title.setTypeface(bold);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.close_imageview) {
            handleBack();

        } else if (id == R.id.app_quickRelativeLayout) {
            handleViewPagerActivity();

        }
    }
    private void handleViewPagerActivity() {
        Copilot.getInstance().Report.logEvent(new TutorialStartedEvent());
        Intent intent = new Intent(getBaseContext(), QuickTipsViewPagerActivity.class);
        // 1020 has to match the code checked in onActivityResult, or the tutorial end is neither
        // logged nor followed by closing this screen.
        startActivityForResult(intent,1020);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }
    private void handleBack() {
        finish();
        // Called after finish so the exit uses the backward slide, mirroring the forward slide
        // used when opening the pager.
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /***
     * preparing the list data
     */
    private void prepareListData() {
        // Builds three headers and maps each header string to a list holding one answer; the map
        // is keyed by the header text itself, so if two header strings were equal the later put
        // would replace the earlier answers.
        listquicktipsHeader = new ArrayList<String>();
        listQuicktipsChild = new HashMap<String, List<String>>();
        // Adding header data
        listquicktipsHeader.add(getString(R.string.query_first));
        listquicktipsHeader.add(getString(R.string.query_second));
        listquicktipsHeader.add(getString(R.string.query_third));

        List<String> firstAnswers = new ArrayList<>();
        firstAnswers.add(getString(R.string.query_first_ans));

        List<String> secondAnswers = new ArrayList<String>();
        secondAnswers.add(getString(R.string.query_second_ans));
        List<String> thirdAnswers = new ArrayList<String>();
        thirdAnswers.add(getString(R.string.query_third_ans));

        listQuicktipsChild.put(listquicktipsHeader.get(0), firstAnswers); // Header, Child data
        listQuicktipsChild.put(listquicktipsHeader.get(1), secondAnswers);
        listQuicktipsChild.put(listquicktipsHeader.get(2), thirdAnswers);

    }
}
