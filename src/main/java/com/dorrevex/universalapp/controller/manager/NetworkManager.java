/*
 * Checks whether the active network is connected, using the application-wide context, so callers
 * need no Context of their own.
 */
package com.dorrevex.universalapp.controller.manager;

import com.dorrevex.universalapp.controller.application.PolaroidApplication;
import com.dorrevex.universalapp.controller.util.NetworkUtils;

/**
 * Network check for callers without a context.
 */
public class NetworkManager {

    public static boolean isNetworkAvailable() {
        return NetworkUtils.isInternetAvailable(PolaroidApplication.applicationContext);
    }
}
