package com.dalnetra.module_base.widget.wheel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalnetra.module_base.widget.wheel.WheelPicker;

import java.util.Calendar;
import java.util.Date;

/**
 * Date wheels (between min and max) beside hour and minute wheels. The modes differ in the date
 * wheels shown: single: year, month and day; monthly: day; yearly: month and day; daily and
 * hour-and-minute: none, the day of the selected time is kept. getSelectTime() joins the chosen
 * day with the chosen hour and minute.
 */
public class WheelTimePicker extends LinearLayout {

    private final WheelDatePicker datePicker;
    private final WheelPicker hourPicker;
    private final WheelPicker minutePicker;

    public WheelTimePicker(Context context) {
        this(context, null);
    }

    public WheelTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        datePicker = new WheelDatePicker(context);
        addView(datePicker, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        hourPicker = WheelDatePicker.addWheel(this);
        hourPicker.setData(WheelDatePicker.numbers(0, 23, "%02d"));
        minutePicker = WheelDatePicker.addWheel(this);
        minutePicker.setData(WheelDatePicker.numbers(0, 59, "%02d"));
    }

    private void init(long min, long max, long select) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(select);
        datePicker.setStartTime(min);
        datePicker.setEndTime(max);
        datePicker.setSelectedYear(c.get(Calendar.YEAR));
        datePicker.setSelectedMonth(c.get(Calendar.MONTH) + 1);
        datePicker.setSelectedDay(c.get(Calendar.DAY_OF_MONTH));
        hourPicker.setSelectedItemPosition(c.get(Calendar.HOUR_OF_DAY));
        minutePicker.setSelectedItemPosition(c.get(Calendar.MINUTE));
    }

    public void initSingleSelect(long min, long max, long select) {
        init(min, max, select);
    }

    public void initDailySelect(long min, long max, long select) {
        initHourAndMinuteSelect(select);
    }

    public void initMonthlySelect(long min, long max, long select) {
        init(min, max, select);
        datePicker.onlyShowDay();
    }

    public void initYearlySelect(long min, long max, long select) {
        init(min, max, select);
        datePicker.showMonthAndDay();
    }

    public void initHourAndMinuteSelect(long select) {
        init(select, select, select);
        datePicker.setVisibility(GONE);
    }

    public Date getSelectTime() {
        Calendar c = Calendar.getInstance();
        c.setTime(datePicker.getDate());
        c.set(Calendar.HOUR_OF_DAY, hourPicker.getValue());
        c.set(Calendar.MINUTE, minutePicker.getValue());
        return c.getTime();
    }
}
