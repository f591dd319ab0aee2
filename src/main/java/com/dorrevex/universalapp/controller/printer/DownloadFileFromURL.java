package com.dorrevex.universalapp.controller.printer;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * Downloads one file; type tells which file it is (3 = the firmware version list).
 */
public class DownloadFileFromURL extends AsyncTask<String, Integer, String> {

    public DownloadFileFromURL(Context context, ProgressDialog progressDialog, InterfaceDownloadStatus downloadStatus, int type) {
    }

    @Override
    protected String doInBackground(String... urls) {
        return null;
    }
}
