/*
 * Robolectric tests that drive the music screens the way the app reaches them and check both what
 * each screen shows and what the speaker ends up doing. signIn runs before every test: it resets
 * StandIn for the account, stores a token, and runs the splash screen until both device ids are
 * saved. open() starts a route through XCRouter and builds whichever activity that route launched,
 * passing on the route's intent. state() and playing() read the speaker's playback state back
 * through IFlyHome, so a tap is judged by the state it leaves behind. Loads answer asynchronously,
 * so tests wait on conditions with Async.until instead of asserting straight away.
 */
package com.dalnetra.module_music.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.MusicData;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_login.ui.SplashActivity;
import com.dalnetra.module_music.R;
import com.dalnetra.module_music.ui.fragment.MusicSongsFragment;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.PushService;
import com.dalnetra.testing.Toasts;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.iflytek.home.sdk.IFlyHome;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandIn;

/** Music: channels, a section, the songs of a list, now playing and search, on the speaker of 13800000001. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {
    /**
     * DEVICE is the device id passed to every IFlyHome music call here, both when a test sets up
     * playback and when it reads the state back.
     */
    private static final String PHONE = "13800000001", DEVICE = "5f3e2a10.SN0001";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Signs in through the launcher, as the app starts. */
    @Before
    public void signIn() {
        // Stored data is cleared first so that a token or device id left over from an earlier test
        // cannot satisfy the wait below before this sign-in has finished.
        SPUtils.clearData();
        StandIn.reset(PHONE);
        SPUtils.putData("token", StandIn.signIn(PHONE));
        // Building the splash screen is what triggers the start-up work that saves device_userid
        // and device_id.
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The empty-string default stands for "not saved yet", so the wait ends only once both ids
        // are non-empty.
        Async.until(() -> !SPUtils.getData("device_userid", "").isEmpty() && !SPUtils.getData("device_id", "").isEmpty());
        // The splash screen starts its own next activity; clearing the queue here means the first
        // next() in a test returns the intent that the test itself caused.
        shadowOf(app).clearNextStartedActivities();
    }

    private Intent next() {
        // Each call removes one intent from the queue, so every started activity can be read only
        // once; a second call after a single start returns null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the route as the app does and builds the screen it starts. */
    @SuppressWarnings("unchecked")
    private <T extends Activity> T open(String path, Bundle extras) throws Exception {
        // startUri records the intent on the shadow application instead of launching it, which
        // lets the test pick it up on the next line.
        XCRouter.getInstance().startUri(app, RouterJump.getRouteURL(path), extras);
        Intent intent = next();
        // The activity class comes from the routed intent's component and is built with that same
        // intent, so route extras reach it. The cast is unchecked: if T does not match the routed
        // class, the failure shows up where the caller assigns the result.
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
    }

    private static Bundle extras(String key, String value) {
        Bundle b = new Bundle();
        b.putString(key, value);
        return b;
    }

    /** What the speaker plays now (the stand-in's state). */
    private static JSONObject state() {
        // StandIn.reply wraps the callback-style query and returns the reply, whose body is parsed
        // as JSON; every call asks the speaker afresh, so a test sees the latest state.
        return JSON.parseObject(StandIn.reply(cb -> IFlyHome.INSTANCE.getMusicControlState(DEVICE, cb)).body());
    }

    private static String playing() {
        JSONObject music = state().getJSONObject("music");
        // This returns null when the state has no "music" object. Waits compare with
        // "id".equals(playing()), so a null simply keeps them polling.
        return music == null ? null : music.getString("id");
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.recycleview);
    }

    /** The song list of a list page, once its first page of 20 is in. */
    private static RecyclerView firstPage(Activity activity) {
        RecyclerView songs = list(activity.getWindow().getDecorView());
        // A list page loads songs 20 at a time, so a count of exactly 20 marks the first page as
        // complete.
        Async.until(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 20);
        return songs;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static View row(RecyclerView list, int position) {
        // Scrolling alone does not bind the holder until the list lays out again, so the list is
        // measured and laid out at its current size straight away.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        // Without that layout pass this lookup returns null for a row that was off screen, and
        // reading itemView would throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Pulls the list up for its next page, as a finger does, and waits until the layout has finished loading it. */
    private static void pullUp(SmartRefreshLayout layout) {
        // autoLoadMore returns true only when it actually began loading, so a layout that is
        // already busy or cannot load fails here instead of hanging the wait below.
        assertTrue(layout.autoLoadMore());
        Async.until(() -> {
            // Each poll advances the main looper by 100 ms so that the layout's load animation and
            // callbacks can run. The state returns to None whether the page loaded or failed.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return layout.getState() == RefreshState.None;
        });
    }

    @Test
    public void channelsShowATabForEachKindAndOpenASectionOrAList() throws Exception {
        MusicGroupActivity activity = open("/music/group", null);
        TabLayout tabs = activity.findViewById(R.id.tab);
        Async.until(() -> tabs.getTabCount() > 0);
        // The channel screen shows four kind tabs, and the fourth one is checked by its label.
        assertEquals(4, tabs.getTabCount());
        assertEquals("儿童", tabs.getTabAt(3).getText().toString());

        // Row 0 of the channel list is a section whose own nested list and "more" button are
        // checked next.
        View hot = row(list(activity.getWindow().getDecorView()), 0);
        assertEquals("热门歌单", text(hot, R.id.tv_name));
        hot.findViewById(R.id.tv_more).performClick();
        Intent section = next();
        assertEquals(MusicSectionActivity.class.getName(), section.getComponent().getClassName());
        // "More" opens the section screen and passes on the section's id rather than its name.
        assertEquals("hot", section.getStringExtra("sectionId"));

        View first = row(list(hot), 0);
        assertEquals("热门华语", text(first, R.id.tv_name));
        // Tapping a list's image opens that list's songs, identified by groupId.
        first.findViewById(R.id.iv_image).performClick();
        assertEquals("L01", next().getStringExtra("groupId"));
    }

    @Test
    public void aSectionGroupsItsListsIntoTabs() throws Exception {
        Bundle b = extras("sectionId", "hot");
        b.putString("name", "热门歌单");
        MusicSectionActivity activity = open("/music/section", b);
        TabLayout tabs = activity.findViewById(R.id.tab);
        Async.until(() -> tabs.getTabCount() > 0);
        assertEquals("华语", tabs.getTabAt(0).getText().toString());
        assertEquals("欧美", tabs.getTabAt(1).getText().toString());
        // The ViewPager's first child is the page for the first tab. The "hot" section puts two
        // lists under that tab, and its second row is list L02.
        RecyclerView page = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildAt(0);
        assertEquals(2, page.getAdapter().getItemCount());
        row(page, 1).performClick();
        assertEquals("L02", next().getStringExtra("groupId"));
    }

    @Test
    public void theSongsOfAListPageMarkTheCurrentOneAndPlayFromATappedSong() throws Exception {
        // Starting group L01 at song L01-1 before the screen opens lets the list mark that song as
        // current. Song ids follow their position, so L01-1 is row 1 and row 2 stays unmarked.
        StandIn.reply(cb -> IFlyHome.INSTANCE.musicControlPlayGroup(DEVICE, "L01-1", "L01", cb));
        MusicSongsActivity activity = open("/music/song", extras("groupId", "L01"));
        RecyclerView songs = firstPage(activity);
        assertTrue(row(songs, 1).findViewById(R.id.tv_name).isSelected());
        assertFalse(row(songs, 2).findViewById(R.id.tv_name).isSelected());

        MusicSongsFragment fragment = (MusicSongsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // Calling onLoadMore directly on the fragment loads the second page without a pull
        // gesture.
        fragment.onLoadMore(activity.findViewById(R.id.bottomRefreshlayout));
        Async.until(() -> songs.getAdapter().getItemCount() == 26);
        // After two pages there are 26 rows, 20 and then 5 songs plus a last row that is a plain
        // TextView holding the end-of-list text instead of a song row.
        assertEquals("没有更多了", ((TextView) row(songs, 25)).getText().toString());

        // Tapping row 22 plays L01-22 on the speaker. The play-list button then restarts the whole
        // list from L01-0.
        row(songs, 22).performClick();
        Async.until(() -> "L01-22".equals(playing()));
        activity.findViewById(R.id.tv_play_list).performClick();
        Async.until(() -> "L01-0".equals(playing()));
    }

    @Test
    public void anEmptyListShowsItsEmptyViewAndAnOfflineSpeakerRefusesToPlay() throws Exception {
        MusicSongsActivity empty = open("/music/song", extras("groupId", "L05"));
        // List L05 has no songs, so the screen shows its empty view instead of rows.
        Async.until(() -> empty.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);

        // Setting the speaker offline through StandIn makes the next play request fail. The test
        // then expects the offline toast rather than any change in playback.
        StandIn.call(StandIn.API + "standin/speaker/state?device_id=" + DEVICE + "&state=offline", "", null);
        MusicSongsActivity activity = open("/music/song", extras("groupId", "L04"));
        RecyclerView songs = list(activity.getWindow().getDecorView());
        // List L04 has only three songs, so firstPage() cannot be used here because it waits for a
        // full page of 20.
        Async.until(() -> songs.getAdapter() != null && songs.getAdapter().getItemCount() == 3);
        row(songs, 0).performClick();
        Async.until(() -> "设备离线，无法控制".equals(Toasts.latest()));
    }

    /** Starts the push service the screen asked for and waits until both its sockets are open. */
    private void startPushService() {
        // The next started service is the one the control screen asked for. PushService.start
        // returns only once its sockets are open, so pushes sent after this call reach the screen.
        PushService.start(shadowOf(app).getNextStartedService());
    }

    @Test
    public void nowPlayingShowsTheSongAndControlsTheSpeaker() throws Exception {
        // L06 starts at L06-0 before the screen opens. The selected state of iv_control stands for
        // "playing", and it appears only after the screen has read that state.
        StandIn.reply(cb -> IFlyHome.INSTANCE.musicControlPlayGroup(DEVICE, "L06-0", "L06", cb));
        MusicControlActivity activity = open("/music/control", null);
        startPushService();
        View control = activity.findViewById(R.id.iv_control);
        Async.until(() -> control.isSelected());
        assertEquals("溪流", text(activity.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("木心", text(activity.getWindow().getDecorView(), R.id.tv_artist));
        // The title bar shows the speaker's name and not the song.
        assertEquals("客厅的音箱", text(activity.findViewById(R.id.title_bar), R.id.title_text));

        control.performClick();
        Async.until(() -> !control.isSelected());
        // Besides the button losing its selection, the speaker's own music_player.playing flag
        // must turn false, which shows the pause reached the speaker.
        assertFalse(state().getJSONObject("music_player").getBooleanValue("playing"));
        activity.findViewById(R.id.iv_control_next).performClick();
        // "Next" moves to the following song and leaves playback running, so the wait needs both
        // the new name and the selected control.
        Async.until(() -> "松林".equals(text(activity.getWindow().getDecorView(), R.id.tv_name)) && control.isSelected());
        activity.findViewById(R.id.iv_control_previous).performClick();
        Async.until(() -> "溪流".equals(text(activity.getWindow().getDecorView(), R.id.tv_name)));

        SeekBar volume = activity.findViewById(R.id.sb_volume);
        // setProgress does not call onStopTrackingTouch, so the test calls it itself, as lifting a
        // finger would. The speaker volume reaching 70 shows the value is sent at that point.
        volume.setProgress(70);
        shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
        Async.until(() -> state().getJSONObject("speaker").getIntValue("volume") == 70);
    }

    @Test
    public void theQueuePlaysATappedSongAndAnOfflinePushIsToasted() throws Exception {
        // Passing a null song id plays group L06 from its first song, which is why queue row 0 is
        // marked current below.
        StandIn.reply(cb -> IFlyHome.INSTANCE.musicControlPlayGroup(DEVICE, null, "L06", cb));
        MusicControlActivity activity = open("/music/control", null);
        startPushService();
        activity.findViewById(R.id.iv_play_list).performClick();
        // The queue sheet is added under this tag and may attach after the click returns, so the
        // test waits for it before casting.
        Async.until(() -> activity.getSupportFragmentManager().findFragmentByTag("MusicSongsBottomSheetFragment") != null);
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("MusicSongsBottomSheetFragment");
        RecyclerView queue = list(sheet.requireView());
        Async.until(() -> queue.getAdapter().getItemCount() == 3);
        assertTrue(row(queue, 0).findViewById(R.id.tv_name).isSelected());
        row(queue, 2).performClick();
        // The tap must both play L06-2 and move the current-song mark to row 2; the wait covers
        // both because the mark follows the speaker's answer.
        Async.until(() -> "L06-2".equals(playing()) && row(queue, 2).findViewById(R.id.tv_name).isSelected());

        StandIn.call(StandIn.API + "standin/speaker/state?device_id=" + DEVICE + "&state=offline", "", null);
        Async.until(() -> "设备离线，请重新连接~".equals(Toasts.latest()));
    }

    @Test
    public void searchKeepsItsHistoryPagesResultsAndPlaysATappedOne() throws Exception {
        MusicSearchActivity activity = open("/music/search", null);
        View root = activity.getWindow().getDecorView();
        EditText keyword = activity.findViewById(R.id.ed_search);
        keyword.setText("林一");
        // onEditorAction with IME_ACTION_SEARCH submits the keyword as the keyboard's search key
        // would.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = list(root);
        Async.until(() -> results.getAdapter().getItemCount() == 20);
        activity.onLoadMore(activity.findViewById(R.id.refreshlayout));
        // The keyword has 25 results: a first page of 20 and a second page of 5. A third load
        // finds nothing, and the refresh footer's tv_title shows the end-of-list text.
        Async.until(() -> results.getAdapter().getItemCount() == 25);
        activity.onLoadMore(activity.findViewById(R.id.refreshlayout));
        Async.until(() -> "没有更多了".equals(text(root, com.dalnetra.module_base.R.id.tv_title)));
        // A single search leaves exactly that keyword as the whole stored history.
        assertEquals("林一", SPUtils.getData("music_search_history", ""));

        row(results, 24).performClick();
        // Row 24 is the last result, song L01-24, and tapping it both plays it and opens the
        // control screen.
        Async.until(() -> "L01-24".equals(playing()));
        assertEquals(MusicControlActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void searchIgnoresAnEmptyKeywordShowsNoResultsAndKeepsTenClearableChips() throws Exception {
        // The history is stored as one comma-separated string, here already holding ten keywords.
        SPUtils.putData("music_search_history", "k1,k2,k3,k4,k5,k6,k7,k8,k9,k10");
        MusicSearchActivity activity = open("/music/search", null);
        View flow = activity.findViewById(R.id.flowlayout);
        EditText keyword = activity.findViewById(R.id.ed_search);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // An empty keyword starts no search, so the results layout stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.refreshlayout).getVisibility());

        keyword.setText("无此歌");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Async.until(() -> activity.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        // A new keyword goes to the front and the oldest one, k10, drops off, so the history stays
        // at ten entries.
        assertEquals("无此歌,k1,k2,k3,k4,k5,k6,k7,k8,k9", SPUtils.getData("music_search_history", ""));

        keyword.setText("");
        // Clearing the text brings the history back, with one chip per stored keyword: ten.
        assertEquals(10, ((ViewGroup) flow).getChildCount());
        activity.findViewById(R.id.iv_history_delete).performClick();
        assertEquals(View.GONE, flow.getVisibility());
        // The delete button hides the chips and stores an empty history string.
        assertEquals("", SPUtils.getData("music_search_history", ""));
    }

    @Test
    public void aSectionKeepsTheListsThatHaveNoCategory() throws Exception {
        MusicSectionActivity activity = open("/music/section", extras("sectionId", "story"));
        TabLayout tabs = activity.findViewById(R.id.tab);
        Async.until(() -> tabs.getTabCount() > 0);
        RecyclerView page = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.viewPager)).getChildAt(0);
        // The "story" section has one list with no category, and it still appears on the first
        // page.
        assertEquals(1, page.getAdapter().getItemCount());
    }

    @Test
    public void aFailedPageOfAListIsAskedForAgain() throws Exception {
        MusicSongsActivity activity = open("/music/song", extras("groupId", "L01"));
        RecyclerView songs = firstPage(activity);
        // An expired token makes the next page's request fail.
        IFlyHome.INSTANCE.setCustomToken("expired");
        pullUp(activity.findViewById(R.id.bottomRefreshlayout));
        // Restoring the device token lets the second pull succeed. 26 rows (20 and 5 songs plus
        // the last row) show that the failed page is asked for again instead of being skipped.
        IFlyHome.INSTANCE.setCustomToken(SPUtils.getData("device_token", ""));
        pullUp(activity.findViewById(R.id.bottomRefreshlayout));
        assertEquals(26, songs.getAdapter().getItemCount());
    }

    @Test
    public void aListAnsweredOnceItsViewIsGoneIsLeftAlone() throws Exception {
        MusicSongsActivity activity = open("/music/song", extras("groupId", "L01"));
        RecyclerView songs = firstPage(activity);
        MusicSongsFragment fragment = (MusicSongsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fl_container);
        // onRefresh starts a request with a loading dialog; replacing the fragment right away
        // removes its view before the answer comes.
        fragment.onRefresh(activity.findViewById(R.id.bottomRefreshlayout));
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, new Fragment()).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        // The test passes once the answer has closed the dialog without touching the view that is
        // gone.
        Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void nowPlayingShowsTheSongItIsOpenedWith() throws Exception {
        StandIn.reply(cb -> IFlyHome.INSTANCE.musicControlPlayGroup(DEVICE, "L06-0", "L06", cb));
        Bundle b = extras("groupId", "L06");
        // The state JSON is converted to a MusicData and passed in the route's extras. The screen
        // shows that song straight away, without a push service.
        b.putSerializable("music", new Gson().fromJson(state().toJSONString(), MusicData.class));
        MusicControlActivity activity = open("/music/control", b);
        assertEquals("溪流", text(activity.getWindow().getDecorView(), R.id.tv_name));
        assertEquals("木心", text(activity.getWindow().getDecorView(), R.id.tv_artist));
    }

    private static DialogFragment sheet(MusicControlActivity screen) {
        // This returns null until the sheet has been added, which is why the waits below check for
        // null first.
        return (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("MusicSongsBottomSheetFragment");
    }

    @Test
    public void theQueueSheetKeepsOneListWhenTheScreenIsMadeAnew() throws Exception {
        StandIn.reply(cb -> IFlyHome.INSTANCE.musicControlPlayGroup(DEVICE, null, "L06", cb));
        XCRouter.getInstance().startUri(app, RouterJump.getRouteURL("/music/control"), null);
        // The route is opened by hand here, instead of through open(), to keep the
        // ActivityController so the screen can be recreated.
        ActivityController<MusicControlActivity> screen = Robolectric.buildActivity(MusicControlActivity.class, next()).setup();
        screen.get().findViewById(R.id.iv_play_list).performClick();
        Async.until(() -> sheet(screen.get()) != null && list(sheet(screen.get()).requireView()).getAdapter().getItemCount() == 3);
        // Recreating the activity restores the sheet from saved state, so the sheet and its child
        // fragments are rebuilt.
        screen.recreate();
        Async.until(() -> sheet(screen.get()) != null && sheet(screen.get()).getView() != null);
        // After the recreation, the sheet's child manager must hold exactly one MusicSongsFragment
        // rather than a restored one plus a new one.
        assertEquals(1, sheet(screen.get()).getChildFragmentManager().getFragments().stream().filter(f -> f instanceof MusicSongsFragment).count());
    }

    @Test
    public void searchingTheSameWordAgainAndAFailedPageShowEachResultOnce() throws Exception {
        MusicSearchActivity activity = open("/music/search", null);
        EditText keyword = activity.findViewById(R.id.ed_search);
        RecyclerView results = list(activity.getWindow().getDecorView());
        keyword.setText("林一");
        // The same keyword is searched twice, and the result count must stay at 20 each time
        // instead of growing to 40.
        for (int i = 0; i < 2; i++) {
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            // Waiting for the loading dialog to close marks the end of each search before its
            // count is checked.
            Async.until(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertEquals(20, results.getAdapter().getItemCount());
        }
        IFlyHome.INSTANCE.setCustomToken("expired");
        pullUp(activity.findViewById(R.id.refreshlayout));
        IFlyHome.INSTANCE.setCustomToken(SPUtils.getData("device_token", ""));
        pullUp(activity.findViewById(R.id.refreshlayout));
        assertEquals(25, results.getAdapter().getItemCount());
    }
}
