/*
 * Small helpers: the version code from ENV, dp and sp to pixel conversion, and a gradient fill for
 * a TextView's text.
 */
package com.dalnetra.lib_util.util;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.widget.TextView;

import com.dalnetra.lib_util.config.ENV;

public class CommonUtil {

    public static int getVersionCode() {
        return ENV.versionCode;
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5, which is 28 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, int sp) {
        // scaledDensity includes the user's font scale: 14sp at 3.0 gives 42 + 0.5, which
        // truncates to 42 px.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    /**
     * Paints the text with a left-to-right colour gradient.
     */
    public static void setTextViewStyles(TextView textView) {
        // The gradient spans the text width measured now, so it must be applied again after the
        // text changes.
        float width = textView.getPaint().measureText(textView.getText().toString());
        textView.getPaint().setShader(new LinearGradient(0, 0, width, 0,
                0xFF4A7BFF, 0xFF9B5CFF, Shader.TileMode.CLAMP));
        textView.invalidate();
    }
}
