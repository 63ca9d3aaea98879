/*
 * Exercises the instruction edit screen through the shared Instructions helpers. Each test signs
 * in, seeds instructions through IFlyHome where it needs them, opens screens through XCRouter as
 * the app does, and reads what was saved back through saved(). tap idles the looper a second
 * before each click because taps are held off, and row scrolls a list so that the view holder
 * exists. The zh-rCN qualifier makes titles and toasts resolve to the Chinese strings the
 * assertions use. The tests cover adding from an empty list, editing by token, the guard before
 * loading ends, a rebind after a delete, the operation cap and an unknown token.
 */
package com.dalnetra.module_instruction.ui;

import static com.dalnetra.module_instruction.ui.Instructions.row;
import static com.dalnetra.module_instruction.ui.Instructions.tap;
import static com.dalnetra.module_instruction.ui.Instructions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.testing.Toasts;
import com.example.module_instruction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;

/** Adding and editing an instruction: its trigger, its operations, saving, and what its checks refuse. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InstructionEditActivityTest {

    /**
     * The screen's title sits inside the title bar, so the lookup is scoped to that view.
     */
    private static String title(Activity screen) {
        return text(screen.findViewById(R.id.title_bar), R.id.title_text);
    }

    @Test
    public void anInstructionIsAddedFromTheEmptyList() {
        // true allows several operations per instruction, so the operation list ends with an add
        // row.
        Instructions.signIn(true);
        InstructionListActivity list = Instructions.open("/instruction/list", null, InstructionListActivity.class);
        View add = list.findViewById(R.id.layout_add_instruction);
        // With no saved instructions, the add layout becomes visible only once the list has
        // finished loading.
        Async.until(() -> add.getVisibility() == View.VISIBLE);
        tap(add);
        InstructionEditActivity edit = Instructions.next(InstructionEditActivity.class);
        assertEquals("添加自定义指令", title(edit));
        RecyclerView operations = edit.findViewById(R.id.recycleview);
        // The checks run in order: with no trigger, commit complains about the trigger first.
        tap(edit.findViewById(R.id.commit_btn));
        assertEquals("请添加触发条件", Toasts.latest());
        // Row 0 is the add row, the only row so far, and it is refused until a trigger is chosen.
        tap(row(operations, 0));
        assertEquals("请选择触发条件", Toasts.latest());

        tap(edit.findViewById(R.id.layout_add_toggle_condition));
        InstructionToggleConditionActivity condition = Instructions.next(InstructionToggleConditionActivity.class);
        Instructions.type(condition.findViewById(R.id.recycleview), "打开台灯");
        tap(condition.findViewById(R.id.commit_btn));
        // The phrase chosen on the trigger screen comes back to the edit screen numbered from 1.
        Async.until(() -> text(edit, R.id.tv_toggle_condition_voice).equals("1. 打开台灯"));
        tap(edit.findViewById(R.id.commit_btn));
        // With a trigger set, the next missing piece commit reports is an operation.
        assertEquals("请添加指令操作", Toasts.latest());

        tap(row(operations, 0));
        InstructionOperationActivity operation = Instructions.next(InstructionOperationActivity.class);
        Instructions.type(operation.findViewById(R.id.recycleview), "好的");
        tap(operation.findViewById(R.id.commit_btn));
        // The new operation takes row 0, numbered "1. " with its type name, and the add row moves
        // down to row 1.
        assertEquals("1. 播放回复", text(row(operations, 0), R.id.tv_instruction_operation_type));
        assertEquals("添加操作", text(row(operations, 1), R.id.tv_add));

        tap(edit.findViewById(R.id.commit_btn));
        // A successful save returns to the list, which reloads and shows the new instruction by
        // its phrase.
        Async.until(() -> "添加自定义指令成功".equals(Toasts.latest()));
        RecyclerView rows = list.findViewById(R.id.recycleview);
        Async.until(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("打开台灯", text(row(rows, 0), R.id.tv_instruction_reply));
        JSONObject saved = Instructions.saved().getJSONObject(0);
        // Reading the stored instructions back confirms that the typed reply "好的" was sent inside
        // the operation's reply array.
        assertEquals("好的", saved.getJSONArray("operations").getJSONObject(0).getJSONArray("reply").getString(0));
    }

    @Test
    public void anEditedInstructionIsSavedUnderItsToken() {
        // false allows a single operation per instruction, which is why the edit list below ends
        // up with no add row.
        Instructions.signIn(false);
        String token = Instructions.save(Instructions.voice("打开台灯", Instructions.REPLY));
        InstructionListActivity list = Instructions.open("/instruction/list", null, InstructionListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recycleview);
        Async.until(() -> rows.getAdapter().getItemCount() == 1);
        // Opening the row's content passes its token, so the edit screen loads it and uses the
        // edit title rather than the add title.
        tap(row(rows, 0).findViewById(R.id.rel_content));
        InstructionEditActivity edit = Instructions.next(InstructionEditActivity.class);
        assertEquals("编辑自定义指令", title(edit));
        RecyclerView operations = edit.findViewById(R.id.recycleview);
        // One operation an instruction: no row to add another.
        Async.until(() -> operations.getAdapter().getItemCount() == 1);

        tap(row(operations, 0).findViewById(R.id.rel_content));
        InstructionOperationActivity operation = Instructions.next(InstructionOperationActivity.class);
        assertEquals("编辑操作", title(operation));
        Instructions.type(operation.findViewById(R.id.recycleview), "马上打开");
        tap(operation.findViewById(R.id.commit_btn));
        // The edited reply replaces the content shown in the same row.
        assertEquals("马上打开", text(row(operations, 0), R.id.tv_instruction_operation_content));

        tap(edit.findViewById(R.id.commit_btn));
        Async.until(() -> "编辑自定义指令成功".equals(Toasts.latest()));
        // Saving an edit replaces the instruction instead of adding one: there is still one
        // stored, under the same token.
        assertEquals(1, Instructions.saved().size());
        JSONObject saved = Instructions.saved().getJSONObject(0);
        assertEquals(token, saved.getString("token"));
        assertEquals("马上打开", saved.getJSONArray("operations").getJSONObject(0).getJSONArray("reply").getString(0));
    }

    @Test
    public void theTriggerCannotBeOpenedBeforeTheInstructionHasLoaded() {
        Instructions.signIn(true);
        Bundle extras = new Bundle();
        extras.putString("token", Instructions.save(Instructions.voice("打开台灯", Instructions.REPLY)));
        XCRouter.getInstance().startUri(RuntimeEnvironment.getApplication(), RouterJump.getRouteURL("/instruction/edit"), extras);
        // Only create() is run, not the setup() that open uses, so the activity never reaches
        // start and resume and the instruction is not yet shown.
        InstructionEditActivity edit = Robolectric.buildActivity(InstructionEditActivity.class, SignedIn.next()).create().get();
        // The clock is moved past the one-second hold on taps, so the click below is refused only
        // because nothing has loaded yet.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        edit.findViewById(R.id.layout_add_toggle_condition).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRowReboundAfterADeleteShowsOnlyItsOwnContent() {
        Instructions.signIn(true);
        Bundle extras = new Bundle();
        // Two operations, a reply and a device-control one, plus the add row make the 3 rows
        // waited for below.
        extras.putString("token", Instructions.save(Instructions.voice("打开台灯", Instructions.REPLY
                + ",{\"name\":\"控制家电\",\"type\":\"iot\",\"alias\":\"客厅的音箱\",\"clientDeviceId\":\"5f3e2a10.SN0001\"}")));
        InstructionEditActivity edit = Instructions.open("/instruction/edit", extras, InstructionEditActivity.class);
        RecyclerView operations = edit.findViewById(R.id.recycleview);
        Async.until(() -> operations.getAdapter().getItemCount() == 3);
        assertEquals("好的", text(row(operations, 0), R.id.tv_instruction_operation_content));
        // Deleting row 0 moves the device-control operation into it; its content must be empty,
        // with nothing left over from the reply that was bound there before.
        tap(row(operations, 0).findViewById(R.id.iv_delete));
        assertEquals("1. 控制家电", text(row(operations, 0), R.id.tv_instruction_operation_type));
        assertEquals("", text(row(operations, 0), R.id.tv_instruction_operation_content));
    }

    @Test
    public void aTwentyFirstOperationIsRefusedAndAMissingInstructionShowsEmpty() {
        Instructions.signIn(true);
        Bundle extras = new Bundle();
        // Twenty copies of the reply operation plus the add row give 21 rows, and the add row sits
        // at position 20.
        extras.putString("token", Instructions.save(Instructions.voice("打开台灯", String.join(",", Collections.nCopies(20, Instructions.REPLY)))));
        InstructionEditActivity edit = Instructions.open("/instruction/edit", extras, InstructionEditActivity.class);
        RecyclerView operations = edit.findViewById(R.id.recycleview);
        Async.until(() -> operations.getAdapter().getItemCount() == 21);
        // Tapping the add row while 20 operations exist is refused with the limit toast.
        tap(row(operations, 20));
        assertEquals("最多仅可添加20个操作", Toasts.latest());

        // The same extras are reused with a token that matches nothing; the screen then shows its
        // empty view and hides the content.
        extras.putString("token", "gone");
        InstructionEditActivity missing = Instructions.open("/instruction/edit", extras, InstructionEditActivity.class);
        Async.until(() -> missing.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, missing.findViewById(R.id.layout_content).getVisibility());
    }
}
