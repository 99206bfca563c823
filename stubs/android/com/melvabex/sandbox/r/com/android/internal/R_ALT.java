// Stand-in for the sandbox engine: the window attribute the host reads, from the public android.R.
package com.melvabex.sandbox.r.com.android.internal;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public final class R_ALT {
    /** Each field answers get(), as the engine's own fields do. */
    public static final class styleable {
        public static final AtomicReference<int[]> Window = new AtomicReference<>(new int[]{android.R.attr.windowFullscreen});
        public static final AtomicInteger Window_windowFullscreen = new AtomicInteger(0);
    }
}
