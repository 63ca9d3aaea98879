/*
 * A centred dialog, 80% of the screen wide, with a title, a description and one confirm button;
 * pressing the button closes the dialog and then informs an OnDialogClick callback. The text views
 * are looked up in onCreate, so the text setters only work after the dialog has been shown once.
 */
package com.dalnetra.module_login.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnetra.lib_util.util.ScreenUtil;
import com.dalnetra.module_login.R;

public class NoCodeDialog extends Dialog implements View.OnClickListener {
    private TextView tvTitle, tvDes, tvEnsure;
    private Context context;
    private OnDialogClick onDialogClick;

    public NoCodeDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_login_no_code_dialog);
        Window window = getWindow();
        if (window != null) {
            //设置窗口内容在水平和竖直方向上的重心
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams params = window.getAttributes();
            // For example, a screen 1080 px wide gives a dialog 864 px wide.
            params.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(params);

        }

        initView();

        // Touches outside leave the dialog open, so it closes through the button or the back key.
        setCanceledOnTouchOutside(false);
    }


    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvDes = findViewById(R.id.tv_des);
        tvEnsure = findViewById(R.id.tv_ensure);
        tvEnsure.setOnClickListener(this);
    }

    /**
     * A null title is ignored and the layout's own text stays. Before the first show, tvTitle is
     * still null.
     */
    public void setTitle(String title) {
        if (title == null) {
            return;
        }
        tvTitle.setText(title);
    }

    public void setDes(String des) {
        if (des == null) {
            return;
        }
        tvDes.setText(des);
    }

    public void setRightText(String des) {
        if (des == null) {
            return;
        }
        tvEnsure.setText(des);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onClick(View view) {
        // Either branch dismisses the dialog first and then runs the callback, if one is set.
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onLeftClick();
            }
        } else if (view.getId() == R.id.tv_ensure) {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onRightClcik();
            }
        }
    }

    /**
     * Left and right correspond to the tv_cancel and tv_ensure branches in onClick.
     */
    public interface OnDialogClick {
        void onLeftClick();

        void onRightClcik();
    }

}
