package com.dorrevex.universalapp.view.activity;

/**
 * Print progress and printer alerts after prints are queued.
 */
public class PrintAlertDiaogActivity extends BaseActivity implements BaseActivity.Messanger {

    @Override
    public void onMessageReceived(int print, byte[] printerStatus) {
    }

    @Override
    public void onMessageBTDisconnected() {
    }
}
