package com.melvabex.dualapp;

public class FilteredActionListener implements ResultCallback {

    private int actionCode;

    /**
     * Receives only the results of action code actionCode.
     */
    public FilteredActionListener(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    /**
     * Ignores every result; a subclass overrides it.
     */
    @Override
    public void onResult(int code, Object result) {

    }
}
