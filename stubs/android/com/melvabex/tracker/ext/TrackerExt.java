// Stand-in for the event tracker client library: makes the client, which sends nothing.
package com.melvabex.tracker.ext;

public class TrackerExt {

    public static TrackerClientExt newTrackerClientExt() {
        return new TrackerClientExt();
    }
}
