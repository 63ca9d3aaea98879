/*
 * Centered confirmation dialog with a title, a description and one confirm button. Callers set the
 * texts and an OnDialogClick listener, and a click dismisses the dialog before notifying that
 * listener. Touches outside the dialog do not cancel it.
 */
package com.dalnetra.module_bind.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.example.module_bind.R;
import com.dalnetra.lib_util.util.ScreenUtil;

public class BindTipsDialog extends Dialog implements View.OnClickListener {
    private Context context;
    /**
     * Optional; when null, a click only dismisses the dialog.
     */
    private OnDialogClick onDialogClick;
    private TextView tvTitle;
    private TextView tvDes;
    private TextView tvEnsure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_bind_tips_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            // Width is 80% of the screen width, truncated: a 1080-pixel screen gives 864 pixels.
            attributes.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(attributes);
        }
        initView();
        setCanceledOnTouchOutside(false);
    }

    public BindTipsDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    private void initView() {

        tvTitle = findViewById(R.id.tv_title);
        tvDes = findViewById(R.id.tv_des);
        tvEnsure = findViewById(R.id.tv_ensure);
        tvEnsure.setOnClickListener(this);
    }

    public void setTitle(String title) {
        // The text setters need onCreate to have run first, since the views are only looked up
        // there; a null argument leaves the current text unchanged.
        if (title == null) return;
        tvTitle.setText(title);
    }

    public void setDes(String des) {
        if (des == null) return;
        tvDes.setText(des);
    }

    public void setRightText(String text) {
        if (text == null) return;
        tvEnsure.setText(text);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_cancel) {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onLeftClick();
            }
        } else if (view.getId() == R.id.tv_ensure) {
            // The dialog is dismissed before the listener is told, so the callback already sees it
            // closed.
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onRightClick();
            }
        }
    }

    public interface OnDialogClick {
        void onLeftClick();

        void onRightClick();
    }
}
