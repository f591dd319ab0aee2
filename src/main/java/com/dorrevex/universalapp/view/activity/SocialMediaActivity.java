/*
 * onCreate gives the adapter socialAccountList as its list and fills the rows once from the stored
 * state. Rows stay in a fixed order of Instagram, Facebook and Google, and handleToggleBtnClick
 * dispatches on the row position alone. Each toggle calls the picker library's login or logout, or
 * starts the Google activity, then rebuilds the rows from storage. A Google sign-in reports later
 * through the AlbumFetchingListener callbacks: onLoginSuccess stores the account and
 * onAlbumFetchError only rebuilds the rows. Closing always returns RESULT_OK.
 */
package com.dorrevex.universalapp.view.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.adapter.SocialAccountsAdapter;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.model.screen.social.SocialAccount;

import java.util.ArrayList;
import java.util.List;

import ly.kite.socialmedia.googlephotopicker.GoogleLoginActivity;
import ly.kite.socialmedia.googlephotopicker.model.GoogleAlbumEntry;
import ly.kite.socialmedia.googlephotopicker.model.GooglePhotoEntry;
import ly.kite.socialmedia.instagramphotopicker.InstagramPhotoPicker;

/**
 * Share settings: the social accounts, started for a result from the settings. Each row shows
 * whether the account is connected; its toggle connects or disconnects it.
 */
public class SocialMediaActivity extends BaseActivity implements View.OnClickListener,
        SocialAccountsAdapter.ToggleBtnClickListener, GoogleLoginActivity.AlbumFetchingListener {

    /**
     * The same list object is handed to the adapter in onCreate; handleToggleBtnClick reads the
     * stored state of a row from it by position.
     */
    private final ArrayList<SocialAccount> socialAccountList = new ArrayList<>();
    private SocialAccountsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_setting_layout);
        findViewById(R.id.close_imageview).setOnClickListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerViewSocialAccounts);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SocialAccountsAdapter(this, this, socialAccountList);
        recyclerView.setAdapter(adapter);
        adapter.refreshAdapter(getSocialAccounts());
    }

    /**
     * Instagram, Facebook and Google, connected while the picker holds a token or a Google account
     * is stored (the same checks as the gallery albums).
     */
    private ArrayList<SocialAccount> getSocialAccounts() {
        // The Instagram and Facebook tokens are read from the picker library's own preference file
        // rather than through SharePreference; a missing token (null) means not connected.
        SharedPreferences prefs = getSharedPreferences("ly.kite.instagramphotopicker.PREFERENCE_FILE", MODE_PRIVATE);
        String googleAccount = SharePreference.getdata(getBaseContext(), "GOOGLE_SIGN_IN_ACCOUNT");
        ArrayList<SocialAccount> accounts = new ArrayList<>();
        // Added at positions 0, 1 and 2 in this order, which handleToggleBtnClick relies on.
        accounts.add(account(R.string.instagram, getString(R.string.connected), prefs.getString("ly.kite.instagramphotopicker.PREFERENCE_ACCESS_TOKEN", null) != null));
        accounts.add(account(R.string.facebook, getString(R.string.connected), prefs.getString("ly.kite.instagramphotopicker.PREFERENCE_FB_ACCESS_TOKEN", null) != null));
        // Connected when the stored account is not empty. The logout branch writes empty strings,
        // so after a logout this row reads as not connected.
        accounts.add(account(R.string.google, SharePreference.getdata(getBaseContext(), "GOOGLE_USER_NAME"), !AppUtil.isStringEmpty(googleAccount)));
        return accounts;
    }

    private SocialAccount account(int name, String userName, boolean active) {
        // An inactive row shows the not_connected text instead of the user name; for Instagram and
        // Facebook the "user name" is the connected text itself.
        return new SocialAccount(getString(name), active ? userName : getString(R.string.not_connected), active);
    }

    @Override
    public void handleToggleBtnClick(String accountName, int position, boolean isChecked, CompoundButton checkBox) {
        // A toggle that already shows the stored state has nothing to do.
        if (isChecked == socialAccountList.get(position).isActive()) {
            // Returning here avoids a second login or logout when the same state is reported
            // again.
            return;
        }
        // Position 0 is Instagram and 1 is Facebook; any other position takes the Google branch.
        if (position == 0) {
            if (isChecked) InstagramPhotoPicker.loginInsta(this);
            else InstagramPhotoPicker.logoutInsta(this);
        } else if (position == 1) {
            if (isChecked) InstagramPhotoPicker.loginFb(this);
            else InstagramPhotoPicker.logoutFb(this);
        } else if (isChecked) {
            // Passes this as the listener, so the result comes back through onLoginSuccess or
            // onAlbumFetchError.
            GoogleLoginActivity.startGoogleActivity(this, "", "googleLogin", this);
        } else {
            // The stored Google values are cleared before the logout activity starts, so the
            // refresh below already shows the row as not connected, whatever the logout does.
            SharePreference.putdata(getBaseContext(), "GOOGLE_SIGN_IN_ACCOUNT", "");
            SharePreference.putdata(getBaseContext(), "GOOGLE_USER_NAME", "");
            GoogleLoginActivity.startGoogleActivity(this, "", "googleLogout", this);
        }
        // The rows show what is stored now: a sign-in still open elsewhere reports back below.
        adapter.refreshAdapter(getSocialAccounts());
    }

    @Override
    public void onLoginSuccess(String photoPath, String userName, String displayName) {
        // userName is the value whose non-emptiness marks the account as connected; displayName is
        // the text shown in the row.
        SharePreference.putdata(getBaseContext(), "GOOGLE_SIGN_IN_ACCOUNT", userName);
        SharePreference.putdata(getBaseContext(), "GOOGLE_USER_NAME", displayName);
        adapter.refreshAdapter(getSocialAccounts());
    }

    @Override
    public void onAlbumFetchError(Exception e) {
        // Rebuilding from storage puts the toggle back to the stored state after a failed sign-in.
        adapter.refreshAdapter(getSocialAccounts());
    }

    @Override
    public void onAlbumFetchSuccessFromServer(String nextToken, String photoPath, String nextPageToken, ArrayList<GooglePhotoEntry> googlePhotoEntryArrayList) {
    }

    @Override
    public void onAlbumFetchSuccessFromLocal(String photoPath, List<GoogleAlbumEntry> albumEntries) {
    }

    @Override
    public void onAlbumHasNextToken(String nextToken, String photoPath) {
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close_imageview) {
            // Sent on every close, whether or not an account changed; the transition override
            // after finish gives the back animation.
            setResult(RESULT_OK);
            finish();
            overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
        }
    }
}
