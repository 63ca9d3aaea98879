/*
 * Drives the Mine tab's alarm and live-reminder screens end to end under Robolectric, then checks
 * both what the screens show and what the backends hold afterwards. Each test signs in with
 * SignedIn.as and seeds data. Alarms go straight to the alerts endpoint, and reminders go through
 * StandIn.call. The test then opens screens by route or by Intent and works them with the helpers
 * here. tap, turn, row and swipeOpen act on views the way a finger would, idling the main looper
 * so that posted work runs. Each later screen is built from the Intent that SignedIn.next()
 * returns, so every next(...) must come after the action that starts that screen.
 */
package com.dalnetra.module_mine.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.LiveClockDetail;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_mine.R;
import com.dalnetra.module_mine.ui.widget.RulerSeekBar;
import com.dalnetra.testing.SignedIn;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.Toasts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import standin.StandIn;

/** The alarms and the live reminders of the Mine tab, from the routes it opens. */
@RunWith(RobolectricTestRunner.class)
public class ClocksTest {

    /** iFLYOS's alerts: a GET (json null) or a POST to /web/alerts/path with the user's iFLYOS token. */
    private static String alerts(String path, String json) {
        // The bearer token is read from SPUtils each time, so it must be called after SignedIn.as
        // has stored the device token of the account under test.
        Request.Builder b = new Request.Builder().url("https://home.iflyos.cn/web/alerts" + path)
                .header("Authorization", "Bearer " + SPUtils.getData("device_token", ""));
        // A null body keeps the request a GET. Any non-null JSON string turns it into a POST with
        // an application/json body.
        if (json != null) b.post(RequestBody.create(MediaType.get("application/json"), json));
        // The call runs synchronously on the test thread. Try-with-resources closes the response
        // once its body has been read into a string.
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return r.body().string();
        } catch (IOException e) {
            // A network failure is rethrown as an AssertionError, so the test fails on the spot
            // instead of carrying on with a null answer.
            throw new AssertionError(e);
        }
    }

    private static JSONArray alertList() {
        // Reads the account's alarms as the server holds them, so a test can check the server side
        // after acting on a screen.
        return JSON.parseObject(alerts("", null)).getJSONArray("alerts");
    }

    private static JSONArray liveClocks(String session) {
        // Reads page 1 with a page size of 50 for the current device. That covers the 21 reminders
        // the paging test works with, so one call sees them all.
        return JSON.parseObject(StandIn.call(StandIn.API + "aibox/box/liveAlarmClock/list/current?deviceId="
                + SPUtils.getData("device_id", "") + "&pageNo=1&pageSize=50", null, session)).getJSONArray("entry");
    }

    /** Opens the route as the Mine tab does, with no extras: the screen it starts. */
    private static <T extends Activity> T open(String path, Class<T> screen) {
        XCRouter.getInstance().startUri(RuntimeEnvironment.getApplication(), RouterJump.getRouteURL(path));
        // The route start leaves its Intent for SignedIn.next(), and next builds the screen from
        // that Intent.
        return next(screen);
    }

    private static <T extends Activity> T next(Class<T> screen) {
        // setup() takes the activity through create, start and resume, so its views exist and its
        // first loads have been started when it is returned.
        return Robolectric.buildActivity(screen, SignedIn.next()).setup().get();
    }

    /** Taps a view after the 1 s that taps are held off for. */
    private static void tap(View view) {
        // Advancing the main looper's clock by 1 s first lets a tap right after another one get
        // past the hold-off. The idle() afterwards runs whatever the click posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog dialogFrom(View view) {
        Dialog before = ShadowDialog.getLatestDialog();
        // The lambda taps again each time it is evaluated, and it counts as done only once a
        // dialog other than the one shown before has appeared. A tap that arrives while the screen
        // is still loading can therefore be followed by another.
        Async.until(() -> {
            tap(view);
            return ShadowDialog.getLatestDialog() != before;
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Turns a wheel to the position as a finger does. */
    private static void turn(View wheel, int to) {
        NumberPicker picker = (NumberPicker) wheel;
        int from = picker.getValue();
        // NumberPicker.setValue does not notify the value-change listener, so the listener is
        // called by hand with the old and new values, as a scroll would call it.
        picker.setValue(to);
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, from, to);
    }

    /** The row at the position of a list, laid out. */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Measuring at exactly 1000 by 4000 px and laying out makes the RecyclerView bind rows.
        // Without this, findViewHolderForAdapterPosition would find no holder in a test that never
        // draws.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity screen) {
        return ((RecyclerView) screen.findViewById(R.id.recycleview)).getAdapter().getItemCount();
    }

    private static View row(Activity screen, int position) {
        return row((RecyclerView) screen.findViewById(R.id.recycleview), position);
    }

    private static String text(View in, int id) {
        return ((TextView) in.findViewById(id)).getText().toString();
    }

    private static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    /** Taps the delete buttons of two rows, the second once the first one's answer has come in but not yet been taken. */
    private static void deleteTwo(Activity list, int first, int second) throws InterruptedException {
        // Both rows are looked up before either tap, because the first deletion can rebind the
        // list and move the second row's view.
        View a = row(list, first).findViewById(R.id.iv_delete), b = row(list, second).findViewById(R.id.iv_delete);
        a.performClick();
        long end = System.currentTimeMillis() + 10_000;
        // Waits, polling every 20 ms for at most 10 s, until the main looper has work queued,
        // which is the first delete's answer arriving. That answer is not run before the second
        // tap.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("no answer in 10 s", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        // No idle() follows, so the second delete starts while the first answer is still pending.
        b.performClick();
    }

    /** Drags a swipe row's surface to the left, over most of its delete button, and lets go. */
    private static void swipeOpen(View row) {
        long t = SystemClock.uptimeMillis();
        // The drag starts 10 px in from the right edge and 20 px from the top of the row.
        float x = row.getWidth() - 10, y = 20;
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 7 px, 100 ms apart, take the finger 70 px left over 1 s before the
        // ACTION_UP at 1100 ms.
        for (int i = 1; i <= 10; i++) {
            row.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - i * 7, y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, x - 70, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theAlarmListShowsEachAlarmAndDeletesASwipedOne() {
        SignedIn.as("13800000002", 0);
        // Seconds since the epoch, one hour ahead, so the single alarm lies in the future.
        long at = System.currentTimeMillis() / 1000 + 3600;
        // One as the skill tab sets it for a live, one repeating on the other speaker.
        alerts("/single", "{\"device_id\":\"5f3e2a10.SN0002\",\"timestamp\":" + at + ",\"content\":\"晚风说书听书直播提醒\",\"sound_id\":1}");
        alerts("/repeat", "{\"device_id\":\"5f3e2a10.SN0003\",\"time\":\"07:30\",\"repeat_type\":\"WEEKLY\",\"repeat_weekdays\":[1,2,3,4,5],\"sound_id\":1}");
        MyClockActivity list = open("/user/clock", MyClockActivity.class);
        Async.until(() -> count(list) == 2);
        View live = row(list, 0), weekly = row(list, 1);
        // The timestamp is turned back into milliseconds so the expected time and date are
        // formatted in the same local zone the screen uses.
        Date time = new Date(at * 1000);
        assertEquals(new SimpleDateFormat("HH:mm").format(time), text(live, R.id.tv_time));
        assertEquals("晚风说书听书直播提醒，" + new SimpleDateFormat("yyyy年MM月dd日").format(time), text(live, R.id.tv_des));
        assertEquals("卧室的音箱", text(live, R.id.tv_device_name));
        assertEquals("07:30", text(weekly, R.id.tv_time));
        assertEquals("闹钟，工作日", text(weekly, R.id.tv_des));
        assertEquals("书房的音箱", text(weekly, R.id.tv_device_name));

        swipeOpen(live);
        // The add button is expected to hide while a row is swiped open and to show again once the
        // row has gone.
        assertEquals(View.GONE, list.findViewById(R.id.tv_add).getVisibility());
        tap(live.findViewById(R.id.iv_delete));
        Async.until(() -> count(list) == 1);
        assertEquals("删除成功", Toasts.latest());
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_add).getVisibility());
        // After the delete, the server should hold only the repeating alarm.
        assertEquals("WEEKLY", alertList().getJSONObject(0).getString("repeat_type"));
    }

    @Test
    public void anAlarmIsAddedWithALabelARepeatAndAnotherSpeakerAndTheListReloads() {
        SignedIn.as("13800000002", 0);
        MyClockActivity list = open("/user/clock", MyClockActivity.class);
        // The empty-state view showing is the sign that the (empty) list has loaded before the add
        // button is tapped.
        Async.until(() -> list.findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
        tap(list.findViewById(R.id.tv_add));
        AddClockActivity add = next(AddClockActivity.class);
        assertEquals("新建闹钟", text(add, R.id.title_text));
        assertEquals("卧室的音箱", text(add, R.id.tv_device));
        assertEquals("每天", text(add, R.id.tv_repeat));

        tap(add.findViewById(R.id.rel_mark));
        ClockMarkActivity mark = next(ClockMarkActivity.class);
        ((EditText) mark.findViewById(R.id.ed_mark)).setText(" 起床 ");
        tap(mark.findViewById(R.id.commit_btn));
        assertEquals("起床", text(add, R.id.tv_mark));

        Dialog speakers = dialogFrom(add.findViewById(R.id.rel_device));
        // The second row of the speaker dialog picks the other speaker of this account.
        tap(row((RecyclerView) speakers.findViewById(R.id.recycleview), 1).findViewById(R.id.con_content));
        assertEquals("书房的音箱", text(add, R.id.tv_device));

        tap(add.findViewById(R.id.rel_date));
        ClockRepeatActivity repeat = next(ClockRepeatActivity.class);
        tap(repeat.findViewById(R.id.button_repeat_duration_week));
        // Week rows are listed from Sunday, so rows 0 and 6 tick Sunday and Saturday, which the
        // add screen is expected to show as the weekend text.
        tap(row(repeat, 0));
        tap(row(repeat, 6));
        tap(repeat.findViewById(R.id.commit_btn));
        assertEquals("周末", text(add, R.id.tv_repeat));
        turn(add.findViewById(R.id.picker_hour), 6);
        turn(add.findViewById(R.id.picker_min), 45);
        tap(add.findViewById(R.id.commit_btn));

        // The list screen is expected to reload by itself once the add screen finishes.
        Async.until(() -> add.isFinishing() && count(list) == 1);
        View alarm = row(list, 0);
        assertEquals("06:45", text(alarm, R.id.tv_time));
        assertEquals("起床，周末", text(alarm, R.id.tv_des));
        assertEquals("书房的音箱", text(alarm, R.id.tv_device_name));
    }

    @Test
    public void anAlarmIsEditedToASingleDayAndOneInThePastIsRefused() {
        SignedIn.as("13800000001", 0);
        alerts("/repeat", "{\"device_id\":\"5f3e2a10.SN0001\",\"time\":\"07:05\",\"repeat_type\":\"DAILY\",\"content\":\"晨练\",\"sound_id\":1}");
        MyClockActivity list = open("/user/clock", MyClockActivity.class);
        Async.until(() -> count(list) == 1);
        tap(row(list, 0).findViewById(R.id.rel_content));
        AddClockActivity edit = next(AddClockActivity.class);
        assertEquals("编辑闹钟", text(edit, R.id.title_text));
        assertEquals("晨练", text(edit, R.id.tv_mark));
        // The edit screen is expected to start its wheels at the saved 07:05.
        assertEquals(7, ((NumberPicker) edit.findViewById(R.id.picker_hour)).getValue());
        assertEquals(5, ((NumberPicker) edit.findViewById(R.id.picker_min)).getValue());

        tap(edit.findViewById(R.id.rel_date));
        ClockRepeatActivity date = next(ClockRepeatActivity.class);
        tap(date.findViewById(R.id.iv_single));
        tap(date.findViewById(R.id.commit_btn));
        SimpleDateFormat day = new SimpleDateFormat("yyyy年MM月dd日");
        assertEquals(day.format(new Date()), text(edit, R.id.tv_repeat));
        // A single date of today at 00:00 is always earlier than now, so the save must be refused.
        turn(edit.findViewById(R.id.picker_hour), 0);
        turn(edit.findViewById(R.id.picker_min), 0);
        tap(edit.findViewById(R.id.commit_btn));
        assertEquals("单次闹钟不得早于当前时间", Toasts.latest());
        // The refusal leaves the screen open, and the server still holds the daily repeat.
        assertFalse(edit.isFinishing());
        assertEquals("DAILY", alertList().getJSONObject(0).getString("repeat_type"));

        tap(edit.findViewById(R.id.rel_date));
        date = next(ClockRepeatActivity.class);
        Dialog wheels = dialogFrom(date.findViewById(R.id.rel_single_date));
        // The first child of the wheel picker is taken as the year wheel, and one year is added to
        // its value.
        View year = ((ViewGroup) wheels.findViewById(R.id.wheel_picker)).getChildAt(0);
        turn(year, ((NumberPicker) year).getValue() + 1);
        tap(wheels.findViewById(R.id.wheel_picker_title_ok));
        tap(date.findViewById(R.id.commit_btn));
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        assertEquals(day.format(nextYear.getTime()), text(edit, R.id.tv_repeat));
        tap(edit.findViewById(R.id.commit_btn));
        // The wait also needs the row to show 00:00, because the list may still show the old 07:05
        // row until its reload comes in.
        Async.until(() -> edit.isFinishing() && text(row(list, 0), R.id.tv_time).equals("00:00"));
        assertEquals("晨练，" + day.format(nextYear.getTime()), text(row(list, 0), R.id.tv_des));
    }

    @Test
    public void theLabelScreenClearsItsTextAndABlankLabelBecomesTheDefault() {
        SignedIn.as("13800000001", 0);
        AddClockActivity add = open("/user/add_clock", AddClockActivity.class);
        tap(add.findViewById(R.id.rel_mark));
        ClockMarkActivity mark = next(ClockMarkActivity.class);
        View clear = mark.findViewById(R.id.iv_delete), commit = mark.findViewById(R.id.commit_btn);
        // The save button starts disabled while the label is empty.
        assertFalse(commit.isEnabled());
        ((EditText) mark.findViewById(R.id.ed_mark)).setText("午睡");
        assertTrue(commit.isEnabled());
        tap(clear);
        assertEquals("", text(mark, R.id.ed_mark));
        assertEquals(View.GONE, clear.getVisibility());
        assertFalse(commit.isEnabled());
        ((EditText) mark.findViewById(R.id.ed_mark)).setText("   ");
        tap(commit);
        assertTrue(mark.isFinishing());
        assertEquals("闹钟", text(add, R.id.tv_mark));
    }

    @Test
    public void eachRepeatChoiceOfTheDateScreenIsSavedAsItsAlert() {
        SignedIn.as("13800000001", 0);
        Calendar today = Calendar.getInstance();
        // The repeat button, the weekday rows ticked (Sunday first), the text the add screen shows.
        Object[][] choices = {
                {R.id.button_repeat_duration_day, new int[0], "每天"},
                {R.id.button_repeat_duration_week, new int[]{1, 2, 3, 4, 5}, "周一至周五"},
                {R.id.button_repeat_duration_week, new int[]{0, 6}, "周末"},
                {R.id.button_repeat_duration_week, new int[]{0, 1}, "周日,周一"},
                {R.id.button_repeat_duration_month, new int[0], "每月" + today.get(Calendar.DAY_OF_MONTH) + "日"},
                {R.id.button_repeat_duration_year, new int[0], new SimpleDateFormat("每年MM月dd日").format(today.getTime())},
                {R.id.button_repeat_duration_workday, new int[0], "工作日"},
                {R.id.button_repeat_duration_restday, new int[0], "休息日"},
        };
        // Every choice gets a fresh add screen and saves one alarm. The server list then holds the
        // alarms in the order of this table.
        for (Object[] choice : choices) {
            AddClockActivity add = open("/user/add_clock", AddClockActivity.class);
            tap(add.findViewById(R.id.rel_date));
            ClockRepeatActivity date = next(ClockRepeatActivity.class);
            View commit = date.findViewById(R.id.commit_btn);
            tap(date.findViewById((int) choice[0]));
            int[] days = (int[]) choice[1];
            for (int i = 0; i < days.length; i++) {
                // The save button must stay disabled until the first weekday is ticked. Before the
                // tap at i, the button is enabled only when i > 0.
                assertEquals(i > 0, commit.isEnabled());
                tap(row(date, days[i]));
            }
            tap(commit);
            assertEquals(choice[2], text(add, R.id.tv_repeat));
            tap(add.findViewById(R.id.commit_btn));
            Async.until(add::isFinishing);
        }
        // Which weekdays are ticked decides the saved type. Monday to Friday is saved as WEEKDAY
        // and Sunday with Saturday as WEEKEND, while Sunday with Monday falls back to WEEKLY.
        assertEquals("DAILY WEEKDAY WEEKEND WEEKLY MONTHLY YEARLY WORKDAY RESTDAY", alertList().stream()
                .map(a -> ((JSONObject) a).getString("repeat_type")).collect(Collectors.joining(" ")));
        // The fourth alarm's description lists Monday before Sunday, although the screen shows
        // Sunday first.
        assertEquals("周一,周日", alertList().getJSONObject(3).getString("description"));
    }

    @Test
    public void liveRemindersComeInPagesAndASwipedOneIsDeleted() {
        String session = SignedIn.as("13800000002", 0);
        MyLiveClockActivity list = open("/user/liveClock/list", MyLiveClockActivity.class);
        // The first page is expected to hold 20 reminders. Loading more brings the 21st.
        Async.until(() -> count(list) == 20);
        View first = row(list, 0);
        assertEquals("老周聊历史·听书直播", text(first, R.id.tv_live_anchor_info));
        assertEquals("卧室的音箱", text(first, R.id.tv_device_name));
        assertEquals("每5分钟，3次", text(first, R.id.tv_clock_frequency));
        assertEquals("提前5分钟提醒", text(first, R.id.tv_remind_clock_time));
        list.onLoadMore(list.findViewById(R.id.refreshlayout));
        Async.until(() -> count(list) == 21);

        View last = row(list, 20);
        swipeOpen(last);
        tap(last.findViewById(R.id.iv_delete));
        Async.until(() -> count(list) == 20);
        assertEquals("删除成功", Toasts.latest());
        // Reading the server back after the delete confirms the reminder is gone there as well as
        // from the list.
        assertEquals(20, liveClocks(session).size());
    }

    @Test
    public void anEditedLiveReminderShowsItsNewFrequencyAndAdvanceTimeInTheList() {
        String session = SignedIn.as("13800000001", 0);
        // Set as the home feed sets it; its interval is no mark of the frequency bar.
        StandIn.call(StandIn.API + "aibox/box/liveAlarmClock/afterAlarmClockSet?livePlayId=202&deviceId=5f3e2a10.SN0001", null, session);
        StandIn.call(StandIn.API + "aibox/box/liveAlarmClock/update/current",
                "{\"id\":\"202\",\"remindFrequencyType\":\"7\",\"advanceRemindTime\":\"0\",\"remindTime\":\"3\"}", session);
        MyLiveClockActivity list = open("/user/liveClock/list", MyLiveClockActivity.class);
        Async.until(() -> count(list) == 1);
        assertEquals("直播开始时提醒", text(row(list, 0), R.id.tv_remind_clock_time));
        tap(row(list, 0).findViewById(R.id.rel_content));
        LiveClockEditActivity edit = next(LiveClockEditActivity.class);
        assertEquals("每7分钟，3次", text(edit, R.id.tv_clock_frequency));

        Dialog frequency = dialogFrom(edit.findViewById(R.id.rel_clock_frequency));
        ((SeekBar) frequency.findViewById(R.id.seekbar_repeat_times)).setProgress(25);
        tap(frequency.findViewById(R.id.commit_btn));
        assertEquals("每5分钟，2次", text(edit, R.id.tv_clock_frequency));
        Dialog advance = dialogFrom(edit.findViewById(R.id.rel_remind_time));
        // The third row of the advance-time list is expected to mean 15 minutes ahead.
        tap(row((RecyclerView) advance.findViewById(R.id.recycleview), 2));
        assertEquals("开播前15分钟提醒", text(edit, R.id.tv_remind_clock_time));
        tap(edit.findViewById(R.id.commit_btn));

        Async.until(edit::isFinishing);
        assertEquals("修改成功", Toasts.latest());
        assertEquals("每5分钟，2次", text(row(list, 0), R.id.tv_clock_frequency));
        assertEquals("提前15分钟提醒", text(row(list, 0), R.id.tv_remind_clock_time));
        JSONObject saved = liveClocks(session).getJSONObject(0);
        // The server is expected to store the interval, the advance time and the count as 5, 15
        // and 2.
        assertEquals("5 15 2", saved.get("remindFrequencyType") + " " + saved.get("advanceRemindTime") + " " + saved.get("remindTime"));
    }

    @Test
    public void twoAlarmsDeletedOneAfterTheOtherBothLeaveTheList() throws Exception {
        SignedIn.as("13800000001", 0);
        alerts("/repeat", "{\"device_id\":\"5f3e2a10.SN0001\",\"time\":\"07:05\",\"repeat_type\":\"DAILY\",\"sound_id\":1}");
        alerts("/repeat", "{\"device_id\":\"5f3e2a10.SN0001\",\"time\":\"08:05\",\"repeat_type\":\"DAILY\",\"sound_id\":1}");
        MyClockActivity list = open("/user/clock", MyClockActivity.class);
        Async.until(() -> count(list) == 2);
        // The second delete goes out while the first answer is still queued, and both alarms must
        // still end up gone from the list and the server.
        deleteTwo(list, 0, 1);
        Async.until(() -> count(list) == 0);
        assertEquals(0, alertList().size());
    }

    @Test
    public void theDateScreenOpenedWithoutADateOffersTheWeekdays() {
        // The route is started with no extras, so the screen has no date to begin from.
        ClockRepeatActivity date = open("/user/clock_repeat", ClockRepeatActivity.class);
        tap(date.findViewById(R.id.button_repeat_duration_week));
        // Week mode lists the seven weekdays.
        assertEquals(7, count(date));
        tap(row(date, 1));
        assertTrue(date.findViewById(R.id.commit_btn).isEnabled());
    }

    @Test
    public void twoLiveRemindersDeletedOneAfterTheOtherLeaveTheRestShown() throws Exception {
        String session = SignedIn.as("13800000002", 0);
        MyLiveClockActivity list = open("/user/liveClock/list", MyLiveClockActivity.class);
        Async.until(() -> count(list) == 20);
        deleteTwo(list, 0, 1);
        Async.until(() -> count(list) == 18);
        List<String> left = liveClocks(session).stream().map(c -> ((JSONObject) c).getString("id")).collect(Collectors.toList());
        // The list must keep the same 18 reminders, in the same order as the server, once both
        // deletions have been applied.
        assertEquals(left.subList(0, 18), list.getItems().stream().map(LiveClockDetail::getId).collect(Collectors.toList()));
    }

    @Test
    public void aLiveReminderWithoutAnAdvanceTimeOpensTheChoicesAndIsSaved() {
        String session = SignedIn.as("13800000001", 0);
        StandIn.call(StandIn.API + "aibox/box/liveAlarmClock/afterAlarmClockSet?livePlayId=202&deviceId=5f3e2a10.SN0001", null, session);
        LiveClockDetail detail = new LiveClockDetail("202", null, System.currentTimeMillis(), null, 5, null, 3, "老周", 1, "听书直播");
        // The edit screen is built straight from an Intent carrying the detail under
        // "clockDetail", not from the list.
        LiveClockEditActivity edit = Robolectric.buildActivity(LiveClockEditActivity.class, new Intent().putExtra("clockDetail", detail)).setup().get();
        Dialog advance = dialogFrom(edit.findViewById(R.id.rel_remind_time));
        // Cancelling the advance-time choice and saving is expected to store an advance time of 0.
        tap(advance.findViewById(R.id.iv_select_advance_time_cancel));
        tap(edit.findViewById(R.id.commit_btn));
        Async.until(edit::isFinishing);
        assertEquals(0, liveClocks(session).getJSONObject(0).getIntValue("advanceRemindTime"));
    }

    @Test
    public void aRulerBarOfFourMarksGivesTheMarkItSnapsTo() {
        RulerSeekBar bar = new RulerSeekBar(RuntimeEnvironment.getApplication());
        bar.setMarks(Arrays.asList(5, 10, 15, 20), -1);
        bar.setProgress(30);
        // Only onStopTrackingTouch is called here, as a finger lifting would. That is where the
        // bar is expected to snap.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        // The test expects progress 30 to snap to 33 and to report the second of the four marks,
        // 10. That fits marks spaced a third of the bar apart.
        assertEquals(33, bar.getProgress());
        assertEquals(10, bar.getResultMark());
    }
}
