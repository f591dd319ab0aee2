// Stand-in for ly.kite.socialmedia.common.DeviceManager of the vendored social-media photo picker
// module (not served by a registry here): opens the app's system settings and deletes folders.
package ly.kite.socialmedia.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;

public class DeviceManager {

    /**
     * Opens this app's page in the system settings, for a result.
     */
    public static void openSettings(Activity activity, int requestCode) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Deletes the folder at path (e.g. "/DCIM/...") under the shared storage root.
     */
    public static void deleteFileAndFolderFromInternalStorage(Context context, String path) {
        delete(new File(Environment.getExternalStorageDirectory(), path));
    }

    /**
     * Deletes the folder at path under the app's cache directory.
     */
    public static void deleteFileAndFolderFromAppCache(Context context, String path) {
        delete(new File(context.getCacheDir(), path));
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
