// Stand-in for the event tracker client: takes the calls and sends nothing (TCAgent's stand-in
// keeps the same events for a reader).
package com.melvabex.tracker.ext;

import android.content.Context;

import org.json.JSONObject;

public class TrackerClientExt {

    public void initialize(Context context, String appKey) {
    }

    public void injectUrl(String url) {
    }

    public void injectDbHelper(String name) {
    }

    public void setUserProperties(JSONObject properties) {
    }

    public void logEvent(String event, JSONObject data) {
    }
}
