package com.dorrevex.universalapp.controller.WebAPI;

/**
 * Sends a printer's print count to the app server.
 */
public class UpdatePrintCountAPI {

    public static void updatePrintCount(String deviceAddress, String count) {
    }
}
