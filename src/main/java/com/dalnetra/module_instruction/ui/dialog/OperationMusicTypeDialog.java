/*
 * Bottom-sheet dialog with two linked wheels for choosing a music category and then one of its
 * values. The constructor merges every map in the list into totalMusicTypesMap and takes its keys
 * as hobbyList. onCreate, which runs on the first show, builds the window and the wheels. initView
 * then makes the category wheel refill the value wheel from the merged map. Confirm passes both
 * displayed strings to the listener.
 */
package com.dalnetra.module_instruction.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.example.module_instruction.R;
import com.dalnetra.module_base.widget.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OperationMusicTypeDialog extends Dialog {
    private Map<String, List<String>>  totalMusicTypesMap = new HashMap<>();
    public OperationMusicTypeDialog(@NonNull Context context, List<Map<String, List<String>>> musicTypesMapList, OnMusicTypeSelectListener listener) {
        super(context);
        this.musicTypesMapList = musicTypesMapList;
        this.listener = listener;

        for (Map<String, List<String>> item : musicTypesMapList) {
            // putAll lets a later map replace an earlier map's list for the same key, so a
            // duplicate category collapses to one entry.
            totalMusicTypesMap.putAll(item);
        }

        hobbyList.clear();
        // HashMap key order is unspecified, so the wheel order need not follow the input lists.
        for (String key : totalMusicTypesMap.keySet()) {
            hobbyList.add(key);
        }


    }

    private View btnCancel;
    private View btnConfirm;
    private OnMusicTypeSelectListener listener;
    private List<Map<String, List<String>>> musicTypesMapList;
    private List<String> hobbyList = new ArrayList<>();

    public interface OnMusicTypeSelectListener {
        void onMusicTypeSelect(String hobby, String value);
    }

    private WheelPicker mPickerHobby;
    private WheelPicker mPickerValue;
    private String mSelectMusicHobby;
    private String mSelectMusicValue;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom_Dialog);
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(params);
        }
        setCanceledOnTouchOutside(true);

        setContentView(R.layout.module_instruction_dialog_operation_music_type_select);

        mPickerHobby = findViewById(R.id.wheel_date_picker_hobby);
        mPickerValue = findViewById(R.id.wheel_date_picker_value);
        btnCancel = findViewById(R.id.btn_music_select_cancel);
        btnConfirm = findViewById(R.id.btn_music_select_confirm);
        initView();
    }

    private void initView() {
        mPickerHobby.setData(hobbyList);
        mPickerHobby.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Turns the wheel position back into its key to look up that category's values.
                mPickerValue.setData(totalMusicTypesMap.get(hobbyList.get(position)));
            }
        });

        // Requires at least one category; the first values shown come from whichever key is first
        // in hobbyList.
        mPickerValue.setData(totalMusicTypesMap.get(hobbyList.get(0)));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMusicTypeSelect(mPickerHobby.getSelectData().toString(), mPickerValue.getSelectData().toString());
                }
                dismiss();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void show(String selectHobby, String selectValue) {
        mSelectMusicHobby = selectHobby;
        mSelectMusicValue = selectValue;
        // show() must come before the picker calls, since the pickers are created in onCreate on
        // the first show.
        show();

        // If either argument is empty, only the category wheel resets to 0; the value wheel keeps
        // its data and position.
        if (TextUtils.isEmpty(selectHobby) || TextUtils.isEmpty(selectValue)) {
            mPickerHobby.setSelectedItemPosition(0);
            return;
        }

        // Selects the category whose name matches, then the index of the matching value within
        // that category's list; if nothing matches, that wheel stays where it was. Example: with
        // values [x, y, z] and selectValue y, position 1 is selected.
        for (int i = 0; i < hobbyList.size(); i++) {
            if (hobbyList.get(i).equals(mSelectMusicHobby)) {
                mPickerHobby.setSelectedItemPosition(i);
                List<String> musicValueList = totalMusicTypesMap.get(mSelectMusicHobby);
                for (int k = 0; k < musicValueList.size(); k++) {
                    if (musicValueList.get(k).equals(mSelectMusicValue)) {
                        mPickerValue.setSelectedItemPosition(k);
                    }
                }
            }
        }
    }

}
