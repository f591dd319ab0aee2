package com.dorrevex.universalapp.controller.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.dorrevex.universalapp.R;

/**
 * Checks the speed of the active network and asks the user to move to a faster one when it is
 * slow.
 */
public class NetworkSpeed {

    private static final int SLOW_SPEED_KBPS = 1000;
    private static NetworkSpeed instance;
    private Activity activity;

    public interface NetworkSpeedListener {
        void onOkNetworkSpeedClick();
    }

    public NetworkSpeed() {
        instance = this;
    }

    public static NetworkSpeed getInstance(Activity activity) {
        if (instance == null) {
            new NetworkSpeed();
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Shows the warning when the downstream bandwidth is under SLOW_SPEED_KBPS (or unknown); OK
     * goes to the activity if it is a NetworkSpeedListener.
     */
    public void handleSpeed() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
        if (capabilities != null && capabilities.getLinkDownstreamBandwidthKbps() >= SLOW_SPEED_KBPS) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.str_connect_high_internet)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (activity instanceof NetworkSpeedListener) {
                            ((NetworkSpeedListener) activity).onOkNetworkSpeedClick();
                        }
                    }
                })
                .show();
    }
}
