/*
 * Builds one string from a string map, copying the map into a TreeMap so that keys come out
 * sorted.
 */
package com.melvabex.dualapp;

import java.util.Map;
import java.util.TreeMap;

/**
 * A map as one log line, "key=value, ..." in key order; a missing map gives an empty line.
 */
public class MapFormatter {

    public static String format(Map<String, String> map) {
        StringBuilder text = new StringBuilder();
        if (map != null) {
            for (Map.Entry<String, String> entry : new TreeMap<>(map).entrySet()) {
                // The separator goes before every entry except the first, so {b=2, a=1} gives
                // "a=1, b=2".
                text.append(text.length() > 0 ? ", " : "").append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        return text.toString();
    }
}
