/*
 * Exercises the operation screen opened from the edit screen. The first test adds an operation by
 * cycling through types, each refused until its options are filled, then edits a saved weather
 * operation and checks its earlier city is preselected. The second test observes the view model's
 * map of chosen options and checks that a type's key appears once its options have loaded, and
 * that keys from earlier types remain. Dialogs are opened with dialogFrom, which keeps tapping
 * until a new dialog shows, because their options may still be loading when the first tap lands.
 */
package com.dalnetra.module_instruction.ui;

import static com.dalnetra.module_instruction.ui.Instructions.dialogFrom;
import static com.dalnetra.module_instruction.ui.Instructions.row;
import static com.dalnetra.module_instruction.ui.Instructions.tap;
import static com.dalnetra.module_instruction.ui.Instructions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_base.widget.wheel.WheelPicker;
import com.dalnetra.module_instruction.viewmodel.InstructionViewModel;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.Toasts;
import com.example.module_instruction.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** An operation of an instruction, added and edited from the edit screen: its type, the type's options, the reply. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class InstructionOperationActivityTest {
    /**
     * A saved weather operation whose city is stored as province and city separated by a bar; the
     * edit part of the first test expects both wheels to start on these values.
     */
    private static final String WEATHER = "{\"name\":\"播放天气\",\"type\":\"weather\",\"city\":\"广东省|深圳市\",\"date\":\"明天\","
            + "\"text\":\"广东省深圳市明天的天气\",\"alias\":\"客厅的音箱\",\"clientDeviceId\":\"5f3e2a10.SN0001\"}";

    /**
     * Returns whatever the given wheel in the dialog currently has selected.
     */
    private static Object choice(Dialog dialog, int wheel) {
        return ((WheelPicker) dialog.findViewById(wheel)).getSelectData();
    }

    @Test
    public void anOperationIsAddedByTypeAndAnotherEditedWithItsEarlierOptions() {
        Instructions.signIn(true);
        Bundle extras = new Bundle();
        extras.putString("token", Instructions.save(Instructions.voice("打开台灯", WEATHER)));
        InstructionEditActivity edit = Instructions.open("/instruction/edit", extras, InstructionEditActivity.class);
        RecyclerView operations = edit.findViewById(R.id.recycleview);
        // One weather operation plus the add row.
        Async.until(() -> operations.getAdapter().getItemCount() == 2);

        tap(row(operations, 1));
        InstructionOperationActivity add = Instructions.next(InstructionOperationActivity.class);
        RadioGroup types = add.findViewById(R.id.group_operation_type);
        // The screen is ready once the four type buttons exist and the reply device name has
        // loaded.
        Async.until(() -> types.getChildCount() == 4 && text(add, R.id.tv_reply_device_name).equals("客厅的音箱"));
        // The first type is the reply, and an empty reply is refused.
        tap(add.findViewById(R.id.commit_btn));
        assertEquals("请输入回复语料", Toasts.latest());
        // The second type is music; its options layout appears, and commit is refused until a
        // music preference is chosen.
        tap(types.getChildAt(1));
        assertEquals(View.VISIBLE, add.findViewById(R.id.layout_operation_play_music).getVisibility());
        tap(add.findViewById(R.id.commit_btn));
        assertEquals("请选择音乐偏好", Toasts.latest());
        Dialog music = dialogFrom(add.findViewById(R.id.layout_operation_play_music));
        // The wheels' default pair is read before confirming, and the assertion accepts either of
        // two pairs, so the test does not depend on which category the wheel starts on.
        String hobby = choice(music, R.id.wheel_date_picker_hobby) + "|" + choice(music, R.id.wheel_date_picker_value);
        tap(music.findViewById(R.id.btn_music_select_confirm));
        assertTrue(hobby, List.of("风格|流行", "心情|轻松").contains(hobby));
        // Confirming writes the pair into the label as "category|value".
        assertEquals(hobby, text(add, R.id.tv_select_music_type));

        tap(types.getChildAt(2));
        Dialog news = dialogFrom(add.findViewById(R.id.layout_operation_boardcast_news));
        // Switching to news and picking row 1 of its list selects "科技新闻"; commit then saves a news
        // operation, not the music one set up earlier.
        tap(row(news.findViewById(R.id.recycleview), 1));
        assertEquals("科技新闻", text(add, R.id.tv_select_news_type));
        tap(add.findViewById(R.id.commit_btn));
        assertEquals("2. 播放新闻", text(row(operations, 1), R.id.tv_instruction_operation_type));
        assertEquals("播放科技新闻", text(row(operations, 1), R.id.tv_instruction_operation_content));

        // Reopening the weather row loads its stored city into both wheels before anything is
        // chosen.
        tap(row(operations, 0).findViewById(R.id.rel_content));
        InstructionOperationActivity weather = Instructions.next(InstructionOperationActivity.class);
        assertEquals("广东省|深圳市", text(weather, R.id.tv_operation_boardcast_weather_city));
        Dialog city = dialogFrom(weather.findViewById(R.id.layout_operation_boardcast_weather_city));
        assertEquals("广东省", choice(city, R.id.wheel_date_picker_hobby));
        assertEquals("深圳市", choice(city, R.id.wheel_date_picker_value));
        tap(city.findViewById(R.id.btn_music_select_confirm));
        Dialog date = dialogFrom(weather.findViewById(R.id.layout_operation_boardcast_weather_date));
        // Row 2 of the date list is "后天", and the content text is rebuilt as province, city, date
        // and "的天气".
        tap(row(date.findViewById(R.id.recycleview), 2));
        tap(weather.findViewById(R.id.commit_btn));
        assertEquals("广东省深圳市后天的天气", text(row(operations, 0), R.id.tv_instruction_operation_content));
    }

    @Test
    public void eachTypesOptionsAreAnnouncedOnceTheyAreIn() {
        Instructions.signIn(true);
        Bundle extras = new Bundle();
        // Only execType is passed, with no token, so the screen opens to add an operation.
        extras.putString("execType", "voice");
        InstructionOperationActivity add = Instructions.open("/instruction/operation", extras, InstructionOperationActivity.class);
        List<Set<String>> announced = new ArrayList<>();
        // Each emission's key set is copied, so that later changes to the map cannot alter what
        // was recorded.
        new ViewModelProvider(add).get(InstructionViewModel.class).getOperationTypeSelectValueMap()
                .observeForever(map -> announced.add(new HashSet<>(map.keySet())));
        RadioGroup types = add.findViewById(R.id.group_operation_type);
        Async.until(() -> types.getChildCount() == 4);
        tap(types.getChildAt(1));
        // Choosing music must eventually announce the "hobby" key once its options are in.
        Async.until(() -> !announced.isEmpty() && announced.get(announced.size() - 1).contains("hobby"));
        tap(types.getChildAt(2));
        // After news is chosen, the latest map holds "newsType" and still holds "hobby", so
        // options from the earlier type are kept.
        Async.until(() -> announced.get(announced.size() - 1).containsAll(Set.of("hobby", "newsType")));
    }
}
