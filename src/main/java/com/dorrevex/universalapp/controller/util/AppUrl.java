package com.dorrevex.universalapp.controller.util;

/**
 * Web addresses used by the settings screens.
 */
public class AppUrl {

    // Base of the settings/content web API; "link.php" is appended
    public static String urlsettings = "http://127.0.0.1:8765/";
    // Paper shop page, opened in the browser
    public static String link_buy_paper = "http://127.0.0.1:8765/shop";
}
