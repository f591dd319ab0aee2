package com.dorrevex.universalapp.controller.WebAPI;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;

/**
 * Blocking GET to the settings web API; call it off the main thread.
 */
public class CallAPI {

    /**
     * Sends the fields of the JSON params (may be "") as the query string and parses the reply as
     * JSON. A failed connection or an HTTP error throws IOException.
     */
    public static JSONObject callGet(String url, String params) throws IOException, JSONException {
        StringBuilder query = new StringBuilder();
        if (params != null && !params.equals("")) {
            JSONObject json = new JSONObject(params);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                query.append(query.length() == 0 ? "?" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(json.getString(key), "UTF-8"));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            StringBuilder reply = new StringBuilder();
            for (String line; (line = reader.readLine()) != null; ) {
                reply.append(line).append('\n');
            }
            reader.close();
            return new JSONObject(reply.toString());
        } finally {
            connection.disconnect();
        }
    }
}
