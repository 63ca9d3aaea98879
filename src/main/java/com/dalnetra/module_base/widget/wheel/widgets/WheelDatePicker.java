/*
 * Three WheelPicker columns hold the range's years, the months open in the chosen year and the
 * days open in the chosen month. Every change, from code or from a scroll, goes through select,
 * which clamps the date into start..end, refills all three wheels and turns them to it. Scroll
 * callbacks then notify the listener. Wheel positions count from the first offered value, so
 * firstMonth and firstDay map them back to dates.
 */
package com.dalnetra.module_base.widget.wheel.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dalnetra.module_base.widget.wheel.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Year, month and day wheels that offer only the days between the start and the end time. A new
 * start time turns the wheels to it; a year, month or day the wheels don't offer is not selected.
 */
public class WheelDatePicker extends LinearLayout {

    public interface OnDateSelectedListener {
        void onDateSelected(WheelDatePicker picker, Date date);
    }

    private final WheelPicker yearPicker;
    private final WheelPicker monthPicker;
    private final WheelPicker dayPicker;
    /**
     * The default range until setStartTime and setEndTime replace it.
     */
    private final Calendar start = new GregorianCalendar(1900, Calendar.JANUARY, 1);
    private final Calendar end = new GregorianCalendar(2100, Calendar.DECEMBER, 31);
    /** The chosen date (month from 1) and the first month and day the wheels offer. */
    private int year, month, day, firstMonth, firstDay;
    private OnDateSelectedListener listener;

    public WheelDatePicker(Context context) {
        this(context, null);
    }

    public WheelDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        yearPicker = addWheel(this);
        monthPicker = addWheel(this);
        dayPicker = addWheel(this);
        Calendar today = Calendar.getInstance();
        // Starts on today, clamped into the range.
        select(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        yearPicker.setOnItemSelectedListener((p, data, position) ->
                chosen(start.get(Calendar.YEAR) + position, month, day));
        // Position p is an offset, so with firstMonth 3, position 2 is May.
        monthPicker.setOnItemSelectedListener((p, data, position) -> chosen(year, firstMonth + position, day));
        dayPicker.setOnItemSelectedListener((p, data, position) -> chosen(year, month, firstDay + position));
    }

    static WheelPicker addWheel(LinearLayout parent) {
        WheelPicker wheel = new WheelPicker(parent.getContext());
        parent.addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /**
     * Inclusive at both ends, so numbers(1, 3, "%d月") gives three labels.
     */
    static List<String> numbers(int from, int to, String format) {
        List<String> list = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            list.add(String.format(format, i));
        }
        return list;
    }

    private void chosen(int year, int month, int day) {
        // Re-clamps the other fields too: scrolling from 31 January 2023 to February gives 28
        // February.
        select(year, month, day);
        if (listener != null) {
            listener.onDateSelected(this, getDate());
        }
    }

    /** Fills the wheels for the date, moved into the range, and turns them to it. */
    private void select(int year, int month, int day) {
        int startYear = start.get(Calendar.YEAR), endYear = end.get(Calendar.YEAR);
        // Take start 15 March 2020, end 30 June 2021 and select(2020, 2, 10). The year stays 2020,
        // firstMonth is 3 so the month becomes 3, and firstDay is 15 so the day becomes 15. All
        // three wheels then sit at position 0.
        this.year = Math.max(startYear, Math.min(endYear, year));
        firstMonth = this.year == startYear ? start.get(Calendar.MONTH) + 1 : 1;
        int lastMonth = this.year == endYear ? end.get(Calendar.MONTH) + 1 : 12;
        this.month = Math.max(firstMonth, Math.min(lastMonth, month));
        firstDay = this.year == startYear && this.month == start.get(Calendar.MONTH) + 1
                ? start.get(Calendar.DAY_OF_MONTH) : 1;
        // getActualMaximum gives 28 or 29 for February, depending on the year.
        int lastDay = this.year == endYear && this.month == end.get(Calendar.MONTH) + 1
                ? end.get(Calendar.DAY_OF_MONTH)
                : new GregorianCalendar(this.year, this.month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        this.day = Math.max(firstDay, Math.min(lastDay, day));
        // The wheels are turned with setSelectedItemPosition, which does not fire their listeners,
        // so select never re-enters through chosen.
        yearPicker.setData(numbers(startYear, endYear, "%d年"));
        yearPicker.setSelectedItemPosition(this.year - startYear);
        monthPicker.setData(numbers(firstMonth, lastMonth, "%d月"));
        monthPicker.setSelectedItemPosition(this.month - firstMonth);
        dayPicker.setData(numbers(firstDay, lastDay, "%d日"));
        dayPicker.setSelectedItemPosition(this.day - firstDay);
    }

    private static boolean offers(WheelPicker wheel, int position) {
        return position >= 0 && position <= wheel.getMaxValue();
    }

    public void setOnDateSelectedListener(OnDateSelectedListener listener) {
        this.listener = listener;
    }

    public void setStartTime(long millis) {
        start.setTimeInMillis(millis);
        select(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
    }

    public void setEndTime(long millis) {
        end.setTimeInMillis(millis);
        // The current selection is kept and only clamped to the new end.
        select(year, month, day);
    }

    public void setSelectedYear(int year) {
        // Set the year before the month and the day. Each check uses the wheels as filled for the
        // current selection, so a month open only in the new year is refused if it is set first.
        if (offers(yearPicker, year - start.get(Calendar.YEAR))) {
            select(year, month, day);
        }
    }

    /** month: 1 for January. */
    public void setSelectedMonth(int month) {
        if (offers(monthPicker, month - firstMonth)) {
            select(year, month, day);
        }
    }

    public void setSelectedDay(int day) {
        if (offers(dayPicker, day - firstDay)) {
            select(year, month, day);
        }
    }

    /** The chosen day at midnight. */
    public Date getDate() {
        // month is 1-based here, hence the minus one for Calendar.
        return new GregorianCalendar(year, month - 1, day).getTime();
    }

    /**
     * Hidden wheels still hold their values, and getDate uses them.
     */
    public void onlyShowDay() {
        yearPicker.setVisibility(GONE);
        monthPicker.setVisibility(GONE);
    }

    public void showMonthAndDay() {
        yearPicker.setVisibility(GONE);
    }

    public void hideDay(boolean hide) {
        dayPicker.setVisibility(hide ? GONE : VISIBLE);
    }
}
