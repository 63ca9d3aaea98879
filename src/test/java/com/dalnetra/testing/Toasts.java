/*
 * Returns the text of the latest toast through Robolectric's ShadowToast, or null when no toast
 * was shown; a toast with a view of its own is searched depth-first for its first TextView.
 */
package com.dalnetra.testing;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.shadows.ShadowToast;

/** The text of the latest toast, a plain one or one with its own view (ToastUtil.showAtCenter). */
public final class Toasts {
    private Toasts() {
    }

    public static String latest() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) return null;
        if (toast.getView() == null) return ShadowToast.getTextOfLatestToast();
        return textIn(toast.getView());
    }

    /**
     * Children are searched depth-first in order, and the first TextView found wins, even if its
     * text is empty.
     */
    private static String textIn(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = textIn(((ViewGroup) view).getChildAt(i));
                if (text != null) return text;
            }
        }
        return null;
    }
}
