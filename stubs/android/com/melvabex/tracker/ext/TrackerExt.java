// Stand-in for the event tracker client library: makes the client that keeps the events.
package com.melvabex.tracker.ext;

public class TrackerExt {

    public static TrackerClientExt newTrackerClientExt() {
        return new TrackerClientExt();
    }
}
