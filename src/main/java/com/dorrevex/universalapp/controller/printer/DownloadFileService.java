/*
 * Each request runs on the IntentService worker thread, which saves the url's body as the file for
 * the given type. While that runs, percentages go out as downloadComplete broadcasts tagged isFrom
 * "progress". One final downloadComplete follows, with isComplete "yes" or "no".
 */
package com.dorrevex.universalapp.controller.printer;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Downloads a firmware file (extras "type" and "url") and reports through the
 * "downloadComplete" broadcast.
 */
public class DownloadFileService extends IntentService {

    public DownloadFileService() {
        super("DownloadFileService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Intent result = new Intent("downloadComplete");
        try {
            // A missing type extra falls back to 0, the firmware file.
            DownloadFileFromURL.download(this, intent.getStringExtra("url"), intent.getIntExtra("type", 0),
                    new Intent("downloadComplete").putExtra("isFrom", "progress"));
            result.putExtra("isComplete", "yes");
        } catch (IOException e) {
            Log.e("DownloadFileService", "download failed: " + e);
            result.putExtra("isComplete", "no");
        }
        sendBroadcast(result);
    }
}
