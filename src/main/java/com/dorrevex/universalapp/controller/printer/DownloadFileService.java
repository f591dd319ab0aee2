package com.dorrevex.universalapp.controller.printer;

import android.app.IntentService;
import android.content.Intent;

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
    }
}
