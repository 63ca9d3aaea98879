/*
 * Exercises the trigger screen opened from the edit screen. A voice trigger takes up to five
 * phrases: empty input is refused, a phrase another saved instruction uses is refused by its
 * position, and blank rows are left out of the numbered result. A time trigger defaults to daily,
 * refuses a one-off time in the past, and for each repeat kind writes a label that the edit screen
 * shows. Wheels are seeded directly with fixed times, so the expected labels do not depend on the
 * current date; once a trigger is set, the screen is reopened from its label.
 */
package com.dalnetra.module_instruction.ui;

import static com.dalnetra.module_instruction.ui.Instructions.tap;
import static com.dalnetra.module_instruction.ui.Instructions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_base.widget.wheel.widgets.WheelTimePicker;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.Toasts;
import com.example.module_instruction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

/** The trigger of an instruction, chosen from the edit screen: phrases the speaker checks, or a time and how it repeats. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InstructionToggleConditionActivityTest {

    /** Taps the trigger row of the edit screen (its label once a trigger is set). */
    private static InstructionToggleConditionActivity openFrom(InstructionEditActivity edit, int row) {
        tap(edit.findViewById(row));
        return Instructions.next(InstructionToggleConditionActivity.class);
    }

    private static long at(int year, int month, int day) {
        // Builds 08:00 local time on the given day; month is given 1-based and converted to
        // Calendar's 0-based month, so month 3, day 8 becomes index 2 and is shown as "3月8日".
        return new GregorianCalendar(year, month - 1, day, 8, 0).getTimeInMillis();
    }

    @Test
    public void aVoiceTriggerTakesPhrasesNoOtherInstructionUses() {
        Instructions.signIn(true);
        // This saved instruction already uses "打开台灯", which the duplicate check below relies on.
        Instructions.save(Instructions.voice("打开台灯", Instructions.REPLY));
        InstructionEditActivity edit = Instructions.open("/instruction/edit", null, InstructionEditActivity.class);
        InstructionToggleConditionActivity condition = openFrom(edit, R.id.layout_add_toggle_condition);
        RecyclerView phrases = condition.findViewById(R.id.recycleview);
        // The screen offers five phrase fields.
        assertEquals(5, phrases.getAdapter().getItemCount());
        // With every field empty, commit is refused.
        tap(condition.findViewById(R.id.commit_btn));
        assertEquals("请输入你要说的话", Toasts.latest());

        // The first field is blank and the second repeats a phrase in use; the toast names
        // sentence 2, so positions count the blank field too.
        Instructions.type(phrases, "", "打开台灯");
        tap(condition.findViewById(R.id.commit_btn));
        Async.until(() -> "第2句语料不合法,已被其他指令使用".equals(Toasts.latest()));
        Instructions.type(phrases, "", "关灯", "晚安");
        tap(condition.findViewById(R.id.commit_btn));
        // Only the filled phrases are listed, renumbered from 1 and joined by a newline.
        Async.until(() -> text(edit, R.id.tv_toggle_condition_voice).equals("1. 关灯\n2. 晚安"));
    }

    @Test
    public void aTimeTriggerRepeatsAsChosen() {
        Instructions.signIn(true);
        InstructionEditActivity edit = Instructions.open("/instruction/edit", null, InstructionEditActivity.class);
        InstructionToggleConditionActivity condition = openFrom(edit, R.id.layout_add_toggle_condition);
        tap(condition.findViewById(R.id.layout_toggle_condition_time));
        // Switching to a time trigger selects the daily repeat by default.
        assertTrue(((RadioButton) condition.findViewById(R.id.button_repeat_duration_daily)).isChecked());

        // One day either side of now; the wheel's range is widened by another day at each end so
        // that both times fall inside it.
        long yesterday = System.currentTimeMillis() - 86_400_000L, tomorrow = yesterday + 2 * 86_400_000L;
        WheelTimePicker single = condition.findViewById(R.id.wheel_time_picker_single);
        tap(condition.findViewById(R.id.button_repeat_duration_single));
        single.initSingleSelect(yesterday - 86_400_000L, tomorrow + 86_400_000L, yesterday);
        // A one-off time set to yesterday is refused as already past.
        tap(condition.findViewById(R.id.commit_btn));
        assertEquals("不可选择已过期时间", Toasts.latest());
        single.initSingleSelect(yesterday - 86_400_000L, tomorrow + 86_400_000L, tomorrow);
        tap(condition.findViewById(R.id.commit_btn));
        // Tomorrow is accepted, and the label is the selected time formatted as year, month, day
        // and HH:mm.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(single.getSelectTime()), text(edit, R.id.tv_toggle_condition_time));

        // Each entry is a repeat button, its wheel and the label expected on the edit screen.
        Object[][] repeats = {
            {R.id.button_repeat_duration_daily, R.id.wheel_time_picker_daily, "每天 08:00"},
            {R.id.button_repeat_duration_month, R.id.wheel_time_picker_monthly, "每月15日 08:00"},
            {R.id.button_repeat_duration_year, R.id.wheel_time_picker_yearly, "每年3月8日 08:00"},
            {R.id.button_repeat_duration_workday, R.id.wheel_time_picker_workday, "法定工作日 08:00"},
            {R.id.button_repeat_duration_restday, R.id.wheel_time_picker_restday, "法定节假日 08:00"},
            {R.id.button_repeat_duration_weekday, R.id.wheel_time_picker_weekday, "周一至周五 08:00"},
            {R.id.button_repeat_duration_weekend, R.id.wheel_time_picker_weekend, "周末 08:00"},
        };
        for (Object[] repeat : repeats) {
            // With a time trigger already set, the edit screen offers the trigger through its
            // label row instead of the add row.
            condition = openFrom(edit, R.id.layout_toggle_condition_time_label);
            tap(condition.findViewById((int) repeat[0]));
            WheelTimePicker wheel = condition.findViewById((int) repeat[1]);
            // The monthly wheel is seeded on the 15th and the yearly wheel on 3/8, giving "每月15日"
            // and "每年3月8日"; the other repeats need only the hour and minute, 08:00.
            if ((int) repeat[0] == R.id.button_repeat_duration_month) {
                wheel.initMonthlySelect(at(2020, 1, 1), at(2020, 12, 31), at(2020, 1, 15));
            } else if ((int) repeat[0] == R.id.button_repeat_duration_year) {
                wheel.initYearlySelect(at(2020, 1, 1), at(2020, 12, 31), at(2020, 3, 8));
            } else {
                wheel.initHourAndMinuteSelect(at(2020, 1, 1));
            }
            tap(condition.findViewById(R.id.commit_btn));
            // The edit screen shows the new label after each commit, replacing the previous
            // trigger.
            assertEquals(repeat[2], text(edit, R.id.tv_toggle_condition_time));
        }
    }
}
