/*
 * A loading box built in code, with a spinner above an optional line of text, centred on a padded
 * background. It is shown or updated through showLoading.
 */
package com.dalnetra.module_base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalnetra.module_base.R;

/**
 * 加载中对话框：转圈和一行文字（文字为空时不显示）
 */
public class LoadDialog extends Dialog {
    private final TextView tvText;

    public LoadDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundResource(R.drawable.base_dialog_bg);
        // Turns 20dp into pixels; at density 3 this is 60 px.
        int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);
        layout.addView(new ProgressBar(context));
        tvText = new TextView(context);
        layout.addView(tvText);
        setContentView(layout);
        // Touches outside do not dismiss it, but the back key still can, since setCancelable is
        // left at its default.
        setCanceledOnTouchOutside(false);
    }

    public void showLoading(String text) {
        tvText.setText(text);
        tvText.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // Calling again while it is shown only swaps the text.
        if (!isShowing()) show();
    }
}
