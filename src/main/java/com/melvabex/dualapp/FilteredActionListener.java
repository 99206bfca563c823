package com.melvabex.dualapp;

public class FilteredActionListener implements ResultCallback {

    private int value;

    public int getValue() {
        return value;
    }

    /**
     * Ignores every result, so getValue always returns 0.
     */
    @Override
    public void onResult(int code, Object result) {

    }
}
