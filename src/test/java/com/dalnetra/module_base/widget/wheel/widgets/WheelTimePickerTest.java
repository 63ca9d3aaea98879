/*
 * Checks that each of WheelTimePicker's four init modes gives back through getSelectTime the day
 * and time it was handed, compared as yyyy-MM-dd HH:mm strings. A single picker is reused across
 * the modes, so each init must replace what the previous one set.
 */
package com.dalnetra.module_base.widget.wheel.widgets;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class WheelTimePickerTest {

    /**
     * Takes a 1-based month and subtracts one for GregorianCalendar's 0-based months. It uses the
     * default time zone, the same zone SimpleDateFormat formats in, so the strings match.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        return new GregorianCalendar(year, month - 1, day, hour, minute).getTimeInMillis();
    }

    @Test
    public void eachModeReturnsTheSelectedDayAndTime() {
        WheelTimePicker picker = new WheelTimePicker(RuntimeEnvironment.getApplication());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

        picker.initSingleSelect(at(2025, 1, 1, 0, 0), at(2036, 1, 31, 0, 0), at(2027, 5, 6, 7, 8));
        assertEquals("2027-05-06 07:08", format.format(picker.getSelectTime()));

        // The selection sits at 23:59 on the last day of the range's first month. It must come
        // back to the minute.
        picker.initMonthlySelect(at(2020, 1, 1, 0, 0), at(2021, 1, 31, 0, 0), at(2020, 1, 31, 23, 59));
        assertEquals("2020-01-31 23:59", format.format(picker.getSelectTime()));

        // The yearly range is 2020 (and January 2021): a time of another year keeps its month and
        // day in 2020, 29 February included.
        picker.initYearlySelect(at(2020, 1, 1, 0, 0), at(2021, 1, 31, 0, 0), at(2024, 2, 29, 6, 30));
        assertEquals("2020-02-29 06:30", format.format(picker.getSelectTime()));

        // This mode takes only the selected time, yet the date must come back unchanged along with
        // the hour and minute.
        picker.initHourAndMinuteSelect(at(2025, 3, 4, 21, 5));
        assertEquals("2025-03-04 21:05", format.format(picker.getSelectTime()));
    }
}
