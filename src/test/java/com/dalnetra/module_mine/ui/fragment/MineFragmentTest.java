/*
 * Shows the Mine tab inside a host activity and checks the account line, the device cards, the
 * menu rows and the screens they open, the update dot and logout. Backend feature switches are set
 * through StandIn.call before show, and an update notice is posted on LiveEventBus. Every check
 * then reads the shared root view once the tab has loaded. Screens that rows start are read from
 * SignedIn.next() or SignedIn.nextScreen() straight after each click.
 */
package com.dalnetra.module_mine.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.model.UpgradeBean;
import com.dalnetra.module_mine.R;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.HostActivity;
import com.jeremyliao.liveeventbus.LiveEventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandIn;

/** The Mine tab: account, device cards, menu rows, feature switches, update dot and logout. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    private View root;

    private void show() {
        // The fragment's root view is kept in root, and every test reads through it after calling
        // show.
        root = HostActivity.show("/mine_fragment").requireView();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void turn(String phone, String name, boolean on) {
        // Sets one named feature switch for an account. The empty body makes StandIn.call send it
        // without a session.
        StandIn.call(StandIn.API + "standin/switch?phone=" + phone + "&name=" + name + "&on=" + on, "", null);
    }

    private DeviceModel.DeviceBean deviceOpenedBy(View card) {
        card.performClick();
        // Clicking a card is expected to start a screen whose Intent carries the card's device
        // under "device".
        return (DeviceModel.DeviceBean) SignedIn.next().getSerializableExtra("device");
    }

    @Test
    public void showsTheAccountTheOneDeviceAndRowsLeadToTheirScreens() {
        // The notice is posted before the tab is shown, and a default UpgradeBean is expected to
        // leave the update dot hidden.
        LiveEventBus.get("event_update_apk_tip", UpgradeBean.class).post(new UpgradeBean());
        SignedIn.as("13800000001", 0);
        show();
        View card = root.findViewById(R.id.device_single);
        // The wait also covers the guide row and the stored instruction limit. Both come from the
        // switch answers, which arrive on their own after the tab loads.
        Async.until(() -> card.getVisibility() == View.VISIBLE && root.findViewById(R.id.mine_guild_rl).getVisibility() == View.VISIBLE
                && SPUtils.getData("instructionNumberLimit", false));
        // Only the middle four digits of the phone number are masked.
        assertEquals("138****0001", text(root, R.id.tv_mobile));
        assertEquals("客厅的音箱", text(card, R.id.tv_name));
        assertEquals("在线", text(card, R.id.tv_online));
        assertEquals("|   客厅", text(card, R.id.tv_location));
        assertEquals(View.GONE, root.findViewById(R.id.bannner).getVisibility());
        assertEquals("5f3e2a10.SN0001", deviceOpenedBy(card).getDevice_id());
        assertEquals(View.GONE, root.findViewById(R.id.red_point_view).getVisibility());

        int[] rows = {R.id.mine_alarm_clock_rl, R.id.mine_alarm_clock_rl2, R.id.mine_about_me_rl, R.id.mine_custom_instruction,
                R.id.mine_anchor_rl, R.id.mine_iot_rl, R.id.mine_guild_rl, R.id.tv_add};
        String[] screens = {"module_mine.ui.activity.MyClockActivity", "module_mine.ui.activity.MyLiveClockActivity",
                "module_mine.ui.activity.AboutUsActivity", "module_instruction.ui.InstructionListActivity", "module_skill.ui.AnchorsActivity",
                "module_webview.ui.IotWebViewActivity", "module_mine.ui.activity.IotGuildActivity", "module_bind.ui.PermissionActivity"};
        // Each row must be visible and must start the screen listed at the same index in screens.
        for (int i = 0; i < rows.length; i++) {
            assertEquals(View.VISIBLE, root.findViewById(rows[i]).getVisibility());
            root.findViewById(rows[i]).performClick();
            assertEquals("com.dalnetra." + screens[i], SignedIn.nextScreen());
        }
    }

    @Test
    public void twoDevicesMakeABannerOfCardsAndAKnownUpdateTheRedDot() {
        UpgradeBean update = new UpgradeBean();
        update.setUpdate(true);
        LiveEventBus.get("event_update_apk_tip", UpgradeBean.class).post(update);
        SignedIn.as("13800000002", 0);
        show();
        // With two devices the banner is shown and the single card is hidden. An upgrade bean with
        // update set turns the dot on.
        Async.until(() -> root.findViewById(R.id.bannner).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, root.findViewById(R.id.device_single).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.red_point_view).getVisibility());
        ViewGroup pager = (ViewGroup) ((ViewGroup) root.findViewById(R.id.bannner)).getChildAt(0);
        // The banner's pager is measured and laid out so its card views exist. The card is then
        // found by its name, because the order of the pager's children is not assumed.
        pager.measure(0, 0);
        pager.layout(0, 0, 1000, 300);
        View second = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.tv_name).equals("书房的音箱")) second = pager.getChildAt(i);
        }
        assertEquals("离线", text(second, R.id.tv_online));
        assertEquals("5f3e2a10.SN0003", deviceOpenedBy(second.findViewById(R.id.con_content)).getDevice_id());
    }

    @Test
    public void featureSwitchesHideTheirRowsAndClearTheLimit() {
        SignedIn.as("13800000001", 0);
        turn("13800000001", "smartHome", false);
        turn("13800000001", "customInstruction", false);
        turn("13800000001", "instructionNumberLimit", false);
        // The stored limit starts as true, so seeing it turn false shows that the switch answer
        // was applied.
        SPUtils.putData("instructionNumberLimit", true);
        show();
        Async.until(() -> root.findViewById(R.id.mine_guild_rl).getVisibility() == View.VISIBLE && !SPUtils.getData("instructionNumberLimit", true));
        assertEquals(View.GONE, root.findViewById(R.id.mine_iot_rl).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.mine_custom_instruction).getVisibility());
    }

    @Test
    public void logoutAfterTheConfirmationEndsTheSessionAndOpensLogin() {
        String session = SignedIn.as("13800000001", 0);
        show();
        root.findViewById(R.id.mine_settings_rl).performClick();
        // The settings row is expected to ask for confirmation before logging out.
        assertEquals("确定退出登录吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_title)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ensure).performClick();
        assertEquals("com.dalnetra.module_login.ui.LoginActivity", SignedIn.nextScreen());
        assertEquals("", SPUtils.getData("token", ""));
        // The old session must no longer be accepted by the server after logout.
        assertFalse(StandIn.call(StandIn.API + "usercenter/user/getUserInfo", null, session).contains("\"success\":true"));
    }

    @Test
    public void aGuideSwitchAnsweredWithoutAValueHidesTheGuideRow() {
        SignedIn.as("13800000001", 0);
        StandIn.call(StandIn.API + "standin/switch?phone=13800000001&name=iotDeviceManalEntry&on=null", "", null);
        show();
        View guide = root.findViewById(R.id.mine_guild_rl);
        // The row is forced visible first, so the test can only pass if an answer with no value
        // hides it.
        guide.setVisibility(View.VISIBLE); // as a true answer would leave it
        Async.until(() -> guide.getVisibility() == View.GONE);
    }
}
