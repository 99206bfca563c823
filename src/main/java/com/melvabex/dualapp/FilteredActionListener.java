package com.melvabex.dualapp;

public class FilteredActionListener implements ResultCallback {

    private int value;

    /**
     * Receives only the results of action code value.
     */
    public FilteredActionListener(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * Ignores every result; a subclass overrides it.
     */
    @Override
    public void onResult(int code, Object result) {

    }
}
