/*
 * Returns the reference unchanged, or throws NullPointerException whose message is errorMessage as
 * text, or "null" when errorMessage is null.
 */
package com.melvabex.dualapp;

import android.support.annotation.Nullable;

public final class NullChecks {

    public static <T> T checkNotNull(T reference, @Nullable Object errorMessage) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(errorMessage));
        }
        return reference;
    }
}
