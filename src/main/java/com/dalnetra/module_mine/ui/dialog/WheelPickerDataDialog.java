/*
 * A bottom-sheet date picker bounded by an optional start and a required end, opening on the day
 * from selectCalendar. The picker's callback keeps selectedDate current. OK passes that date to
 * OnItemSelectedListener, both as a Date and as text in the format given to the show method used.
 * Each show method sets that format, shows the dialog, and only then changes which wheels are
 * visible, because the picker is found only during onCreate.
 */
package com.dalnetra.module_mine.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.dalnetra.module_base.widget.wheel.widgets.WheelDatePicker;
import com.dalnetra.module_mine.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class WheelPickerDataDialog extends Dialog implements View.OnClickListener {

    private WheelDatePicker wheelPicker;
    private String simple;
    /**
     * Set only by the three show methods below, and the OK handler formats with it.
     */
    SimpleDateFormat dateFormat;
    private OnItemSelectedListener onItemSelectedListener;
    /**
     * Starts at midnight of the preset day and is replaced on each wheel change, so OK without
     * scrolling still reports the preset date.
     */
    private Date selectedDate;
    private Calendar startCalendar;
    private Calendar endCalendar;
    private Calendar selectCalendar;


    /**
     * selectCalendar and endCalendar are read without null checks in initView. startCalendar may
     * be null, which leaves the picker's default start.
     */
    public WheelPickerDataDialog(@NonNull Context context, Calendar startCalendar, Calendar endCalendar, Calendar selectCalendar) {
        super(context, R.style.dialog_fullscreen);
        this.startCalendar = startCalendar;
        this.endCalendar = endCalendar;
        this.selectCalendar = selectCalendar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            //设置窗口内容在水平和竖直方向上的重心 底部
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.Animation_Bottom_Dialog);
            window.getDecorView().setBackgroundResource(android.R.color.transparent);
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            //避免出现外边距
            window.getDecorView().setPadding(0, 0, 0, 0);
            window.setAttributes(params);
        }

        setContentView(R.layout.mine_wheel_picker_data_dialog);
        wheelPicker = findViewById(R.id.wheel_picker);
        // Runs after the lookup above, because initView sets up wheelPicker.
        initView();
        setCanceledOnTouchOutside(false);

        findViewById(R.id.wheel_picker_title_ok).setOnClickListener(this);
        findViewById(R.id.wheel_picker_title_cancel).setOnClickListener(this);

        wheelPicker.setOnDateSelectedListener((picker, date) -> {
            selectedDate = date;
        });
    }

    private void initView() {
        int year = selectCalendar.get(Calendar.YEAR);
        int month = selectCalendar.get(Calendar.MONTH);
        int day = selectCalendar.get(Calendar.DAY_OF_MONTH);

        if (startCalendar != null) {
            wheelPicker.setStartTime(startCalendar.getTimeInMillis());
        }
        wheelPicker.setEndTime(endCalendar.getTimeInMillis());
        wheelPicker.setSelectedYear(year);
        // Calendar months start at 0 and the picker's month one higher; for example, March is 2 in
        // selectCalendar and is passed as 3.
        wheelPicker.setSelectedMonth(month + 1);
        wheelPicker.setSelectedDay(day);
        // Hour and minute 0 give midnight of the preset day.
        selectedDate = new GregorianCalendar(year, month, day, 00, 00).getTime();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.wheel_picker_title_cancel) {
            dismiss();
        } else if (v.getId() == R.id.wheel_picker_title_ok) {
            // With no listener set, OK only dismisses the dialog.
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(
                        dateFormat.format(selectedDate), selectedDate);
            }

            dismiss();

        }
    }

    @SuppressLint("SimpleDateFormat")
    public void showOnlyDay(String format) {
        dateFormat = new SimpleDateFormat(format);
        super.show();
        // The wheel change follows super.show() because wheelPicker is assigned in onCreate, which
        // the first show runs.
        wheelPicker.onlyShowDay();
    }

    public void showMonthAndDay(String format) {
        dateFormat = new SimpleDateFormat(format);
        super.show();
        wheelPicker.showMonthAndDay();
    }

    @SuppressLint("SimpleDateFormat")
    public void show(boolean hideDay, String format) {
        dateFormat = new SimpleDateFormat(format);
        super.show();
        wheelPicker.hideDay(hideDay);
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String date, Date selectedDate);
    }
}
