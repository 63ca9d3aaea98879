/*
 * Shows a centered two-button confirm dialog at 80% of the screen width that ignores taps outside
 * it. Its text views are looked up in onCreate, so setTitle, setDes and setRightText only take
 * effect once the dialog has been created, for example after show(). Either button dismisses the
 * dialog first and then tells the OnDialogClick listener, if one is set, which side was pressed.
 */
package com.dalnetra.module_base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalnetra.lib_util.util.ScreenUtil;
import com.dalnetra.module_base.R;

public class AlertDialog extends Dialog implements View.OnClickListener{

    private Context context;
    private TextView tvTitle,tvDes ,tvEnsure;

    private OnDialogClick onDialogClick;

    /**
     * The context is kept to read the screen width when onCreate sizes the window.
     */
    public AlertDialog(Context context) {
        super(context,R.style.dialog_fullscreen);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.live_alert_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams lp = window.getAttributes();
            //设置窗口宽度为屏幕宽度的80%
            lp.width = (int)(ScreenUtil.getScreenWidth(context) * 0.8);
            //将设置好的属性set回去
            window.setAttributes(lp);
        }
        initView();
        setCanceledOnTouchOutside(false);
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        tvDes = findViewById(R.id.tv_des);
        tvEnsure = findViewById(R.id.tv_ensure);
        tvEnsure.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setTitle(String title){
        // Null leaves the layout's own text in place instead of clearing it.
        if (title == null) {
            return;
        }
        tvTitle.setText(title);
    }
    public void setDes(String des){
        if (des == null) {
            return;
        }
        tvDes.setText(des);
    }


    public void setRightText(String text){
        if (text == null) {
            return;
        }
        tvEnsure.setText(text);
    }

    public void setOnDialogClick(OnDialogClick onDialogClick){
        this.onDialogClick = onDialogClick;
    }


    @Override
    public void onClick(View view) {
        // Cancel maps to onLeftClick and ensure to onRightClcik; clicks on any other view do
        // nothing.
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onLeftClick();
            }
        }else if (view.getId() == R.id.tv_ensure) {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onRightClcik();
            }
        }

    }

    /**
     * Callers implement both methods, and each one runs after the dialog has already been
     * dismissed.
     */
    public interface OnDialogClick{
        void onLeftClick();
        void onRightClcik();
    }



}
