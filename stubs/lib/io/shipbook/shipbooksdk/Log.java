// Stand-in for io.shipbook.shipbooksdk.Log of the ShipBook logging SDK (not served by a
// registry here): the called static methods, forwarding to android.util.Log.
package io.shipbook.shipbooksdk;

public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }
}
