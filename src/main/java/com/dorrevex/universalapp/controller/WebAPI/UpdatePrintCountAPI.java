/*
 * Fire-and-forget report of a print count: updatePrintCount returns at once, and a one-off
 * background task builds the form body, writes it, reads the status code and logs either that code
 * or the I/O error. The caller learns nothing of the outcome.
 */
package com.dorrevex.universalapp.controller.WebAPI;

import android.os.AsyncTask;
import android.util.Log;

import com.dorrevex.universalapp.controller.util.AppUrl;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a printer's print count to the app server (POST of the address and the count to
 * print_count under AppUrl.urlsettings), off the main thread.
 */
public class UpdatePrintCountAPI {

    private static final String TAG = "UpdatePrintCountAPI";

    public static void updatePrintCount(final String deviceAddress, final String count) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(AppUrl.urlsettings + "print_count").openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    // Both values are URL-encoded, so an address containing ':' or '&' cannot
                    // break the form fields.
                    String body = "device_address=" + URLEncoder.encode(deviceAddress, "UTF-8")
                            + "&print_count=" + URLEncoder.encode(count, "UTF-8");
                    // The stream is closed before the status is read; getResponseCode then waits
                    // for the server's reply.
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.getBytes("UTF-8"));
                    }
                    Log.d(TAG, "print count sent: " + connection.getResponseCode());
                    connection.disconnect();
                } catch (IOException e) {
                    // Failures are only logged and nothing retries the report.
                    Log.e(TAG, "print count not sent: " + e);
                }
                return null;
            }
        }.execute();
    }
}
