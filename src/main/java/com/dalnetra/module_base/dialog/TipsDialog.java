/*
 * Shows a centered confirm dialog at 80% of the screen width, with a title, an optional
 * description, two labelled buttons and an optional checkbox. The setters return the dialog for
 * chaining, but they use views found in onCreate, so chain them after show(). Either button
 * dismisses the dialog and then calls the matching OnDialogClick method; inside that callback,
 * isSelected tells whether the checkbox was ticked.
 */
package com.dalnetra.module_base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalnetra.lib_util.util.ScreenUtil;
import com.dalnetra.module_base.R;

public class TipsDialog extends Dialog implements View.OnClickListener {

    private CheckBox tvCheckBox;
    private Context context;
    private TextView tvTitle, tvDes, tvCancel, tvEnsure;

    private OnDialogClick onDialogClick;

    public TipsDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        this.context = context;
    }

    /**
     * Does the same as the constructor, so a setter chain can start in one expression.
     */
    public static TipsDialog newInstance(Context context) {
        return new TipsDialog(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tips_dialog);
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
        tvCancel = findViewById(R.id.tv_cancel);
        tvEnsure = findViewById(R.id.tv_ensure);
        tvCheckBox = findViewById(R.id.tv_check);
        tvCancel.setOnClickListener(this);
        tvEnsure.setOnClickListener(this);
    }

    public TipsDialog setTitle(String title) {
        if (title == null) {
            return this;
        }
        tvTitle.setText(title);
        return this;
    }

    public TipsDialog setDes(String des) {
        // Unlike the other setters, null or empty input hides the description line instead of
        // keeping the layout's text, and a later non-empty call sets the text without making the
        // line visible again.
        if (TextUtils.isEmpty(des)) {
            tvDes.setVisibility(View.GONE);
            return this;
        }
        tvDes.setText(des);
        return this;
    }

    public TipsDialog setLeftText(String text) {
        if (text == null) {
            return this;
        }
        tvCancel.setText(text);
        return this;
    }

    public TipsDialog setRightText(String text) {
        if (text == null) {
            return this;
        }
        tvEnsure.setText(text);
        return this;
    }

    /**
     * Within this class, this is the only call that reveals the checkbox.
     */
    public TipsDialog setCheckBox(String text) {
        tvCheckBox.setText(text);
        tvCheckBox.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * Reports the checked state whether or not setCheckBox has made the box visible.
     */
    public boolean isSelected() {
        return tvCheckBox.isChecked();
    }

    public TipsDialog setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
        return this;
    }

    @Override
    public void onClick(View view) {
        // Cancel goes to onLeftClick and ensure goes to onRightClick, each after dismiss.
        if (view.getId() == R.id.tv_cancel) {
            dismiss();
            if (onDialogClick != null) {
                onDialogClick.onLeftClick();
            }
        } else if (view.getId() == R.id.tv_ensure) {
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
