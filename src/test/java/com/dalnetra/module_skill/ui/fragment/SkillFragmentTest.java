package com.dalnetra.module_skill.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.service.IflyosService;
import com.dalnetra.module_skill.R;
import com.dalnetra.module_skill.SkillTests;
import com.dalnetra.module_skill.viewmodel.SkillViewModel;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.HostActivity;
import com.dalnetra.testing.Toasts;
import com.dalnetra.testing.SignedIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import standin.StandIn;

/** The skill tab (/skill_fragment): the device row, the skills and the live reminders. */
@RunWith(RobolectricTestRunner.class)
public class SkillFragmentTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Throws ClassCastException if the id is not a TextView, and NullPointerException on getText
     * if the id is absent from the view.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theTabShowsTheDeviceSkillsAndLivesAndSetsAReminder() {
        String session = SignedIn.as("13800000001", 0);
        View tab = HostActivity.show("/skill_fragment").requireView();
        RecyclerView list = tab.findViewById(R.id.recycleview);
        // The device name and the six adapter rows both come from network replies, so both are
        // awaited before any assertion.
        Async.until(() -> "客厅的音箱".equals(text(tab, R.id.tv_name)) && list.getAdapter().getItemCount() == 6);
        // The title masks the middle four digits of the phone: 13800000001 becomes 138****0001.
        assertEquals("Hi，138****0001", text(tab, R.id.tv_title));
        assertEquals("在线", text(tab, R.id.tv_online));
        // The change button stays gone for this account, while the account of the next test gets
        // it visible.
        assertEquals(View.GONE, tab.findViewById(R.id.tv_change).getVisibility());
        assertEquals(View.VISIBLE, SkillTests.row(list, 3).findViewById(R.id.tv_live_title).getVisibility());

        SkillTests.row(list, 3).findViewById(R.id.tv_alert).performClick();
        assertEquals("即将开播", Toasts.latest());
        SkillTests.row(list, 4).findViewById(R.id.tv_alert).performClick();
        Async.until(() -> "已设提醒".equals(text(SkillTests.row(list, 4), R.id.tv_alert)));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Async.until(() -> StandIn.call(StandIn.API + "aibox/box/liveAlarmClock/list", null, session).contains("\"isSetClock\":1"));

        // Tapping the device row starts a screen whose Intent carries the DeviceBean as a
        // Serializable extra named device.
        tab.findViewById(R.id.con_content).performClick();
        Intent info = shadowOf(app).getNextStartedActivity();
        assertEquals("客厅的音箱", ((DeviceModel.DeviceBean) info.getSerializableExtra("device")).getAlias());
    }

    @Test
    public void switchingTheDeviceShowsItAndRestartsThePushService() {
        SignedIn.as("13800000002", 0);
        View tab = HostActivity.show("/skill_fragment").requireView();
        Async.until(() -> tab.findViewById(R.id.tv_change).getVisibility() == View.VISIBLE);
        tab.findViewById(R.id.tv_change).performClick();
        // Row 1 of the dialog's own RecyclerView is the second device; picking it must update the
        // tab, store its id under device_id and start IflyosService again.
        SkillTests.row(ShadowDialog.getLatestDialog().findViewById(R.id.recycleview), 1).findViewById(R.id.con_content).performClick();
        Async.until(() -> "书房的音箱".equals(text(tab, R.id.tv_name)));
        assertEquals("离线", text(tab, R.id.tv_online));
        assertEquals("5f3e2a10.SN0003", SPUtils.getData("device_id", ""));
        assertEquals(IflyosService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aNullLiveListKeepsTheRowsShown() {
        SignedIn.as("13800000001", 0);
        Fragment skill = HostActivity.show("/skill_fragment");
        RecyclerView list = skill.requireView().findViewById(R.id.recycleview);
        Async.until(() -> list.getAdapter().getItemCount() == 6);
        ((MutableLiveData<List<?>>) (Object) new ViewModelProvider(skill).get(SkillViewModel.class).getLiveList()).setValue(null);
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
