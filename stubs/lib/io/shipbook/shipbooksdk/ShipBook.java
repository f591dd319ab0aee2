// Stand-in for the ShipBook remote logging SDK (io.shipbook:shipbooksdk), which no registry here
// serves. Only start() is called. Remote upload is not stood in: the Log calls go to logcat.
package io.shipbook.shipbooksdk;

import android.app.Application;

public class ShipBook {

    public static void start(Application application, String appId, String appKey) {
        android.util.Log.i("ShipBook", "logging to logcat only");
    }
}
