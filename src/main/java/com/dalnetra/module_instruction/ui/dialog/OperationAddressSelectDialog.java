/*
 * Bottom-sheet dialog with two linked wheels: the user picks a province, then one of its cities,
 * from a list of location beans that each carry a label and child beans. The constructor copies
 * the top-level labels into provinceList, whose indexes line up with mLocationBean. onCreate
 * builds the window and the wheels during the first show, and initView makes the province wheel
 * refill the city wheel. Confirm passes the two labels on display to the listener.
 */
package com.dalnetra.module_instruction.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.example.module_instruction.R;
import com.dalnetra.module_base.widget.wheel.WheelPicker;
import com.dalnetra.module_instruction.bean.LocationChildBean;

import java.util.ArrayList;
import java.util.List;

public class OperationAddressSelectDialog extends Dialog {

    public OperationAddressSelectDialog(@NonNull Context context, List<LocationChildBean> mLocationBean, OnAddressSelectListener listener) {
        super(context);
        this.mLocationBean = mLocationBean;
        this.listener = listener;

        for (LocationChildBean item : mLocationBean) {
            provinceList.add(item.getLabel());
        }

    }

    private View btnCancel;
    private View btnConfirm;
    private OnAddressSelectListener listener;
    /**
     * Initialized before the constructor body runs, so the constructor's loop can add to it.
     */
    private List<String> provinceList = new ArrayList<>();

    public interface OnAddressSelectListener {
        void onAddressSelect(String province, String city);
    }

    private WheelPicker mPickerProvince;
    private WheelPicker mPickerCity;
    private String mSelectProvince;
    private String mSelectCity;
    private List<LocationChildBean> mLocationBean;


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

        // This is the music-type layout; its hobby and value wheels serve as the province and city
        // wheels.
        setContentView(R.layout.module_instruction_dialog_operation_music_type_select);

        mPickerProvince = findViewById(R.id.wheel_date_picker_hobby);
        mPickerCity = findViewById(R.id.wheel_date_picker_value);
        btnCancel = findViewById(R.id.btn_music_select_cancel);
        btnConfirm = findViewById(R.id.btn_music_select_confirm);
        // Must follow the findViewById calls, because initView uses all four views.
        initView();
    }

    private void initView() {
        mPickerProvince.setData(provinceList);
        mPickerProvince.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // A position in provinceList equals an index in mLocationBean, so the chosen
                // province's children become the city list.
                mPickerCity.setData(childBeanListToStrList(mLocationBean.get(position).getChildren()));
            }
        });

        // Starts with the first province's cities, so at least one location bean is required.
        mPickerCity.setData(childBeanListToStrList(mLocationBean.get(0).getChildren()));
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAddressSelect(mPickerProvince.getSelectData().toString(), mPickerCity.getSelectData().toString());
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

    /**
     * show() comes first because the first show runs onCreate, which creates the pickers used
     * below. Example: with provinces [A, B] and selectProvince B the index is 1, and a city
     * missing from B's list gives indexOf -1, which is clamped to 0.
     */
    public void show(String selectProvince, String selectCity) {
        show();
        // The wheels turn to the earlier choice (the first entry when there is none).
        int province = Math.max(0, provinceList.indexOf(selectProvince));
        List<String> cities = childBeanListToStrList(mLocationBean.get(province).getChildren());
        mPickerProvince.setSelectedItemPosition(province);
        mPickerCity.setData(cities);
        mPickerCity.setSelectedItemPosition(Math.max(0, cities.indexOf(selectCity)));
    }

    /**
     * Maps child beans to their labels in the same order, so wheel positions match bean indexes.
     */
    private List<String> childBeanListToStrList(List<LocationChildBean> children) {
        List<String> list = new ArrayList<>();
        for (LocationChildBean item : children) {
            list.add(item.getLabel());
        }
        return list;
    }

}
