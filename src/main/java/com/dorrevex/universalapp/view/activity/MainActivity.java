/*
 * Hosts a two-page pager with the gallery at position 0 and the camera at position 1, and builds
 * it only once both storage permissions are granted. onCreate prepares two static Bluetooth
 * service intents, may run a silent login, logs a gallery screen event and then calls
 * permission(), which either builds the pager, asks for storage, or offers the system settings.
 * The answers come back through onRequestPermissionsResult (codes 100 and 16), onActivityResult
 * (101 from the settings screen, 111 from OpenSettingActivity) and onPostResume while
 * isSettingOpened is set, and each path ends in proceedAfterPermission or another round of
 * permission(). Every onResume starts both services and, one second later, device scanning.
 */
package com.dorrevex.universalapp.view.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.cyvotia.analytics.predifined.ScreenLoadAnalyticsEvent;
import com.cyvotia.authentication.model.enums.LoginSilentlyError;
import com.cyvotia.core.Copilot;
import com.cyvotia.core.network.interfaces.RequestListener;
import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.analytics.PhotoPermissionAccessEvent;
import com.dorrevex.universalapp.controller.helper.SharePreference;
import com.dorrevex.universalapp.controller.manager.MediaManager;
import com.dorrevex.universalapp.controller.printer.BluetoothConnController;
import com.dorrevex.universalapp.controller.receivers.BtAutoConnect;
import com.dorrevex.universalapp.controller.util.Global;
import com.dorrevex.universalapp.controller.util.NetworkSpeed;
import com.dorrevex.universalapp.controller.util.NetworkUtils;
import com.dorrevex.universalapp.controller.util.UIUtil;
import com.dorrevex.universalapp.view.fragment.MainGalleryFragment;
import com.dorrevex.universalapp.view.fragment.NewCameraFragment;

import io.shipbook.shipbooksdk.Log;

import ly.kite.socialmedia.common.DeviceManager;

public class MainActivity extends BaseActivity implements BaseActivity.Messanger, NetworkSpeed.NetworkSpeedListener {

    private ViewPager viewPager;
    private MainGalleryFragment galleryFragment;
    private NewCameraFragment cameraFragment;
    private PagerAdapter adapter;
    private AlertDialog dialogGrant;
    private BluetoothAdapter mBluetoothAdapter;
    private static final int PERMISSION_CALLBACK_CONSTANT = 100;
    public static final int REQUEST_PERMISSION_SETTING = 101;
    private SharedPreferences permissionStatus;
    private final boolean sentToSettings = false;
    private Dialog dialog;
    private final String TAG = "MainActivity";
    private String msg;
    /**
     * Static, so one pair of intents is shared by every instance of this activity in the process;
     * onCreate and onStart fill them when null and onResume starts services with them.
     */
    public static Intent btAutoConnectIntent;
    public static Intent btServiceIntent;
    /**
     * Index order matters: 0 is camera, 1 is read storage and 2 is write storage, and the
     * permission checks below address entries by these indexes.
     */
    String[] permissionsRequired = new String[]{
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set to true only when the user picks settings in openSettingDialogue, and cleared when the
     * settings' answer reaches onActivityResult, so onPostResume rechecks storage only on a return
     * that onActivityResult did not handle.
     */
    private boolean isSettingOpened = false;
    /**
     * Last page index passed to onPageSelected.
     */
    private int position;

    @Override
   protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
       Log.d("MainActivity", "onCreate: ");

        // Only the first instance in a process builds the intents; later instances reuse the
        // static ones.
        if (btAutoConnectIntent == null) {
            btAutoConnectIntent = new Intent(this, BtAutoConnect.class);
        }
        if (btServiceIntent == null) {
            btServiceIntent = new Intent(this, BluetoothConnController.class);
        }

       // The login call returns at once and its listener runs later, so the permission flow below
       // does not wait for it.
       callSilentLoginAPi();

       Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("gallery"));

       permission();
    }

    private void callSilentLoginAPi() {
        // Runs only when the launching intent has any non-null "silentLogin" extra and the network
        // check passes; otherwise nothing is sent.
        if (getIntent().getStringExtra("silentLogin")!=null && NetworkUtils.isInternetAvailable(this)) {
            Copilot.getInstance().Manage.CopilotConnect.Auth.login().silently().build()
                    .execute(new RequestListener<Void, LoginSilentlyError>() {
                        @Override
                        public void success(Void result) {
                        }

                        @Override
                        public void error(LoginSilentlyError error) {
                            // Success and every error except RequiresRelogin are ignored;
                            // RequiresRelogin only stores IS_LOGIN_SESSION_EXPIRED as true, on the
                            // UI thread, for other screens to read.
                            switch (error) {
                                case RequiresRelogin:
                                    MainActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SharePreference.putBoolean(getBaseContext(),"IS_LOGIN_SESSION_EXPIRED",true);
                                        }
                                    });
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                        }



    }

    /**
     * Shows the login-expired popup, which can only be closed with its OK text; OK dismisses it
     * and moves to the sign-up screen. Any exception while building or showing it is only logged.
     */
    private void versionAlertDialog() {
        try {
            dialog = new Dialog(MainActivity.this);
            dialog.setContentView(R.layout.popup_login_expired);
            dialog.setCanceledOnTouchOutside(false);
            TextView tv = dialog.findViewById(R.id.textViewOk);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    goToSignUpOPtionScreen();
                }
            });
            dialog.show();
            // full screen width, height wrapping the content
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        } catch (Exception e) {
            Log.d("splashexception","" + e.getMessage());
        }
    }

    private void goToSignUpOPtionScreen() {
        // NEW_TASK with CLEAR_TOP, followed by finish(), leaves this activity off the back stack,
        // so back from sign-up does not return to it.
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("KEY_FROM",true);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_forward,R.anim.slide_out_forward);
        finish();
    }

    /**
     * Asks the NetworkSpeed singleton, with this activity as its listener, to handle the speed
     * check; the listener callback onOkNetworkSpeedClick does nothing here.
     */
    void checkNetworkSpeed() {
        new NetworkSpeed();
        NetworkSpeed.getInstance(this).handleSpeed();
    }

    /**
     * Initial permission
     */
    private void permission() {
        // Only read (index 1) and write (index 2) storage decide this chain; camera is asked for
        // later, when page 1 is shown.
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        // First launch trace: nothing is granted, no rationale is due and the stored flag is
        // false, so the last branch shows the grant dialog. After one denial the rationale check
        // is true and the same dialog appears from the second branch.
        if (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
            proceedAfterPermission();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[1]) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, permissionsRequired[2])) {
            showPermissionAlertDialog();
        } else if (permissionStatus.getBoolean(permissionsRequired[0], false)) {
            android.util.Log.e(TAG, "permission: " + permissionStatus.getBoolean(permissionsRequired[0], false));
            openSettingDialogue();
        } else {
            showPermissionAlertDialog();
        }
    }


    /**
     * Showing alert dialog for permission
     */
    private void showPermissionAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.need_storage_permission));
        builder.setMessage(getString(R.string.storage_permission));
        builder.setPositiveButton(getString(R.string.str_grant), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Asks only for the two storage permissions under code 100; the result is handled
                // in onRequestPermissionsResult.
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CALLBACK_CONSTANT);
            }
        });
        builder.show();
    }

    /**
     * Handling the callback
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult: " + requestCode);
        if (requestCode == PERMISSION_CALLBACK_CONSTANT) {
            // Only the first result, read storage, decides here. A denial, or an interrupted
            // request (empty results), opens the settings screen with type "media", and its answer
            // comes back as request code 111.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                openSettingActivity("media");
            } else {
                if (!SharePreference.getBoolean(MainActivity.this,"IS_PHOTO_ACCESS")){
                    Copilot.getInstance().Report.logEvent(new PhotoPermissionAccessEvent("photo_permission_access"));
                    SharePreference.putBoolean(MainActivity.this,"IS_PHOTO_ACCESS",true);
                }
                proceedAfterPermission();
             }
        }

        // Code 16 comes from the camera dialog in initializeView. Only a denial (or an interrupted
        // request) is handled. A grant needs no extra step.
        if (requestCode == 16) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                openSettingActivity("camera");
            }
        }

    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 101 is the system settings screen opened from OnPermissionRationaleClickListener.
        // Both storage permissions are checked again, so a partial grant goes back through the
        // whole permission() chain.
        if (requestCode == REQUEST_PERMISSION_SETTING) {
            isSettingOpened = false;
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            } else {
                permission();
            }
        }

        // Code 111 comes from OpenSettingActivity, which returns RESULT_OK only after it has
        // confirmed the permission it was opened for. Any other result, such as a cancel, restarts
        // permission(). A camera return with RESULT_OK also runs proceedAfterPermission and
        // rebuilds the pager.
        if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                proceedAfterPermission();
            } else {
                permission();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume: ");

        // Runs on every resume, so returning from any screen sends both services another start
        // command; startService on a running service delivers a new start instead of creating a
        // second copy.
        if (btServiceIntent != null) {
            Log.e(TAG, "onResume: btAutoConnectIntent");
            startService(btServiceIntent);
        }
        if (btAutoConnectIntent != null) {
            Log.e(TAG, "onResume: btAutoConnectIntent");
            startService(btAutoConnectIntent);
        }

        if (btAutoConnectIntent != null && btServiceIntent != null) {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    BtAutoConnect.startDeviceScanning(MainActivity.this);
                }
            }, 1000);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart: ");

        // onStart repeats the null checks so the intents exist before onResume even when the
        // activity restarts without passing through onCreate.
        if (btAutoConnectIntent == null) {
            btAutoConnectIntent = new Intent(this, BtAutoConnect.class);
        }
        if (btServiceIntent == null) {
            btServiceIntent = new Intent(this, BluetoothConnController.class);
        }
    }

    /***
     * Dialog explaining the location permission; OK requests it
     */
    private void showPermissionAlertDialogGPS() {
        // The preference selects which of two location messages is shown; while
        // IS_LOCATION_MSG_NEED_CHANGE is unset or false, the first one is used.
        if (!SharePreference.getBoolean(MainActivity.this,"IS_LOCATION_MSG_NEED_CHANGE")){
            msg = getString(R.string.location_permissionOne);
        }else
            msg=getString(R.string.location_permissionTwo);
        // The same listener serves both buttons, so only the positive button requests fine
        // location (code 121); the negative button just closes the dialog.
        showDialogOK(msg,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dialog.dismiss();
                    ActivityCompat.requestPermissions(MainActivity.this,new
                            String[]{android.Manifest.permission.ACCESS_FINE_LOCATION},121);
                }

            }
        });
    }

    /**
     * Builds an OK and Cancel message dialog that sends both buttons to the given listener.
     */
    private void showDialogOK( String message, DialogInterface.OnClickListener okListener) {
        final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(getString(R.string.ok), okListener)
                .setNegativeButton(getString(R.string.cancel), okListener)
                .create();
        // Button colours are set in onShow because the dialog's buttons do not exist until it is
        // shown.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                alertDialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.BLUE);
                alertDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLUE);
            }
        });
        alertDialog.show();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        android.util.Log.e(TAG, "onPostResume: " );
        // onActivityResult runs before this and clears the flag once it has handled the return
        // from settings, so the pager is not built twice and no second dialog is stacked.
        if (isSettingOpened) {
            // Checked after onActivityResult, so this handles a return that did not go through a
            // result: both granted builds the pager, and either one denied brings back the storage
            // grant dialog.
            if (ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_GRANTED) {
                proceedAfterPermission();
            }else if (ActivityCompat.checkSelfPermission(this, permissionsRequired[2]) == PackageManager.PERMISSION_DENIED
                    || ActivityCompat.checkSelfPermission(this, permissionsRequired[1]) == PackageManager.PERMISSION_DENIED) {
                android.util.Log.e(TAG, "onPostResume: "+isSettingOpened );
                showPermissionAlertDialog();
            }
        }
    }

    /****
     * Shows a dialog offering to open the app settings for the storage permission
     */
    private void openSettingDialogue(){
        // The flag becomes true only when the user taps the settings button in the dialog, so
        // showing the dialog alone does not trigger the onPostResume recheck.
        isSettingOpened = false;
        OnPermissionRationaleClickListener onPermissionClickListener = new OnPermissionRationaleClickListener();
        UIUtil.showCustomConfirmDialog(this,getString(R.string.storage_permission),getString(R.string.str_setting_title),getString(R.string.cancel),false,onPermissionClickListener);
    }


    private class OnPermissionRationaleClickListener implements UIUtil.AlertDialogPermissionBoxClickInterface{

        @Override
        public void onButtonClicked(boolean isOKClicked) {
            if (isOKClicked) {
                isSettingOpened = true;
                DeviceManager.openSettings(MainActivity.this,MainActivity.REQUEST_PERMISSION_SETTING);
            } else {
               // Cancel closes this activity and those beneath it in the task that share its
               // affinity, so refusing storage leaves the app.
               ActivityCompat.finishAffinity(MainActivity.this);
            }

        }
    }

    /***
     * Clears the temp folder and sets up the pager once storage permission is granted
     * */
    private void proceedAfterPermission() {
        // Clears the temporary capture folder on every pass, before the pager is built or rebuilt.
        MediaManager.deleteTempFolder(this, "DCIM/SnapTouchImages/temp");
        if (dialogGrant != null && dialogGrant.isShowing()) {
            dialogGrant.dismiss();
        }
        // Each call makes a new adapter, so every grant path that reaches here rebuilds the pager.
        initializeView();
    }

    /***
     * Initialization of view
     * */
    private void initializeView() {
        viewPager = findViewById(R.id.pager);
        // Two pages; PagerAdapter returns fragments only for positions 0 and 1.
        adapter = new PagerAdapter
                (getSupportFragmentManager(), 2);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                MainActivity.this.position = position;
                // Camera permission is checked only when the user moves to page 1. If it is
                // missing, the dialog requests it under code 16, and a denial is sent to
                // OpenSettingActivity from onRequestPermissionsResult.
                if (position == 1) {
                    Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("camera"));
                    if (ActivityCompat.checkSelfPermission(MainActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setCancelable(false);
                        builder.setTitle(getString(R.string.need_camera_permission));
                        builder.setMessage(getString(R.string.camera_permission));
                        builder.setPositiveButton(getString(R.string.str_grant), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{android.Manifest.permission.CAMERA}, 16);
                            }
                        });
                        builder.show();
                    }
                    Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("camera"));
                } else{
                    Copilot.getInstance().Report.logEvent(new ScreenLoadAnalyticsEvent("gallery"));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.v("", "");
            }
        });
    }


    /**
     * A recreated activity gets its pages back from the saved state without getItem, so the
     * restored gallery page is kept here for setCurrentItem.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof MainGalleryFragment) {
            galleryFragment = (MainGalleryFragment) fragment;
        }
    }

    /**
     * Page changes are applied only for indexes 0 and 1 once the pager exists. The gallery refresh
     * runs when 0 is asked for after a capture (Global.photoCaptured), and clearing the flag keeps
     * it to one refresh per capture; it needs galleryFragment to be set.
     */
    public void setCurrentItem(int currentItem) {
        if(viewPager!=null && currentItem>=0 && currentItem<=1 ) {
            viewPager.setCurrentItem(currentItem);
        }
        if (currentItem == 0 && Global.photoCaptured) {
            galleryFragment.refreshUiAfterImageCaptured();
            Global.photoCaptured = false;
        }
    }

    @Override
    public void onBackPressed() {
        // Back from the camera page returns to the gallery; only back from the gallery leaves the
        // activity.
        if ( viewPager.getCurrentItem() == 1 ) {
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onMessageReceived(int messageType,  byte[] buffer) {
        Log.d(TAG,"[ConnectToCameraActivity ] onMessageReceived: " + messageType);
        if(messageType == 1){
            Log.d(TAG,"[ConnectToCameraActivity ] onMessageReceived: " + messageType);
        }else if(messageType == 0){
            Log.d(TAG,"[ConnectToCameraActivity ] onMessageReceived: " + messageType);

        }
    }

    @Override
    public void onMessageBTDisconnected() {
    }

    @Override
    public void onOkNetworkSpeedClick() {

    }

    /**
     * galleryFragment and cameraFragment hold whichever instance getItem created last
     * (galleryFragment also the gallery page restored after recreation, see onAttachFragment). The
     * state adapter can call getItem again after dropping a page, which overwrites them.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            // With this behaviour only the current page is resumed; the other page stops at
            // started, so the camera page is not resumed while the gallery is shown.
            super(fm,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions other than 0 and 1 fall through to null; getCount keeps requests within 0
            // and 1 because initializeView passes 2.
            switch (position) {
                case 0:
                    galleryFragment = new MainGalleryFragment();
                    return galleryFragment;
                case 1:
                    cameraFragment = new NewCameraFragment();
                    return cameraFragment;
            }
            return null;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }

    }

    /***
     * Opens the screen that leads to the settings for the given permission type
     * */
    private void openSettingActivity( String permissionType ) {
        // Code 111 routes the answer to onActivityResult, where RESULT_OK builds the pager and
        // anything else restarts permission().
        startActivityForResult(new Intent(this, OpenSettingActivity.class).
                putExtra("permission_type", permissionType), 111);
    }
}
