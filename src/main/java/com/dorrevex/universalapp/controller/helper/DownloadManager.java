package com.dorrevex.universalapp.controller.helper;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import com.dorrevex.universalapp.controller.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Fetches a remote photo into a local folder named after its album, under the temp folder that
 * MainActivity clears on every start (DCIM/<IMAGE_DIRECTORY>/temp).
 */
public class DownloadManager {

    public interface DownloadingListener {
        void onDownloadComplete(ArrayList<String> arrayListFilePath);

        void onDownloadFail(Exception e);
    }

    /**
     * Throws when the local folder cannot be made; the download itself runs in the background and
     * reports to the listener on the main thread.
     */
    public static void downloadSingleURL(final String url, String fileName, String subFolder, Context context,
                                         final DownloadingListener listener) throws IOException {
        File folder = new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_DCIM + "/" + Constants.IMAGE_DIRECTORY + "/temp" + subFolder);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        final File file = new File(folder, fileName);
        new AsyncTask<Void, Void, Exception>() {
            @Override
            protected Exception doInBackground(Void... voids) {
                try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    return null;
                } catch (IOException e) {
                    return e;
                }
            }

            @Override
            protected void onPostExecute(Exception e) {
                if (e != null) {
                    listener.onDownloadFail(e);
                } else {
                    ArrayList<String> paths = new ArrayList<>();
                    paths.add(file.getPath());
                    listener.onDownloadComplete(paths);
                }
            }
        }.execute();
    }
}
