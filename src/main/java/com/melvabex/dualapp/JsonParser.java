/*
 * Converts JSON text to beans of a given class, and objects back to JSON, through one shared Gson
 * instance. Any failure is logged through LogUtils.
 */
package com.melvabex.dualapp;

import com.google.gson.Gson;

/**
 * Gson in one place. Bad or missing input gives null; nothing here throws.
 */
public class JsonParser {
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> type) {
        try {
            // Fields missing from the JSON stay at the bean's defaults, so a non-null result may
            // still lack data.
            return gson.fromJson(json, type);
        } catch (Exception e) {
            LogUtils.log("fromJson %s failed: %s", type.getSimpleName(), e);
            return null;
        }
    }

    public static String toJson(Object object) {
        try {
            return gson.toJson(object);
        } catch (Exception e) {
            LogUtils.log("toJson failed: %s", e);
            return null;
        }
    }
}
