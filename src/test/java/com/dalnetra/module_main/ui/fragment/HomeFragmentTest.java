/*
 * Hosts the fragment at route /home_fragment in HostActivity after SignedIn.as has set up a
 * session, then reads and taps the MultiTypeAdapter rows of its RecyclerView. open waits until the
 * last feed item is a LiveDetail, which each test takes to mean the feed has loaded. row and card
 * lay the list out by hand, then find the first matching row or the first card of its horizontal
 * list. Tests cross-check the UI against StandIn's endpoints using the stored session, and close
 * removes the fragment after each test.
 */
package com.dalnetra.module_main.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.DeviceModel;
import com.dalnetra.module_base.model.LiveDetail;
import com.dalnetra.module_base.model.Music;
import com.dalnetra.module_base.model.MusicData;
import com.dalnetra.module_base.model.MusicPlayer;
import com.dalnetra.module_base.model.MusicStatusBean;
import com.dalnetra.module_base.model.MusicVipBean;
import com.dalnetra.module_base.model.RecommendMusicBean;
import com.dalnetra.module_main.R;
import com.dalnetra.module_main.bean.HomeBean;
import com.dalnetra.module_main.bean.RecommendAnchors;
import com.dalnetra.module_main.bean.RecommendSkills;
import com.dalnetra.module_main.bean.RecommendSkillsOfXinBa;
import com.dalnetra.module_main.viewmodel.HomeViewModel;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.HostActivity;
import com.dalnetra.testing.Toasts;
import com.drakeet.multitype.MultiTypeAdapter;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandIn;

/** Main's first tab, signed in against the stand-ins: device card, feed, device switch, anchors, reminders, mini-player. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by open and removed by close; it stays null if a test never reached open, and close
     * checks for that.
     */
    private Fragment home;
    /**
     * Token returned by SignedIn.as; it is passed to StandIn.call so server state can be read or
     * changed as this user.
     */
    private String session;

    /** Signs the phone's user in as Login leaves it, and shows the tab once its feed has loaded. */
    private void open(String phone) {
        // -1 is passed on as the device argument of SignedIn.as; other tests pass 0 or 1.
        open(phone, -1);
    }

    private void open(String phone, int device) {
        session = SignedIn.as(phone, device);
        home = HostActivity.show("/home_fragment");
        // The feed loads asynchronously. The live rows come last in the full feed, so a LiveDetail
        // at the end counts as fully loaded.
        Async.until(() -> !items().isEmpty() && items().get(items().size() - 1) instanceof LiveDetail);
    }

    @After
    public void close() {
        // commitNow removes the fragment synchronously, before the next test sets up its own.
        if (home != null) home.getParentFragmentManager().beginTransaction().remove(home).commitNow();
    }

    private RecyclerView list() {
        return home.requireView().findViewById(R.id.recycleview);
    }

    private List<?> items() {
        return ((MultiTypeAdapter) list().getAdapter()).getItems();
    }

    private List<Class<?>> rows() {
        List<Class<?>> rows = new ArrayList<>();
        for (Object item : items()) rows.add(item.getClass());
        return rows;
    }

    /** Lays the list out (the test's window does not). */
    private static void layout(View list) {
        // Exact 1000 by 5000 px specs give the RecyclerView room to bind the feed's rows, so
        // findViewHolderForAdapterPosition finds holders for them.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(5000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 5000);
    }

    /** The view of the first row holding an item of the type. */
    private View row(Class<?> type, int id) {
        layout(list());
        // There is no bound check: if no item has the type, get throws IndexOutOfBoundsException
        // and the test fails there.
        for (int i = 0; ; i++) {
            if (type.isInstance(items().get(i))) return list().findViewHolderForAdapterPosition(i).itemView.findViewById(id);
        }
    }

    /** The view of the first card of a row's horizontal list. */
    private View card(Class<?> type, int id) {
        RecyclerView cards = (RecyclerView) row(type, R.id.recycleview);
        // Position 0 is the first card of the nested list, not of the feed.
        return cards.findViewHolderForAdapterPosition(0).itemView.findViewById(id);
    }

    private String focus() {
        // Label of the first anchor card; tests compare it with the followed and unfollowed texts.
        return ((TextView) card(RecommendAnchors.class, R.id.tv_focus)).getText().toString();
    }

    private String text(Class<?> type, int id) {
        return ((TextView) row(type, id)).getText().toString();
    }

    private Intent nextScreen() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theDashboardShowsTheDeviceAndTheFeedAndAPullReloadsIt() {
        open("13800000001");
        // The title masks the middle four digits of the phone, so 13800000001 shows as
        // 138****0001.
        assertEquals("Hi，138****0001", ((TextView) home.requireView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("客厅的音箱", text(DeviceModel.DeviceBean.class, R.id.tv_name));
        assertEquals("客厅", text(DeviceModel.DeviceBean.class, R.id.tv_location));
        assertEquals("在线", text(DeviceModel.DeviceBean.class, R.id.tv_online));
        assertEquals(View.GONE, row(DeviceModel.DeviceBean.class, R.id.iv_change).getVisibility());
        // Full feed for this account: the device card, three card rows, the music row, anchors and
        // three live rows, eight items in all.
        assertEquals(Arrays.asList(DeviceModel.DeviceBean.class, RecommendSkillsOfXinBa.class, RecommendSkills.class,
                RecommendMusicBean.class, RecommendAnchors.class, LiveDetail.class, LiveDetail.class, LiveDetail.class), rows());
        assertEquals("音乐畅听", text(RecommendMusicBean.class, R.id.tv_name));
        assertEquals("关注", focus());

        // Follows anchor 101 directly on the server, without the UI, so only a reload can change
        // the label.
        StandIn.call(StandIn.API + "aibox/anchors/userFocus", "{\"anchorId\":101,\"deviceId\":\"5f3e2a10.SN0001\"}", session);
        ((SmartRefreshLayout) home.requireView().findViewById(R.id.refreshlayout)).autoRefresh();
        Async.until(() -> {
            // Advancing the main looper 100 ms on each poll lets the refresh's delayed callbacks
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return "已关注".equals(focus());
        });
    }

    @Test
    public void theDeviceDialogSwitchesTheCurrentDevice() {
        open("13800000002");
        List<Object> switched = new ArrayList<>();
        // Collects each bean posted on event_switch_device, to see which device the dialog picked.
        LiveEventBus.get("event_switch_device", DeviceModel.DeviceBean.class).observeForever(switched::add);
        row(DeviceModel.DeviceBean.class, R.id.iv_change).performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(R.id.recycleview);
        layout(devices);
        // Position 1 in the dialog's list is this account's second device, SN0003, as the next
        // assert checks.
        devices.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.con_content).performClick();

        assertEquals("5f3e2a10.SN0003", ((DeviceModel.DeviceBean) switched.get(0)).getDevice_id());
        // The wait is for the rebuilt feed of the new device. It holds a non-VIP MusicVipBean,
        // matched with equals, and, as checked below, no RecommendMusicBean row.
        Async.until(() -> items().contains(new MusicVipBean(false, "https://home.iflyos.cn/pages/music.html", "")));
        assertEquals("书房的音箱", text(DeviceModel.DeviceBean.class, R.id.tv_name));
        assertEquals("离线", text(DeviceModel.DeviceBean.class, R.id.tv_online));
        assertEquals("5f3e2a10.SN0003", SPUtils.getData("device_id", ""));
        assertFalse(rows().contains(RecommendMusicBean.class));
    }

    @Test
    public void theDeviceCardOpensTheDeviceInfoAndAddingADevice() {
        open("13800000001");
        // con_content opens device info with the bean as the serializable extra device; con_add
        // opens the bind permission screen.
        row(DeviceModel.DeviceBean.class, R.id.con_content).performClick();
        Intent info = nextScreen();
        assertEquals("com.dalnetra.module_mine.ui.activity.DeviceInfoActivity", info.getComponent().getClassName());
        assertEquals("5f3e2a10.SN0001", ((DeviceModel.DeviceBean) info.getSerializableExtra("device")).getDevice_id());

        row(DeviceModel.DeviceBean.class, R.id.con_add).performClick();
        assertEquals("com.dalnetra.module_bind.ui.PermissionActivity", nextScreen().getComponent().getClassName());
    }

    @Test
    public void anAnchorIsFollowedAndUnfollowed() {
        open("13800000001");
        card(RecommendAnchors.class, R.id.tv_focus).performClick();
        Async.until(() -> "已关注".equals(focus()));
        // The home detail for the device must now carry focusFlag true, so the tap reached the
        // server and did not only change the label.
        assertTrue(StandIn.call(StandIn.API + "aibox/home/detail?deviceId=5f3e2a10.SN0001", null, session).contains("\"focusFlag\":true"));

        card(RecommendAnchors.class, R.id.tv_focus).performClick();
        Async.until(() -> "关注".equals(focus()));
        assertFalse(StandIn.call(StandIn.API + "aibox/home/detail?deviceId=5f3e2a10.SN0001", null, session).contains("\"focusFlag\":true"));
    }

    @Test
    public void aLiveReminderIsSetOnceAndASecondTapDoesNothing() {
        open("13800000001");
        assertEquals("提醒我", text(LiveDetail.class, R.id.tv_alert));
        // The first tap sets the reminder, changes the label and shows the success toast.
        row(LiveDetail.class, R.id.con_alert).performClick();
        Async.until(() -> "已设提醒".equals(text(LiveDetail.class, R.id.tv_alert)));
        assertEquals("设置成功", Toasts.latest());

        // Toasts are cleared so that any toast from the second tap can be detected.
        ShadowToast.reset();
        row(LiveDetail.class, R.id.con_alert).performClick();
        // Nothing should happen on the second tap, so there is no event to wait for; a fixed 1.5 s
        // of real time passes, and then no toast may exist.
        long end = System.currentTimeMillis() + 1500;
        Async.until(() -> System.currentTimeMillis() > end);
        assertNull(Toasts.latest());
    }

    @Test
    public void theMiniPlayerShowsWhileMusicPlaysAndOpensTheControls() {
        open("13800000001");
        View player = home.requireView().findViewById(R.id.frame_music);
        Music song = JSON.parseObject("{\"name\":\"晴天\",\"position\":0}", Music.class);
        // A status with playing true and a song shows the mini-player; the later post with playing
        // false and no song must hide it again.
        LiveEventBus.get("event_music_status_change", MusicStatusBean.class)
                .post(new MusicStatusBean("music", 0L, new MusicData(new MusicPlayer(true), song, "5f3e2a10.SN0001", null), true));
        assertEquals(View.VISIBLE, player.getVisibility());
        player.performClick();
        assertEquals("com.dalnetra.module_music.ui.activity.MusicControlActivity", nextScreen().getComponent().getClassName());

        LiveEventBus.get("event_music_status_change", MusicStatusBean.class)
                .post(new MusicStatusBean("music", 0L, new MusicData(new MusicPlayer(false), null, "5f3e2a10.SN0001", null), false));
        assertEquals(View.GONE, player.getVisibility());
    }

    @Test
    public void aSecondHolderOfACardRowLeavesTheFirstOnesCardsAndAMusicRowShowsAgainWhenVip() {
        open("13800000001");
        layout(list());
        MultiTypeAdapter adapter = (MultiTypeAdapter) list().getAdapter();
        @SuppressWarnings("unchecked") List<Object> items = (List<Object>) items();
        // Each card-row type is replaced by an empty bean only while a second holder binds it. The
        // first holder's nested list must keep its old item count, and the real item is put back
        // before the next lookup, so indexOf finds the real row.
        for (Object empty : Arrays.asList(new RecommendSkillsOfXinBa(null), new RecommendSkills(null),
                new RecommendMusicBean(null, null, null, true, null), new RecommendAnchors(null))) {
            int at = rows().indexOf(empty.getClass());
            RecyclerView cards = list().findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.recycleview);
            int shown = cards.getAdapter().getItemCount();
            // A fresh holder of the same view type stands for a second holder of that row, as a
            // recycled list can create.
            RecyclerView.ViewHolder second = adapter.createViewHolder(list(), adapter.getItemViewType(at));
            Object first = items.set(at, empty);
            adapter.bindViewHolder(second, at);
            // The message is the simple class name, so a failure names the row type.
            assertEquals(empty.getClass().getSimpleName(), shown, cards.getAdapter().getItemCount());
            items.set(at, first);
        }

        int at = rows().indexOf(RecommendMusicBean.class);
        RecommendMusicBean music = (RecommendMusicBean) items.get(at);
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(at);
        // A music row with vip false stays in the list but its item view becomes GONE; rebinding
        // the same holder with vip true must make it visible again.
        music.setVip(false);
        adapter.bindViewHolder(holder, at);
        assertEquals(View.GONE, holder.itemView.getVisibility());
        music.setVip(true);
        adapter.bindViewHolder(holder, at);
        assertEquals(View.VISIBLE, holder.itemView.getVisibility());
    }

    @Test
    public void theMusicBannerOpensThePageOfTheItemItHolds() {
        // Device index 1 of this account gives a feed with a MusicVipBean row, as in the device
        // switch test.
        open("13800000002", 1);
        MultiTypeAdapter adapter = (MultiTypeAdapter) list().getAdapter();
        int at = rows().indexOf(MusicVipBean.class);
        ((List<Object>) items()).set(at, new MusicVipBean(true, "https://home.iflyos.cn/pages/vip.html", null));
        RecyclerView.ViewHolder fresh = adapter.createViewHolder(list(), adapter.getItemViewType(at));
        adapter.bindViewHolder(fresh, at);
        fresh.itemView.findViewById(R.id.iv_no_music).performClick();
        // params_url is encoded by the router; decodeStr gives back the plain URL for the
        // comparison.
        assertEquals("https://home.iflyos.cn/pages/vip.html", XCRouter.decodeStr(nextScreen().getStringExtra("params_url")));
    }

    @Test
    public void aReminderAnsweredAfterTheFeedShrankLeavesLaterRemindersWorking() {
        open("13800000001");
        // A reminder is requested, then the feed is replaced by an empty HomeBean before the reply
        // comes back, which leaves only the device card.
        row(LiveDetail.class, R.id.con_alert).performClick();
        HomeViewModel model = new ViewModelProvider(home).get(HomeViewModel.class);
        ((MutableLiveData<HomeBean>) model.getHomeData()).setValue(new HomeBean(null, null, null, null, null, null, null));
        assertEquals(Arrays.asList(DeviceModel.DeviceBean.class), rows());
        // Waits until the server has recorded the clock, then idles 500 ms so the late reply is
        // handled against the shrunken list.
        Async.until(() -> StandIn.call(StandIn.API + "aibox/home/detail?deviceId=5f3e2a10.SN0001", null, session).contains("\"isSetClock\":1"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        ((SmartRefreshLayout) home.requireView().findViewById(R.id.refreshlayout)).autoRefresh();
        Async.until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Eight rows means the full feed is back after the pull.
            return rows().size() == 8;
        });
        int last = rows().lastIndexOf(LiveDetail.class);
        layout(list());
        // The last live row's reminder must still work after the earlier reply arrived for a row
        // that no longer existed.
        list().findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.con_alert).performClick();
        Async.until(() -> {
            // The list is laid out on every poll, because the rebind after the reply can replace
            // the holder at that position.
            layout(list());
            return "已设提醒".equals(((TextView) list().findViewHolderForAdapterPosition(last).itemView.findViewById(R.id.tv_alert)).getText().toString());
        });
    }
}
