/*
 * Shows the About text, fetched in two network steps when online and read from a local cache when
 * offline. onCreate reads the URL and page code from the intent before initialize, because
 * initialize may start the first request, which needs both. callgetAboutAPI asks the settings URL
 * for the page and passes the returned uri to callgetTextAbout, which loads the HTML text, caches
 * it under the key ABOUT and displays it. The progress bar stays up until the second request ends
 * or either one fails, and any failure shows a fixed no-details message.
 */
package com.dorrevex.universalapp.view.activity;

import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.WebAPI.CallAPI;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView textview_settings,setting_title;
    private ImageView close_imageview;
    private ProgressBar progressbar;
    /**
     * SettingsValue is the preference key for the cached text; settingurl and settingcode come
     * from the intent.
     */
    private String SettingsValue,settingurl;
    private int settingcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        getDataFromBundle();

        initialize();
        // fontStyle runs after initialize because it needs the views that initialize looks up.
        fontStyle();
    }

    private void getDataFromBundle() {
        try{
            settingurl=getIntent().getStringExtra("SETTINGSURL");
            // A missing SETTINGCODE extra gives 0, which is then sent as the page id.
            settingcode=getIntent().getIntExtra("SETTINGCODE",0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * To apply fonts
     */
    private void fontStyle() {
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface regular = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");

        textview_settings.setTypeface(regular);
        setting_title.setTypeface(bold);
    }

    private void initialize() {
        textview_settings = findViewById(R.id.textview_settings);
        close_imageview = findViewById(R.id.close_imageview);
        setting_title=findViewById(R.id.setting_title);
        progressbar=findViewById(R.id.progressbar);

        close_imageview.setOnClickListener(this);

        // The title is always the About string, whatever code the intent carried.
        SettingsValue="ABOUT";
        setting_title.setText(getString(R.string.str_setting_about));

        if(AppUtil.isInternetAvailable(this)){
            callgetAboutAPI();
        }else {

            // Offline: show the cached text, if any
            progressbar.setVisibility(View.GONE);
            String value= SharePreference.getdata(getBaseContext(),SettingsValue);
            // Both null and empty count as no cache. An empty value can come from an earlier fetch
            // whose reply lacked a response field, since optString then stores an empty string.
            if (!(value==null) && !value.equals("")){
                textview_settings.setText(Html.fromHtml(value));
            }else{
                textview_settings.setText("No Details Available");
            }

        }
    }

    private void callgetAboutAPI() {

        progressbar.setVisibility(View.VISIBLE);
        new AsyncTask<String,String,String>(){
            JSONObject jsonResult;
            @Override
            protected String doInBackground(String... strings) {

                try {
                    JSONObject param = new JSONObject();
                    // The page code goes into a JSON body as page_id, and that body is sent as a
                    // string along with the settings URL.
                    param.put("page_id",settingcode);
                    jsonResult= CallAPI.callGet(settingurl,param.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return String.valueOf(jsonResult);
            }

            @Override
            protected void onPostExecute(String responseResult) {
                super.onPostExecute(responseResult);
                try {

                    JSONObject jsonObject=new JSONObject(responseResult);
                    int responseCode=jsonObject.optInt("responseCode");
                    // Only a responseCode of 200 goes on; a missing field reads as 0 and so shows
                    // no details. The response field is itself a JSON string, which is parsed
                    // again to get the uri.
                    if(responseCode==200){
                        JSONObject responseObject=new JSONObject(jsonObject.optString("response"));
                        String uri=responseObject.optString("uri");
                        // The progress bar is left visible here; callgetTextAbout hides it when it
                        // finishes.
                        callgetTextAbout(uri);
                    }else{
                        progressbar.setVisibility(View.GONE);
                        textview_settings.setText("No Details Available");
                    }

                } catch (JSONException e) {
                    // A failed request gives the text "null" here, which is shown as no details.
                    e.printStackTrace();
                    progressbar.setVisibility(View.GONE);
                    textview_settings.setText("No Details Available");
                }


            }
        }.execute();

    }

    private void callgetTextAbout(final String aboutURL) {
        new AsyncTask<String,String,String>(){
            JSONObject jsonResult;

            @Override
            protected String doInBackground(String... strings) {

                try {
                    // No parameters are sent, since the uri from the first reply already points at
                    // the text.
                    jsonResult= CallAPI.callGet(aboutURL,"");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return String.valueOf(jsonResult);
            }

            @Override
            protected void onPostExecute(String responseResult) {
                super.onPostExecute(responseResult);
                try {

                    JSONObject jsonObject=new JSONObject(responseResult);
                    // The cache is written only after the reply parses, so a failed fetch leaves
                    // the earlier cached text for the next offline visit.
                    SharePreference.putdata(getBaseContext(),SettingsValue,jsonObject.optString("response"));
                    textview_settings.setText(Html.fromHtml(jsonObject.optString("response")));
                    progressbar.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressbar.setVisibility(View.GONE);
                    textview_settings.setText("No Details Available");
                }


            }
        }.execute();

    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        switch (id){
            case R.id.close_imageview:
                finish();
                // The slide-back animation is set right after finish so that the closing screen
                // uses it.
                overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
                break;
        }
    }
}
