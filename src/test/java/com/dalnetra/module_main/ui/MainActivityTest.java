/*
 * Exercises MainActivity built through Robolectric with a user signed in via SignedIn.as. Tab
 * clicks move the ViewPager, and a back press finishes the activity only when it is the second
 * one. At start the upgrade check shows a TipsDialog. The upgrade test opens the activity twice:
 * the first run skips the offered version, and the second run must still report the update over
 * event_update_apk_tip but show no prompt.
 */
package com.dalnetra.module_main.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.dialog.TipsDialog;
import com.dalnetra.module_base.model.UpgradeBean;
import com.dalnetra.module_chat.ui.fragment.ChatFragment;
import com.dalnetra.module_main.R;
import com.dalnetra.module_main.ui.fragment.HomeFragment;
import com.dalnetra.module_mine.ui.fragment.MineFragment;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.testing.Toasts;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/** Main: the three tabs, the double back press, and the update prompt it checks for at start. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Each call builds a new activity through resume; the upgrade test relies on this to run the
     * start-up check a second time.
     */
    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void theBottomTabsShowTheirPagesAndASecondBackPressLeaves() {
        SignedIn.as("13800000001", 0);
        MainActivity main = open();
        ViewPager pager = main.findViewById(R.id.main_vp);
        main.findViewById(R.id.menu_chat).performClick();
        // Pages follow the tab order: skill 0, chat 1, mine 2.
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.menu_mine).performClick();
        assertEquals(2, pager.getCurrentItem());
        main.findViewById(R.id.menu_skill).performClick();
        assertEquals(0, pager.getCurrentItem());
        // After every tab has been visited, all three fragment types are attached; containsAll
        // also allows extra fragments in the manager.
        List<Class<?>> tabs = main.getSupportFragmentManager().getFragments().stream().map(Object::getClass).collect(Collectors.toList());
        assertTrue(tabs.containsAll(List.of(HomeFragment.class, ChatFragment.class, MineFragment.class)));

        // The first press only shows the hint toast and keeps the activity; the second press,
        // right after it, finishes the activity.
        main.onBackPressed();
        assertEquals("再按一次返回键退出", Toasts.latest());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    private static List<Dialog> updatePrompts() {
        // Only TipsDialog instances that are still showing count, so dismissed dialogs and other
        // dialog types are ignored.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof TipsDialog && d.isShowing()).collect(Collectors.toList());
    }

    @Test
    public void aNewerVersionIsOfferedUntilItIsSkipped() {
        SignedIn.as("13800000001", 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open();
        Async.until(() -> !updatePrompts().isEmpty());
        Dialog prompt = updatePrompts().get(0);
        assertEquals("发现新版本", ((TextView) prompt.findViewById(com.dalnetra.module_base.R.id.tv_title)).getText().toString());
        // The check box is ticked before cancelling; afterwards 19 must be stored under
        // sp_update_cancel_key, where the second launch finds it.
        prompt.findViewById(com.dalnetra.module_base.R.id.tv_check).performClick();
        prompt.findViewById(com.dalnetra.module_base.R.id.tv_cancel).performClick();
        assertEquals(Integer.valueOf(19), SPUtils.getData("sp_update_cancel_key", 0));

        // Clearing the shown dialogs means updatePrompts sees only dialogs from the second launch.
        ShadowDialog.reset();
        List<UpgradeBean> checked = new ArrayList<>();
        // observeForever receives the event without a lifecycle owner. The bean is still flagged
        // as an update, so the missing prompt comes from the stored skip and not from a lack of a
        // newer version.
        LiveEventBus.get("event_update_apk_tip", UpgradeBean.class).observeForever(checked::add);
        open();
        Async.until(() -> !checked.isEmpty());
        assertTrue(checked.get(0).isUpdate());
        assertTrue(updatePrompts().isEmpty());
    }
}
