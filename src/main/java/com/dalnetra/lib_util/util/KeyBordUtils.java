/*
 * Shows and hides the soft keyboard through the system InputMethodManager, which is looked up from
 * the view's or activity's context.
 */
package com.dalnetra.lib_util.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘
 */
public class KeyBordUtils {

    public static void showSoftKeyboard(View view) {
        // Focus comes first so that the keyboard opens for this view.
        view.requestFocus();
        imm(view.getContext()).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftKeyboard(View view) {
        imm(view.getContext()).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void closeSoftkeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // When nothing has focus, there is no window token to hide from, so nothing happens.
        if (focus != null) hideSoftKeyboard(focus);
    }

    private static InputMethodManager imm(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
