/*
 * Shows short toasts, as plain text or as a centred box with an icon above white text. Both skip a
 * null context or empty text, and both build the Toast on the application context.
 */
package com.dalnetra.lib_util.toast;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnetra.lib_util.util.Globals;

/**
 * Toast 工具：空的文字或没有 context 时不显示
 */
public class ToastUtil {

    public static void show(CharSequence text) {
        // Uses Globals.getApplication(); a null result shows nothing.
        show(Globals.getApplication(), text);
    }

    public static void show(Context context, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * A toast in the middle of the screen with the icon above the text.
     */
    public static void showAtCenter(Context context, String text, int drawableRes) {
        if (context == null || TextUtils.isEmpty(text)) return;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        // Black at 0xCC (204 of 255) alpha.
        layout.setBackgroundColor(0xCC000000);
        // 16dp in pixels, truncated rather than rounded: at density 3.0 this gives 48 px.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        ImageView icon = new ImageView(context);
        icon.setImageResource(drawableRes);
        layout.addView(icon);
        TextView textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(text);
        layout.addView(textView);
        // The child views use the passed context, but the Toast itself uses the application
        // context.
        Toast toast = new Toast(context.getApplicationContext());
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        // CENTER with zero offsets places the toast mid-screen instead of at the default bottom
        // position.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
