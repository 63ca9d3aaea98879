/*
 * Robolectric tests that drive each shared dialog and the title bar from a plain
 * AppCompatActivity. Clicks are recorded in lists or counters and checked against the callbacks
 * they fire. The tests also check whether optional parts show and whether the dialog closes.
 * RecyclerView rows are reached through the row helper, which forces a layout first.
 */
package com.dalnetra.module_base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.module_base.R;
import com.dalnetra.module_base.model.DeviceLocationBean;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.widget.XTitleBar;
import com.dalnetra.module_bind.ui.dialog.BleNoteDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The shared title bar and dialogs as the screens use them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh activity to
     * attach its dialog to.
     */
    private final AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);

    /**
     * Under Robolectric a RecyclerView has no view holders until it is measured and laid out. The
     * 1000 by 2000 box is meant to hold every row asked for; a position with no bound holder would
     * make this line throw.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void tipsDialogReportsItsButtonsAndTheDontShowAgainBox() {
        List<String> clicks = new ArrayList<>();
        TipsDialog dialog = new TipsDialog(activity);
        // show comes before the chained setters, so the checks below see their effect on a dialog
        // that is already showing.
        dialog.show();
        dialog.setTitle("发现新版本").setDes("").setLeftText("忽略").setRightText("更新版本").setCheckBox("不再提示")
                .setOnDialogClick(new TipsDialog.OnDialogClick() {
                    @Override
                    public void onLeftClick() {
                        clicks.add("left " + dialog.isSelected());
                    }

                    @Override
                    public void onRightClick() {
                        clicks.add("right");
                    }
                });
        // An empty description hides its view instead of leaving a blank line.
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_des).getVisibility());
        CheckBox box = dialog.findViewById(R.id.tv_check);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Ticking the box before cancel makes isSelected true inside onLeftClick, recorded as
        // "left true". Only the left callback fires, and the dialog dismisses itself.
        box.performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("left true"), clicks);
    }

    @Test
    public void noBleDialogReportsItsCancelButton() {
        List<String> clicks = new ArrayList<>();
        NoBleDialog dialog = new NoBleDialog(activity);
        // Here the listener is set before show, the reverse of the TipsDialog test.
        dialog.setOnDialogClick(new NoBleDialog.OnDialogClick() {
            @Override
            public void onLeftClick() {
                clicks.add("left");
            }

            @Override
            public void onRightClcik() {
                clicks.add("right");
            }
        });
        dialog.show();
        // As in TipsDialog, tv_cancel fires onLeftClick and closes the dialog.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("left"), clicks);
    }

    @Test
    public void deviceDialogShowsEachDeviceAndReportsThePickedOne() {
        DeviceModel.DeviceBean kitchen = device("d1", "厨房音箱", "餐厅", "online");
        DeviceModel.DeviceBean study = device("d2", "书房音箱", "书房", "offline");
        List<DeviceModel.DeviceBean> picked = new ArrayList<>();
        // The item callback receives the bean itself, so picked can be compared with the same
        // object.
        DeviceDialog dialog = new DeviceDialog(activity, Arrays.asList(kitchen, study),
                (position, view, item) -> picked.add(item));
        dialog.show();
        RecyclerView list = dialog.findViewById(R.id.recycleview);
        View second = row(list, 1);
        assertEquals("书房音箱", ((TextView) second.findViewById(R.id.tv_name)).getText().toString());
        // Status "offline" shows as 离线 on the second row and "online" as 在线 on the first.
        assertEquals("离线", ((TextView) second.findViewById(R.id.tv_online)).getText().toString());
        assertEquals("在线", ((TextView) row(list, 0).findViewById(R.id.tv_online)).getText().toString());
        // A tap on con_content of row 1 reports the study device and closes the dialog.
        second.findViewById(R.id.con_content).performClick();
        assertEquals(Arrays.asList(study), picked);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void locationDialogTicksTheRoomSetAndReportsThePickedOne() {
        List<String> picked = new ArrayList<>();
        DeviceLocationDialog dialog = new DeviceLocationDialog(activity,
                (position, view, item) -> picked.add(((DeviceLocationBean) item).getName()));
        dialog.show();
        // setLocation runs after show. The list holds 卧室 at position 1 and 书房 at position 3, so
        // only row 1 is ticked and a tap on row 3 reports 书房.
        dialog.setLocation("卧室");
        RecyclerView list = dialog.findViewById(R.id.recycleview);
        assertTrue(row(list, 1).findViewById(R.id.iv_tick).isSelected());
        assertFalse(row(list, 0).findViewById(R.id.iv_tick).isSelected());
        // Unlike the device dialog, the tap goes to the row's item view itself.
        row(list, 3).performClick();
        assertEquals(Arrays.asList("书房"), picked);
    }

    @Test
    public void aClosedDialogFragmentShowsNoProgress() {
        BleNoteDialog note = new BleNoteDialog();
        note.show(activity.getSupportFragmentManager(), "note");
        // Idling the main looper after show and again after dismiss lets each fragment transaction
        // finish before the next step.
        shadowOf(Looper.getMainLooper()).idle();
        note.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        note.showProgressDialog();
        // getLatestDialog may still return an earlier dialog, so the check is only that no
        // LoadDialog was opened.
        assertFalse(ShadowDialog.getLatestDialog() instanceof LoadDialog);
    }

    @Test
    public void titleBarShowsItsTextAndIgnoresARepeatedTapWithinASecond() {
        XTitleBar bar = new XTitleBar(activity);
        bar.setTitle("设置");
        bar.setRightText("保存");
        // A one-element array lets the lambda increment a counter that the test can read.
        int[] taps = {0};
        bar.setRightClickListener(v -> taps[0]++);
        assertEquals("设置", bar.getTitle().getText().toString());
        assertEquals(View.VISIBLE, bar.getTv_right().getVisibility());
        // Two clicks with no clock advance count once. After the clock moves 1000 ms a third click
        // counts, so taps goes from 1 to 2.
        bar.getTv_right().performClick();
        bar.getTv_right().performClick();
        assertEquals(1, taps[0]);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        bar.getTv_right().performClick();
        assertEquals(2, taps[0]);
        bar.hideLeft();
        assertEquals(View.GONE, bar.getLeft_btn().getVisibility());
    }

    /**
     * Sets only id, alias, zone and status; every other field keeps its default.
     */
    private static DeviceModel.DeviceBean device(String id, String alias, String zone, String status) {
        DeviceModel.DeviceBean bean = new DeviceModel.DeviceBean();
        bean.setDevice_id(id);
        bean.setAlias(alias);
        bean.setZone(zone);
        bean.setStatus(status);
        return bean;
    }
}
