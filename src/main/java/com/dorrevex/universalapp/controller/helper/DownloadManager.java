package com.dorrevex.universalapp.controller.helper;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Fetches a remote photo into a local folder named after its album.
 */
public class DownloadManager {

    public interface DownloadingListener {
        void onDownloadComplete(ArrayList<String> arrayListFilePath);

        void onDownloadFail(Exception e);
    }

    public static void downloadSingleURL(String url, String fileName, String subFolder, Context context,
                                         DownloadingListener listener) throws IOException {
    }
}
