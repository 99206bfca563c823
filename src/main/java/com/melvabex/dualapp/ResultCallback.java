/*
 * An interface with one method; callers tell actions apart by the code.
 */
package com.melvabex.dualapp;

/**
 * Receives CommonService's results: the action code and that action's data.
 */
public interface ResultCallback {
    void onResult(int code, Object result);
}
