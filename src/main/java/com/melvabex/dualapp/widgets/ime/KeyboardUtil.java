/*
 * Showing toggles the input method with SHOW_FORCED and needs no view. Hiding needs the EditText's
 * window token, so that EditText must be attached to a window. showKeyboard and hideKeyboard only
 * pass through to the other two.
 */
package com.melvabex.dualapp.widgets.ime;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtil {

    public static void showSoftInput(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    public static void showKeyboard(Context context) {
        showSoftInput(context);
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context, EditText editText) {
        hideSoftInput(context, editText);
    }
}
