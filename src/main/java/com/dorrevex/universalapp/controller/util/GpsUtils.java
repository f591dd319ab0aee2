/*
 * Asks the user to turn on high-accuracy location and reports the outcome through onGpsListener.
 * turnGPSOn either shows an in-app explanation dialog whose OK button starts the Play services
 * settings check, or runs that check directly; the check succeeds when location settings already
 * meet the request, or else asks the system to show its own resolution prompt.
 * gpsPermissionCheckedCount and the static isPopUpShown limit how often those prompts appear, and
 * both are reset once location is found to be on. The context given to the constructor must be an
 * Activity, since the settings callbacks are bound to it.
 */
package com.dorrevex.universalapp.controller.util;

import static android.content.ContentValues.TAG;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.IntentSender;
import android.location.LocationManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.dorrevex.universalapp.R;

public class GpsUtils {
    private final Context context;
    Dialog customDialog;
    /**
     * Counts resolution prompts started by this instance; at 1 both the explanation dialog and
     * further system prompts are held back until a success sets it to 0.
     */
    int gpsPermissionCheckedCount = 0;
    /**
     * Static, so the shown state is shared by every GpsUtils instance.
     */
    static boolean isPopUpShown = false;
    private final LocationRequest locationRequest;
    private final LocationSettingsRequest mLocationSettingsRequest;
    private final SettingsClient mSettingsClient;
    private final LocationManager locationManager;

    public GpsUtils(Context context) {
        this.context = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.mSettingsClient = LocationServices.getSettingsClient(context);

        // The request only describes the needed settings for checkLocationSettings; this class
        // never uses it to receive location updates.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(2000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);
        mLocationSettingsRequest = builder.build();
    }

    public interface onGpsListener {
        public void gpsStatus(boolean isGPSEnable);
    }

    /**
     * Static probe of the GPS provider only; it neither prompts nor touches the shared flags.
     */
    public static boolean checkGpsState(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * With show true and no dialog yet, the explanation dialog is built from Global.mGlobalContext
     * and shown; with show false the settings check runs at once. A listener may be told true here
     * synchronously and again later by the check's success callback.
     */
    public void turnGPSOn(boolean show, onGpsListener onGpsListener) {

        if (customDialog == null && show) {
            initializeCustomDialog(onGpsListener, Global.mGlobalContext, Global.mGlobalContext.getString(R.string.location_permission_desc), Global.mGlobalContext.getString(R.string.location_permission_title), Global.errorCode);
            showDialogue(show);
        }

        if (!show) {
            turnGPSOnAfterPermission(onGpsListener);
        }

        // Independent of show: if GPS is already on, the listener hears true right away and the
        // prompt count resets.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && onGpsListener != null) {
            Log.e(TAG, "turnGPSOn: true 1");
            gpsPermissionCheckedCount = 0;
            AppConstant.IS_GPS_ON = true;
            onGpsListener.gpsStatus(true);
        }

    }

    private void showDialogue(boolean ask) {

        if (gpsPermissionCheckedCount < 1)
            if (customDialog != null && !customDialog.isShowing()) {
                if (ask) {
                    showCustomDialog();
                }
            }
    }

    /**
     * Runs the asynchronous Play services settings check; both callbacks are registered against
     * context as an Activity, so they are removed when that Activity stops.
     */
    private void turnGPSOnAfterPermission(onGpsListener onGpsListener) {
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener((Activity) context, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        // Without a listener a success leaves the count and popup flag unchanged.
                        if (onGpsListener != null) {
                            gpsPermissionCheckedCount = 0;
                            isPopUpShown = false;
                            AppConstant.IS_GPS_ON = true;
                            onGpsListener.gpsStatus(true);
                        }

                    }
                })
                .addOnFailureListener((Activity) context, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                        switch (statusCode) {
                            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:

                                try {

                                    // A further failure before any success does nothing, so the
                                    // system prompt opens at most once per instance until the
                                    // count is reset.
                                    if (gpsPermissionCheckedCount < 1) {
                                        // false is reported to a given listener before the
                                        // system prompt opens. The prompt's result comes back to
                                        // the Activity under request code 999.
                                        if (onGpsListener != null) {
                                            onGpsListener.gpsStatus(false);
                                        }
                                        gpsPermissionCheckedCount++;
                                        AppConstant.IS_GPS_ON = false;
                                        isPopUpShown = false;
                                        ResolvableApiException rae = (ResolvableApiException) e;
                                        rae.startResolutionForResult((Activity) context, 999);
                                    }

                                } catch (IntentSender.SendIntentException sie) {
                                    Log.i(TAG, "PendingIntent unable to execute request.");
                                }
                                break;
                            // Here the settings cannot be resolved from the app, so only a toast
                            // appears and the listener is not called; any other status code is
                            // ignored.
                            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                                String errorMessage = "Location settings are inadequate, and cannot be " +
                                        "fixed here. Fix in Settings.";
                                Log.e(TAG, errorMessage);

                                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                });
    }


    /**
     * isPopUpShown is static, so a dialog shown by one instance blocks every other instance's
     * dialog until a success or a started resolution clears it.
     */
    public void showCustomDialog() {
        if (customDialog != null && !isPopUpShown) {
            customDialog.show();
            // Always ends true, since the guard above requires false.
            isPopUpShown = !isPopUpShown;
        }
    }

    /**
     * Builds but does not show the dialog; a null fragmentContext leaves customDialog unset, so a
     * show-true call to turnGPSOn then neither displays a dialog nor runs the settings check.
     */
    public void initializeCustomDialog(onGpsListener onGpsListener, Context fragmentContext, String pBody, String pTitle, int errorCode) {

        if (fragmentContext != null) {
            customDialog = new Dialog(fragmentContext);
            customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            customDialog.setContentView(R.layout.print_alert_dialog);
            customDialog.setCancelable(false);

            TextView textViewOk = customDialog.findViewById(R.id.textViewOk);
            TextView textViewTitle = customDialog.findViewById(R.id.textViewTitle);
            TextView textViewMsg = customDialog.findViewById(R.id.textViewMsg);
            textViewTitle.setText(pTitle);
            textViewMsg.setText(pBody);

            textViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // OK is the only way out, since the dialog is not cancelable, and it always
                    // continues to the settings check.
                    customDialog.dismiss();
                    turnGPSOnAfterPermission(onGpsListener);
                }
            });
        }
    }
}
