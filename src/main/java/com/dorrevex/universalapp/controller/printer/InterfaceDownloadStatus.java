package com.dorrevex.universalapp.controller.printer;

/**
 * Result of a DownloadFileFromURL task. status 1 means success.
 */
public interface InterfaceDownloadStatus {
    void onDownloadFinish(int status, String message);
}
