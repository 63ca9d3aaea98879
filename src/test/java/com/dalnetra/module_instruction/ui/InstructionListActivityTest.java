/*
 * Checks the instruction list as the Mine tab opens it. Two instructions are seeded, a voice one
 * and a monthly alarm, and each row must show its trigger: the phrase for voice, and the time plus
 * the repeat text for the alarm. The first row is then swiped open, which hides the add button.
 * Deleting that row leaves one row on screen and one stored instruction, and the add button shows
 * again.
 */
package com.dalnetra.module_instruction.ui;

import static com.dalnetra.module_instruction.ui.Instructions.row;
import static com.dalnetra.module_instruction.ui.Instructions.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.module_instruction.R;
import com.dalnetra.testing.Async;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The list of custom instructions, as the Mine tab opens it: each shown by its trigger; a swiped row is deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InstructionListActivityTest {

    @Test
    public void theListShowsEachTriggerAndDeletesASwipedRow() {
        Instructions.signIn(true);
        Instructions.save(Instructions.voice("打开台灯", Instructions.REPLY));
        // MONTHLY with repeat_date_number 15 is expected to read "每月15日" under the time "07:30".
        Instructions.save("{\"execType\":\"alarm\",\"execData\":{\"repeat_type\":\"MONTHLY\",\"time\":\"07:30\",\"repeat_date_number\":15},"
                + "\"operations\":[" + Instructions.REPLY + "]}");
        InstructionListActivity list = Instructions.open("/instruction/list", null, InstructionListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycleview);
        Async.until(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("打开台灯", text(row(rows, 0), R.id.tv_instruction_reply));
        assertEquals("07:30", text(row(rows, 1), R.id.tv_instruction_time));
        assertEquals("每月15日", text(row(rows, 1), R.id.tv_instruction_frequency));

        // swipeOpen drags the row's surface left in small steps, as a finger would; while a row
        // stands open, the add button is hidden.
        Instructions.swipeOpen(row(rows, 0).findViewById(R.id.swipe));
        assertEquals(View.GONE, list.findViewById(R.id.iv_add_instruction).getVisibility());
        Instructions.tap(row(rows, 0).findViewById(R.id.iv_delete));
        // The delete goes through the server, so the test waits for the list to reload before
        // reading the remaining row.
        Async.until(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("07:30", text(row(rows, 0), R.id.tv_instruction_time));
        // The remaining stored instruction is the alarm, matching the one row still shown.
        assertEquals(1, Instructions.saved().size());
        assertEquals(View.VISIBLE, list.findViewById(R.id.iv_add_instruction).getVisibility());
    }
}
