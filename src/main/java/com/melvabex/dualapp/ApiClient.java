/*
 * Synchronous HTTP helper for the backend over one shared OkHttpClient, blocking the calling
 * thread until the answer arrives. request builds the URL, adds the stored user's token, sends a
 * GET or a JSON POST, and returns the body or throws. post wraps it so it always sends a POST and
 * turns every failure into null.
 */
package com.melvabex.dualapp;

import com.melvabex.dualapp.base.ServerUrls;
import com.melvabex.dualapp.mine.database.AppUserConfig;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Talks to the app's backend. A path is appended to the base address; a full http(s) address (such
 * as a server's nextPageUrl) is used as it is. The logged-in user's token goes in the "token"
 * header of every request.
 */
public class ApiClient {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves every call, so OkHttp's connections and threads are reused.
     */
    static final OkHttpClient httpClient = new OkHttpClient();

    /**
     * The system property dualapp.api.url, when set, replaces the address ServerUrls gives.
     */
    public static String getBaseUrl() {
        String url = System.getProperty("dualapp.api.url");
        return url != null ? url : ServerUrls.getApiUrl(false);
    }

    /**
     * Posts json (a GET when json is null) and returns the response text. Throws on a network
     * failure or an HTTP status other than 2xx.
     */
    public static String request(String path, String json) throws IOException {
        // Example: "/freespace/task/check_rewards" becomes the base URL followed by that path,
        // while a full https address goes out unchanged.
        String url = path.startsWith("http://") || path.startsWith("https://") ? path : getBaseUrl() + path;
        Request.Builder builder = new Request.Builder().url(url);
        String token = token();
        // An empty token is treated like a missing one, so no empty header is sent.
        if (token != null && !token.isEmpty()) {
            builder.header("token", token);
        }
        // Without a body the builder keeps its default method, GET.
        if (json != null) {
            builder.post(RequestBody.create(JSON, json));
        }
        // try-with-resources closes the response, also when the status check throws.
        try (Response response = httpClient.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }

    /**
     * Posts json and returns the response text, or null on any failure.
     */
    public static String post(String path, String json) {
        try {
            // A null body becomes "{}", so post always sends a POST.
            return request(path, json == null ? "{}" : json);
        } catch (Exception e) {
            // Network errors and bad HTTP statuses alike end here and reach the caller only as
            // null.
            LogUtils.log("post %s failed: %s", path, e);
            return null;
        }
    }

    private static String token() {
        try {
            return AppUserConfig.getInstance().getToken();
        } catch (Exception e) {
            // Before the app is set up there is no stored user, so no token.
            return null;
        }
    }
}
