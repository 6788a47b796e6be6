/*
 * Sets the Basic Authorization header: user and password joined by a colon, encoded as UTF-8 and
 * then as Base64 on one line.
 */
package com.norremex.android.network;

import android.content.Context;
import android.util.Base64;

import com.norremex.android.R;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;

/**
 * Adds the API's Basic Authorization header, from the api_basic_user / api_basic_password settings.
 */
public class AuthHeaders {

    public static void addBasicAuth(HttpURLConnection conn, Context context) {
        // With no context, nothing is set and the request goes out without the header.
        if (context == null) return;
        String credentials = context.getString(R.string.api_basic_user) + ":" + context.getString(R.string.api_basic_password);
        conn.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(credentials.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP));
    }
}
