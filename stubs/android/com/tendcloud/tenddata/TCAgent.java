// Stand-in for the TalkingData analytics SDK: keeps the events it is given, sends nothing.
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
    /** Each event's parameters, in the order given. */
    public static final List<Map<String, String>> EVENTS = new ArrayList<>();

    public static void init(Context context, String appKey, String channel) {
    }

    public static void setReportUncaughtExceptions(boolean report) {
    }

    public static synchronized void onEvent(Context context, String eventId, String label, Map<String, String> params) {
        EVENTS.add(params == null ? new HashMap<String, String>() : new HashMap<>(params));
    }
}
