/*
 * Runs the settings menu. initialize looks up the menu rows, fontStyle applies bundled fonts, and
 * the device and sync rows are shown or hidden from the shared Global.printerStatus. Row taps
 * reach onClick, which is registered in onResume. onClick hands each tap to a handler that usually
 * logs an analytics tap event and starts another screen. Sign-out runs in this order: a
 * confirmation dialog, a network check, the Copilot logout request, clearing social-media logins,
 * then SignUpActivity opens and the current task's activities are finished. Printer and firmware
 * messages arrive through the BaseActivity Messanger hooks and update the same rows.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cyvotia.analytics.predifined.LoggedOutAnalyticsEvent;
import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.analytics.predifined.TapMenuItemAnalyticsEvent;
import com.cyvotia.authentication.model.enums.LogoutError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.interfaces.SwitchToFragment;
import com.dorrevex.universalapp.controller.manager.NetworkManager;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.receivers.BtAutoConnect;
import com.dorrevex.universalapp.controller.util.AppUrl;
import com.dorrevex.universalapp.controller.util.AppUtil;
import com.dorrevex.universalapp.controller.util.Constants;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.util.handlers.UiHandlerWrapper;

import java.util.ArrayList;
import java.util.List;

import ly.kite.socialmedia.common.DeviceManager;
import ly.kite.socialmedia.googlephotopicker.GoogleLoginActivity;
import ly.kite.socialmedia.googlephotopicker.model.GoogleAlbumEntry;
import ly.kite.socialmedia.googlephotopicker.model.GooglePhotoEntry;
import ly.kite.socialmedia.instagramphotopicker.InstagramPhotoPicker;

/**
 * The activity handles clicks for every menu row itself, receives printer messages as
 * BaseActivity's Messanger, and hosts fragments for SwitchToFragment in settings_container.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, BaseActivity.Messanger, SwitchToFragment {
    private static final String TAG = "SettingsActivity";
    private LinearLayout shareLineaLayout,
    quicktips_linearlayout,
    deviceLineaLayout,
    privacyPolicyLinearLayout,
    aggreementll;
    private ImageView close_button;
    private TextView textViewSettingTitle;
    private LinearLayout syncphotoLineaLayout, orderpaperLineaLayout, legalLineaLayout, aboutLineaLayout;
    private LinearLayout linearLayoutCross, supportLinearLayout;
    private TextView text_quick_tips, text_checkfeature, text_support, text_dont_hesitate_contact,
            text_device_firmware, text_sync_photos, text_share_settings, text_order_refill,
            text_legal, text_about, text_copyright;
    private TextView signOutTV;
    private Dialog dialog;
    public static Intent btAutoConnectIntent;
    /**
     * Wraps a handler bound to this activity; the sign-out path posts the no-internet dialog
     * through it instead of building it inside the confirmation dialog's click callback.
     */
    private final UiHandlerWrapper mHandlerWrapper = new UiHandlerWrapper(this);

    /**
     * Request code for the share-settings screen; onActivityResult compares against it to decide
     * whether to report RESULT_OK to this activity's own caller.
     */
    private static final int REQUESTCODEFORSOCIALLOGIN = 257;

    /**
     * Static and taking the activity as a parameter, so it can be used without a SettingsActivity
     * instance; handleAboutScreen uses it when there is no connection and no cached About data.
     * The dialog has no title, can be cancelled with Back, and its OK text only dismisses it.
     */
    public static void NetworkAlertDialog(Activity activity, String message) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.network_alert_layout);
        TextView ok = dialog.findViewById(R.id.textViewOk);
        TextView text_message = dialog.findViewById(R.id.text_message);
        text_message.setText(message);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * on create method of SettingsActivity
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        // Registers this activity with BaseActivity so that onMessageReceived and
        // onMessageBTDisconnected are delivered here.
        super.setPostman(this);
        // Global.mGlobalContext now refers to this activity; the printing-in-progress alert in
        // onClick uses it as its context.
        Global.mGlobalContext = this;
        // initialize must run first, because fontStyle, checkPrinterStatus and
        // checkLatestFWAvailability all use the views it looks up.
        initialize();
        fontStyle();
        checkPrinterStatus();
        checkLatestFWAvailability();

        Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("settings"));
    }

    /**
     * Highlights the device entry when a new firmware is flagged as available.
     */
    private void checkLatestFWAvailability() {
        // When the stored flag is true, the device row shows the new-firmware text and the
        // progress_bar_inprogress tint. onMessageReceived makes the same change for code 101, so
        // the highlight appears both at start-up and while the screen is open.
        boolean isNewFW = SharePreference.getBoolean(this, "ISFWAVAILABlE");

        if (isNewFW) {
            text_device_firmware.setText(getString(R.string.new_firmware_available));
            deviceLineaLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
        }
    }

    /**
     * Handle the work done in onResume method.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Listeners are attached on every resume, and most of them are removed again in onPause,
        // so taps are only handled while the screen is in the foreground.
        legalLineaLayout.setOnClickListener(this);
        aboutLineaLayout.setOnClickListener(this);
        quicktips_linearlayout.setOnClickListener(this);
        supportLinearLayout.setOnClickListener(this);
        orderpaperLineaLayout.setOnClickListener(this);
        deviceLineaLayout.setOnClickListener(this);
        syncphotoLineaLayout.setOnClickListener(this);
        linearLayoutCross.setOnClickListener(this);
        shareLineaLayout.setOnClickListener(this);
        signOutTV.setOnClickListener(this);
        aggreementll.setOnClickListener(this);
        privacyPolicyLinearLayout.setOnClickListener(this);
        // Re-checked on each resume because the printer status may have changed while another
        // screen was in front.
        checkPrinterStatus();
        /**check device is connected or not and auto connect to printer**/
        BtAutoConnect.startDeviceScanning(this);


    }

    /**
     * Handle the work done in fontStyle method.
     */
    private void fontStyle() {
        // Bold goes to the section titles and the screen title, regular to the descriptive lines;
        // both typefaces are loaded from the app's asset fonts each time the activity is created.
        Typeface tft_Bold = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Bold.ttf");
        Typeface tftReg = Typeface.createFromAsset(getAssets(), "fonts/NotoSans-Regular.ttf");
        text_quick_tips.setTypeface(tft_Bold);
        text_support.setTypeface(tft_Bold);
        textViewSettingTitle.setTypeface(tft_Bold);

        text_checkfeature.setTypeface(tftReg);
        text_dont_hesitate_contact.setTypeface(tftReg);
        text_device_firmware.setTypeface(tftReg);
        text_sync_photos.setTypeface(tftReg);
        text_share_settings.setTypeface(tftReg);
        text_order_refill.setTypeface(tftReg);
        text_legal.setTypeface(tftReg);
        text_about.setTypeface(tftReg);
        text_copyright.setTypeface(tftReg);

    }

    /**
     * Handle the work done in initialize method.
     */
    private void initialize() {
        // Every view that fontStyle, the lifecycle methods and onClick use is looked up here; an
        // id missing from settings_layout would give null and fail later when that view is used.
        signOutTV = findViewById(R.id.sign_out_textview);

        textViewSettingTitle = findViewById(R.id.textViewSettingTitle);
        text_quick_tips = findViewById(R.id.text_quick_tips);
        text_checkfeature = findViewById(R.id.text_checkfeature);
        text_support = findViewById(R.id.text_support);

        text_dont_hesitate_contact = findViewById(R.id.text_dont_hesitate_contact);
        text_device_firmware = findViewById(R.id.text_device_firmware);
        text_sync_photos = findViewById(R.id.text_sync_photos);
        text_share_settings = findViewById(R.id.text_share_settings);
        text_order_refill = findViewById(R.id.text_order_refill);
        text_legal = findViewById(R.id.text_legal);
        text_about = findViewById(R.id.text_about);
        text_copyright = findViewById(R.id.text_copyright);

        deviceLineaLayout = findViewById(R.id.deviceLineaLayout);
        privacyPolicyLinearLayout = findViewById(R.id.privacyPolicyLinearLayout);
        syncphotoLineaLayout = findViewById(R.id.syncphotoLineaLayout);
        shareLineaLayout = findViewById(R.id.shareLineaLayout);
        orderpaperLineaLayout = findViewById(R.id.orderpaperLineaLayout);
        legalLineaLayout = findViewById(R.id.legalLineaLayout);
        aboutLineaLayout = findViewById(R.id.aboutLineaLayout);
        close_button = findViewById(R.id.close_button);
        quicktips_linearlayout = findViewById(R.id.quicktips_linearlayout);
        supportLinearLayout = findViewById(R.id.supportLinearLayout);
        linearLayoutCross = findViewById(R.id.linearLayoutCross);

        /*agreement layout */
        aggreementll = findViewById(R.id.aggreementLinearLayout);


        boolean isUserSignedUpWithZip = SharePreference.getBoolean(getBaseContext(), "KEY_JOIN_ZIP");
        if (isUserSignedUpWithZip) {
            signOutTV.setVisibility(View.GONE);
        } else {
            signOutTV.setVisibility(View.GONE);
        }

        /*agreement option is hidden*/
        aggreementll.setVisibility(View.GONE);
        // The privacy-policy row stays visible while the agreement row above is hidden, so both
        // legal documents still reach their own onClick cases only through visible rows.
        privacyPolicyLinearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Handle the work done in onPause method.
     */
    @Override
    protected void onPause() {
        super.onPause();
        legalLineaLayout.setOnClickListener(null);
        aboutLineaLayout.setOnClickListener(null);
        quicktips_linearlayout.setOnClickListener(null);
        supportLinearLayout.setOnClickListener(this);
        orderpaperLineaLayout.setOnClickListener(null);
        deviceLineaLayout.setOnClickListener(null);
        syncphotoLineaLayout.setOnClickListener(null);
        linearLayoutCross.setOnClickListener(null);
        shareLineaLayout.setOnClickListener(null);
        signOutTV.setOnClickListener(null);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; each case matches a row registered in onResume, and
        // any other id is ignored.
        switch (v.getId()) {

            case R.id.aggreementLinearLayout:
                handleUserAgreement();
                break;
            case R.id.privacyPolicyLinearLayout:
                handlePrivacyPolicy();
                break;
            /*For Share Layout*/
            case R.id.shareLineaLayout:
                handleShareSettingScreen();
                break;

            case R.id.linearLayoutCross:
                handleBack();
                break;

            case R.id.quicktips_linearlayout:
                handleQuickTipsScreen();
                break;

            case R.id.deviceLineaLayout:
                // While BluetoothConnController.isPrinting is true the firmware screen is not
                // opened; an alert explaining that printing is in progress is shown instead.
                if (!BluetoothConnController.isPrinting)
                    handleFirmwareScreen();
                else
                    Global.showCustomDialog(Global.mGlobalContext, getString(R.string.err_printing_in_prpcess), getString(R.string.alert), 1);
                break;

            case R.id.orderpaperLineaLayout:
                handleOrderRefill();
                break;

            case R.id.syncphotoLineaLayout:
                handleSync();
                break;

            case R.id.legalLineaLayout:
                handleLegalScreen();
                break;

            case R.id.aboutLineaLayout:
                handleAboutScreen();
                break;

            case R.id.sign_out_textview:

                // Sign-out needs confirmation first. On the positive button the network is
                // checked; with no connection no logout request is sent and only an informational
                // dialog appears.
                new AlertDialog.Builder(this, R.style.MyAlertDialogTheme).setMessage(getString(R.string.sure_log_out))
                        .setPositiveButton(R.string.sign_out, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (NetworkManager.isNetworkAvailable()) {
                                    handleSignOut();
                                } else {
                                    // Posted through mHandlerWrapper, so the no-internet dialog is
                                    // built when that handler runs the runnable rather than inside
                                    // the confirmation dialog's click callback.
                                    mHandlerWrapper.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            String title = getString(R.string.server_no_internet);
                                            String message = getString(R.string.no_internet_message1);

                                            new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogTheme)
                                                    .setCancelable(false)
                                                    .setTitle(title)
                                                    .setMessage(message)
                                                    .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.try_again, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            dialog.dismiss();
                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                                }
                            }
                        })
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
                break;

            case R.id.supportLinearLayout:
                handleSupport();
                break;
        }

    }

    private void handleUserAgreement() {
        Intent intent = new Intent(this, TermsAndConditionsActivity.class);
        // FROM_SETTINGS tells the opened screen that it was started from settings;
        // handlePrivacyPolicy passes the same extra.
        intent.putExtra("FROM_SETTINGS", true);
        startActivity(intent);
    }

    private void handlePrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyPolicyActivity.class);
        intent.putExtra("FROM_SETTINGS", true);
        startActivity(intent);
    }

    /**
     * handle joining SnapTouch from settings
     */
    private void handleJoinSnaptouch() {
        // Clears social-media logins, resets the onboarding preference flags and opens
        // SignUpActivity while leaving this screen on the back stack, unlike handleLogout.
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("join_snaptouch", "settings(join_snaptouch)"));
        logoutSocialMedia();
        // USER_ELEVATE is set only for a guest not flagged as offline; handleSignOut later resets
        // the same flag to false.
        if (!SharePreference.getBoolean(getBaseContext(), "IS_GUEST_USER_OFFLINE"))
            SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", true);

        Intent intent = new Intent(this, SignUpActivity.class);
        SharePreference.putBoolean(this, "KEY_FIRST_TIME", false);
        SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", false);
        SharePreference.putBoolean(getApplication(), "IS_CLICK_ON_BACK_PRESS", false);
        startActivity(intent);
    }

    /**
     * handle sign out flow
     */
    private void handleSignOut() {
        // Both analytics events are logged before the logout request is sent, so they are recorded
        // whatever the request's outcome. The non-anonymous path leads handleLogout to reset the
        // login-first-time flags.
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("logout", "settings(logout)"));
        SharePreference.putBoolean(getBaseContext(), "USER_ELEVATE", false);
        Copilot.getInstance().Report.logEvent(new LoggedOutAnalyticsEvent());
        logoutCopilot(false);


    }

    /**
     * Signout Copilot
     *
     * @param isAnonymous
     */
    private void logoutCopilot(final boolean isAnonymous) {
        // The request is asynchronous. On success, social-media sessions are cleared before
        // handleLogout runs. On ConnectivityError or GeneralError, handleLogout still runs but
        // without that cleanup, so in both cases the user lands on the sign-up screen.
        Copilot.getInstance().Manage.CopilotConnect.Auth.logout()
                .build()
                .execute(new RequestListener<Void, LogoutError>() {
                    @Override
                    public void success(Void entity) {
                        logoutSocialMedia();
                        handleLogout(isAnonymous);
                    }

                    @Override
                    public void error(LogoutError error) {
                        switch (error) {
                            case ConnectivityError:
                                handleLogout(isAnonymous);
                                break;
                            case GeneralError:
                                handleLogout(isAnonymous);
                                break;
                        }
                    }
                });
    }

    /**
     * Handle proper flow after logout
     *
     * @param isAnonymous
     */
    private void handleLogout(boolean isAnonymous) {
        // Both branches open SignUpActivity and call finishAffinity, which finishes this activity
        // and those below it in the task, so Back cannot return to settings. They differ only in
        // the flags they reset: KEY_IS_ILLDO_IT_LATER_NEXTTIME when anonymous,
        // KEY_IS_LOGIN_FIRSTTIME and KEY_IS_LOGIN_NEXTTIME otherwise.
        if (isAnonymous) {
            Intent intent = new Intent(this, SignUpActivity.class);
            SharePreference.putBoolean(this, "KEY_FIRST_TIME", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_ILLDO_IT_LATER_NEXTTIME", false);

            startActivity(intent);
            finishAffinity();
        } else {
            Intent intent = new Intent(this, SignUpActivity.class);
            SharePreference.putBoolean(this, "KEY_FIRST_TIME", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_FIRSTTIME", false);
            SharePreference.putBoolean(getApplication(), "KEY_IS_LOGIN_NEXTTIME", false);

            startActivity(intent);
            finishAffinity();
        }
    }

    /**
     * Handle the work done in logoutSocialMedia method.
     */
    private void logoutSocialMedia() {
        // Clears the Facebook and Instagram sessions, empties the stored Google account and user
        // name, and deletes the downloaded Google image folder from both internal storage and the
        // app cache.
        InstagramPhotoPicker.logoutFb(this);
        InstagramPhotoPicker.logoutInsta(this);
        SharePreference.putdata(getBaseContext(), "GOOGLE_SIGN_IN_ACCOUNT", "");
        SharePreference.putdata(getBaseContext(), "GOOGLE_USER_NAME", "");
        DeviceManager.deleteFileAndFolderFromInternalStorage(this, "/DCIM/SnapTouchImages/Google");
        DeviceManager.deleteFileAndFolderFromAppCache(getBaseContext(), "/DCIM/SnapTouchImages/Google");
        // Starts GoogleLoginActivity in its googleLogout mode. Every listener callback is empty,
        // so no result of the Google logout is acted on here.
        GoogleLoginActivity.startGoogleActivity(this, "", "googleLogout", new GoogleLoginActivity.AlbumFetchingListener() {
            @Override
            public void onAlbumFetchSuccessFromServer(String nextToken, String photoPath, String nextPageToken, ArrayList<GooglePhotoEntry> googlePhotoEntryArrayList) {

            }

            @Override
            public void onAlbumFetchSuccessFromLocal(String photoPath, List<GoogleAlbumEntry> albumEntries) {

            }

            @Override
            public void onLoginSuccess(String photoPath, String userName, String displayName) {

            }

            @Override
            public void onAlbumFetchError(Exception e) {

            }

            @Override
            public void onAlbumHasNextToken(String nextToken, String photoPath) {

            }
        });
    }

    /**
     * Share Settings (Social Media Connect)
     */
    private void handleShareSettingScreen() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("share_settings", "settings"));
        Intent intent = new Intent(this, SocialMediaActivity.class);
        // Started for a result so that onActivityResult can pass RESULT_OK back to whoever opened
        // settings.
        startActivityForResult(intent, REQUESTCODEFORSOCIALLOGIN);
    }

    /**
     * Shows the device and sync entries only while a printer is connected
     */
    private void checkPrinterStatus() {
        // Every status other than PRINTER_NOT_CONNECTED counts as connected and shows both rows.
        // It is called from onCreate, onResume and the printer callbacks, so the rows follow the
        // shared status.
        boolean printerNotConnected = (Global.printerStatus == Constants.PRINTER_NOT_CONNECTED);
        deviceLineaLayout.setVisibility(printerNotConnected ? View.GONE : View.VISIBLE);
        syncphotoLineaLayout.setVisibility(printerNotConnected ? View.GONE : View.VISIBLE);
    }

    /**
     * Sync Photo
     */
    private void handleSync() {

        Intent intent = new Intent(this, SyncActivity.class);
        startActivity(intent);
    }

    /**
     * Order paper/refill
     */
    private void handleOrderRefill() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("order_paper", "settings(order_paper)"));
        Intent orderPaper = new Intent(getApplicationContext(), OrderPaperRefillActivity.class);
        startActivity(orderPaper);
        // Must come right after startActivity so that the forward slide animation applies to this
        // transition; handleQuickTipsScreen, handleLegalActivity and handleAboutActivity do the
        // same.
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Device Name/Firmware
     */
    private void handleFirmwareScreen() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("firmware", "settings(firmware)"));
        Intent intent = new Intent(this, DeviceFirmwareInfoActivity.class);
        startActivity(intent);
    }

    /**
     * Contact support by e-mail
     */
    private void handleSupport() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("support", "settings(support)"));
        // ACTION_SENDTO with a mailto: URI matches only apps that handle that scheme. The address,
        // subject and body come from string resources. The catch turns ActivityNotFoundException
        // into a short toast saying no email client is installed.
        Intent send = new Intent(Intent.ACTION_SENDTO);
        String uriText = "mailto:" + getString(R.string.send_email);
        Uri uri = Uri.parse(uriText);
        send.setData(uri);
        send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
        send.putExtra(Intent.EXTRA_TEXT, getString(R.string.email_text));
        try {
            startActivity(Intent.createChooser(send, "Send mail..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getBaseContext(),
                    R.string.there_are_no_email_clients_installed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Close the settings screen
     */
    private void handleBack() {
        // finish first, then the backward slide, so the closing of this screen is animated in
        // reverse.
        finish();
        overridePendingTransition(R.anim.slide_in_back, R.anim.slide_out_back);
    }

    /**
     * handle quick tips screen
     */
    private void handleQuickTipsScreen() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("tips", "settings(tips)"));
        Intent quickTips = new Intent(getBaseContext(), QuickTipsActivity.class);
        startActivity(quickTips);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * handle legal screen
     */
    private void handleLegalScreen() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("legal", "settings(legal)"));
        // The Legal screen opens only when a connection is reported; offline, a dialog asks the
        // user to connect and nothing is started.
        boolean isInternetAvailable = AppUtil.isInternetAvailable(this);
        if (isInternetAvailable) {
            handleLegalActivity();
        } else {
            Global.showDialog(this, getString(R.string.please_connect_to_internet));
        }
    }

    /**
     * handle about screen
     */
    private void handleAboutScreen() {
        Copilot.getInstance().Report.logEvent(new TapMenuItemAnalyticsEvent("about", "settings(about)"));
        // Three outcomes: online, the About screen opens; offline with non-empty cached ABOUT
        // text, it still opens; offline with null or empty ABOUT, NetworkAlertDialog shows
        // no_about_info.
        boolean isInternetAvailable = AppUtil.isInternetAvailable(this);
        if (isInternetAvailable) {
            handleAboutActivity();
        } else {
            String aboutData = SharePreference.getdata(getBaseContext(), "ABOUT");
            if (aboutData != null && !aboutData.equals("")) {
                handleAboutActivity();
            } else {
                NetworkAlertDialog(this, getString(R.string.no_about_info));
            }
        }
    }

    /**
     * Handle the work done in Legal Activity.
     */
    private void handleLegalActivity() {
        Intent setting = new Intent(getBaseContext(), SettingsOptionsActivity.class);
        // SETTINGSURL is AppUrl.urlsettings with link.php appended, and SETTINGCODE 2 marks this
        // request; handleAboutActivity sends the same URL with code 1.
        setting.putExtra("SETTINGSURL", AppUrl.urlsettings + "link.php");
        setting.putExtra("SETTINGCODE", 2);
        startActivity(setting);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Handle the work done in About Activity.
     */
    private void handleAboutActivity() {
        Intent setting = new Intent(getBaseContext(), AboutUsActivity.class);
        setting.putExtra("SETTINGSURL", AppUrl.urlsettings + "link.php");
        setting.putExtra("SETTINGCODE", 1);
        startActivity(setting);
        overridePendingTransition(R.anim.slide_in_forward, R.anim.slide_out_forward);
    }

    /**
     * Code 101 applies the same new-firmware highlight as checkLatestFWAvailability. Upgrade
     * completion and acknowledgement errors are shown as long toasts, and both printer connection
     * codes re-check row visibility. Other codes are ignored, and bytes is only logged.
     */
    @Override
    public void onMessageReceived(int code, byte[] bytes) {
        Log.d(TAG, "onMessageReceived() called with: code = [" + code + "], bytes = [" + bytes + "]");
        if (code == 101) {
            text_device_firmware.setText(getString(R.string.new_firmware_available));
            deviceLineaLayout.setBackgroundColor(getResources().getColor(R.color.progress_bar_inprogress));
        } else if (code == Constants.FIRMWARE_UPGRADE_COMPLETE) {
            Toast.makeText(getApplicationContext(), R.string.firmware_update_complete, Toast.LENGTH_LONG).show();
        } else if (code == Constants.ERROR_MESSAGE_ACKNOWLEDGEMENT) {
            Toast.makeText(getApplicationContext(), R.string.error_while_updating, Toast.LENGTH_LONG).show();
        } else if (code == Constants.PRINTER_NOT_CONNECTED) {
            checkPrinterStatus();
        } else if (code == Constants.PRINTER_CONNECTED) {
            checkPrinterStatus();
        }
    }

    @Override
    public void onMessageBTDisconnected() {
        // Reads Global.printerStatus again, so the device and sync rows hide only if that status
        // is already PRINTER_NOT_CONNECTED at this point.
        checkPrinterStatus();
    }


    @Override
    public void addToFragment(Fragment frag) {

    }

    @Override
    public void switchToFragment(Fragment frag) {
        FragmentManager fManager = getSupportFragmentManager();
        // The fragment is added over settings_container instead of replacing it, and the
        // transaction goes on the back stack so Back pops it and shows the earlier content again.
        // Both tag and back-stack name are null.
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // The four animations are enter, exit, pop-enter and pop-exit, in that order.
        fTransaction.setCustomAnimations(R.anim.slide_in_forward, R.anim.slide_out_forward, R.anim.slide_in_forward, R.anim.slide_out_back);
        fTransaction.add(R.id.settings_container, frag, null).addToBackStack(null).commit();
    }

    /**
     * Reports RESULT_OK to the caller once the social media screen returns.
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is set whatever resultCode the social-media screen returned; other request
        // codes leave this activity's result unchanged.
        if (requestCode == REQUESTCODEFORSOCIALLOGIN) {
            setResult(RESULT_OK);
        }
    }

}
