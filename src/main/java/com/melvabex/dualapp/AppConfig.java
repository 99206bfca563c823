/*
 * Process-wide static values; saveToken replaces the token, and the JSON details are assigned
 * directly.
 */
package com.melvabex.dualapp;

import org.json.JSONObject;

/**
 * Values that go with every event and request: the logged-in token and the caller/device details.
 */
public class AppConfig {
    public static String token;
    public static JSONObject callerInfo;
    public static JSONObject deviceInfo;

    public static void saveToken(String newToken) {
        token = newToken;
    }
}
