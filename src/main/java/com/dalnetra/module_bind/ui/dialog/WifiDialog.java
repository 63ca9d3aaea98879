/*
 * Dialog for entering the password of a Wi-Fi network whose name is shown as the title; confirming
 * passes that title and the password to an OnDialogClick listener. The confirm button is enabled
 * only while the password field has text. A clear icon empties the field and an eye icon toggles
 * whether it is masked. Gaining focus on the field and each confirm click send a tracking event.
 */
package com.dalnetra.module_bind.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.module_bind.R;
import com.dalnetra.lib_util.util.ScreenUtil;
import com.dalnetra.tracker.Tracker;

import java.util.HashMap;
import java.util.Map;

public class WifiDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private OnDialogClick onDialogClick;
    private TextView tvTitle;
    private TextView tvEnsure;
    private EditText edPsw;
    private ImageView ivClose;
    private ImageView ivPswClose;
    private ImageView ivPswVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.module_bind_wifi_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER);
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = (int) (ScreenUtil.getScreenWidth(context) * 0.8);
            window.setAttributes(attributes);
        }
        initView();
        setCanceledOnTouchOutside(false);
    }

    public WifiDialog(Context context) {
        super(context, R.style.inputDialog);
        this.context = context;
    }

    private void initView() {

        tvTitle = findViewById(R.id.tv_title);
        tvEnsure = findViewById(R.id.tv_ensure);
        edPsw = findViewById(R.id.ed_psw);
        ivClose = findViewById(R.id.iv_close);
        ivPswClose = findViewById(R.id.iv_psw_close);
        ivPswVisible = findViewById(R.id.iv_psw_visble);

        ivPswVisible.setOnClickListener(this);
        tvEnsure.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        ivPswClose.setOnClickListener(this);

        edPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including setText(""), so clearing by the icon or by
                // clearPsw also hides the clear icon and disables confirm.
                ivPswClose.setVisibility(TextUtils.isEmpty(editable) ? View.GONE : View.VISIBLE);

                tvEnsure.setEnabled(!TextUtils.isEmpty(editable));

            }
        });

        edPsw.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Only gaining focus is tracked; losing it sends nothing.
                if (b){
                    Map<String, Object> mapParam = new HashMap<String, Object>();
                    mapParam.put("eventId", "C201120011");
                    Tracker.INSTANCE.trackEvent("2", mapParam);
                }
            }
        });
    }

    public void setTitle(String title) {
        if (title == null) return;
        // The views are found in onCreate, which create() runs now when show() has not yet.
        create();
        tvTitle.setText(title);
    }

    public void clearPsw(){
        // Forces onCreate to run first so that edPsw exists; on a dialog that is already created,
        // create() does nothing more.
        create();
        edPsw.setText("");
    }

    public void setOnDialogClick(OnDialogClick onDialogClick) {
        this.onDialogClick = onDialogClick;
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.tv_ensure) {
            Map<String, Object> mapParam = new HashMap<String, Object>();
            mapParam.put("eventId", "C201120012");
            Tracker.INSTANCE.trackEvent("2", mapParam);
            dismiss();
            if (onDialogClick != null) {
                // The title text is passed as the network name, so setTitle must have been given
                // the SSID. The dialog is already dismissed when the callback runs.
                onDialogClick.onEnsureClick(tvTitle.getText().toString(), edPsw.getText().toString());
            }
        } else if (view.getId() == R.id.iv_close){
            dismiss();
        } else if (view.getId() == R.id.iv_psw_close){
            // This triggers the text watcher, which hides this icon and disables confirm.
            edPsw.setText("");
        } else if (view.getId() == R.id.iv_psw_visble){
            // The icon's selected state means the password is visible. If it was selected before
            // the click, the field goes back to masked, and the other way round.
            boolean selected = ivPswVisible.isSelected();
            ivPswVisible.setSelected(!selected);
            if (selected){
                edPsw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            } else {
                // HideReturnsTransformationMethod shows the plain characters and only hides line
                // breaks.
                edPsw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            }
            edPsw.postInvalidate();
            // Setting a transformation method can move the cursor, so it is put back after the
            // last character.
            CharSequence text = edPsw.getText();
            if (text instanceof Spannable) {
                Spannable spanText = (Spannable) text;
                Selection.setSelection(spanText, text.length());
            }
        }
    }

    public interface OnDialogClick {
        void onEnsureClick(String ssid,String psw);
    }


}
