package com.dorrevex.universalapp.controller.WebAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Blocking GET to the settings web API; call it off the main thread.
 */
public class CallAPI {

    public static JSONObject callGet(String url, String params) throws IOException, JSONException {
        return null;
    }
}
