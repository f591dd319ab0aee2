package com.dorrevex.universalapp.controller.printer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;

import com.dorrevex.universalapp.R;
import com.dorrevex.universalapp.controller.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one file; type tells which file it is (3 = the firmware version list). Status 1 goes
 * to the InterfaceDownloadStatus on success, 0 with the error otherwise.
 */
public class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

    private final Context context;
    private final InterfaceDownloadStatus downloadStatus;
    private final int type;

    public DownloadFileFromURL(Context context, ProgressDialog progressDialog, InterfaceDownloadStatus downloadStatus, int type) {
        this.context = context;
        this.downloadStatus = downloadStatus;
        this.type = type;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            download(context, urls[0], type, null);
            return null;
        } catch (IOException e) {
            return e.toString();
        }
    }

    @Override
    protected void onPostExecute(String error) {
        downloadStatus.onDownloadFinish(error == null ? 1 : 0, error);
    }

    /**
     * Where a file of the type goes: 0 firmware, 1 CNX, 2 TMD, 3 FirmwareVersion.json, in the app's
     * folder of the external Documents directory (IMAGE_DIRECTORY names that folder plus "Images").
     */
    static File file(Context context, int type) {
        String name = type == 3 ? "FirmwareVersion.json"
                : context.getString(new int[]{R.string.firmware_file_name, R.string.cnx_file_name, R.string.tmd_file_name}[type]);
        return new File(context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                Constants.IMAGE_DIRECTORY.replace("Images", "") + File.separator + name);
    }

    /** Saves what the url serves as the file of the type; a progress intent is broadcast with each new "progress" percentage. */
    static void download(Context context, String url, int type, Intent progress) throws IOException {
        File file = file(context, type);
        file.getParentFile().mkdirs();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
            int length = connection.getContentLength(), done = 0, percent = -1, n;
            byte[] buffer = new byte[4096];
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                done += n;
                if (progress != null && length > 0 && done * 100 / length != percent) {
                    percent = done * 100 / length;
                    context.sendBroadcast(new Intent(progress).putExtra("progress", percent));
                }
            }
        } finally {
            connection.disconnect();
        }
    }
}
