/*
 * Builds string maps of event parameters, keyed "page" and optionally "param", and passes them
 * with the event name to EventTracker.logEvent; trackEvent forwards its map as given.
 */
package com.melvabex.dualapp;

import java.util.HashMap;
import java.util.Map;

public class AdEventReporter {

    public static void trackPage(String event,String page){
        Map<String,String> eventParam = new HashMap<>();
        eventParam.put("page", page);
        EventTracker.logEvent(event, eventParam);
    }

    public static void trackPageParam(String event,String page,String param){
        Map<String, String> eventParam = new HashMap<String, String>();
        eventParam.put("page", page);
        eventParam.put("param", param);
        EventTracker.logEvent(event, eventParam);
    }

    public static void trackEvent(String event, HashMap params){
        EventTracker.logEvent(event, params);

    }

}
