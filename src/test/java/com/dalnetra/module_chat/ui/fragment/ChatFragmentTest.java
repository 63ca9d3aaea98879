/*
 * Drives the chat tab under Robolectric and checks what it shows and does. Each test signs in,
 * shows the fragment through HostActivity as the visible page and waits until its list has rows.
 * The tests then check the rendered records, pull-down loading, the speaker-switch dialog, card
 * clicks, misheard reports and the periodic refresh. Rows are read by scrolling to them, idling
 * the main looper and flattening every TextView under the row into "text|" pieces, so each
 * expected string is its labels in layout order, each followed by a bar. The After hook hides the
 * tab again, as the pager does when the page is left.
 */
package com.dalnetra.module_chat.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.testing.SignedIn;
import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_chat.R;
import com.dalnetra.module_chat.viewmodel.ChatViewModel;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.HostActivity;
import com.dalnetra.testing.Toasts;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandIn;

/** The chat tab: the current speaker's records (13800000002, speaker 卧室的音箱 with 12 seeded records). */
@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    /**
     * DEVICE is the speaker the first test addresses a new chat message to; the switch test
     * expects a different id to be stored afterwards.
     */
    private static final String PHONE = "13800000002", DEVICE = "5f3e2a10.SN0002";
    private Fragment chat;

    @Before
    public void signedIn() {
        // Signing in must come before show, because show builds the tab at once.
        SignedIn.as(PHONE, 0);
        chat = show();
    }

    /** The tab as Main's pager shows it: added, then made the visible page; waits for the first page. */
    private static Fragment show() {
        Fragment f = HostActivity.show("/chat_fragment");
        // Making the tab the visible page is what starts its loading here, so the wait below would
        // otherwise never end.
        f.setUserVisibleHint(true);
        // Blocks until the adapter has at least one row, so no test reads a list that is still
        // empty.
        Async.until(() -> list(f).getAdapter().getItemCount() > 0);
        return f;
    }

    @After
    public void leave() {
        // Clears the visible hint after every test, the same call the leave-and-return test uses
        // to stop the tab's refresh.
        chat.setUserVisibleHint(false);
    }

    private static RecyclerView list(Fragment f) {
        return f.requireView().findViewById(R.id.recycleview);
    }

    private static View row(Fragment f, int position) {
        // Scrolling first makes the RecyclerView bind the position; the 50 ms idle lets layout
        // run, without which findViewHolderForAdapterPosition returns null for a row that is off
        // screen.
        list(f).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return list(f).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v) {
        // A TextView yields its text plus a bar, and a ViewGroup concatenates its children
        // depth-first; any other view adds nothing. For example, a group holding TextViews "a" and
        // "b" gives "a|b|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) s.append(text(((ViewGroup) v).getChildAt(i)));
        return s.toString();
    }

    private static void idle(long ms) {
        // Waits on the real clock through Async.until rather than advancing looper time, so work
        // timed by wall-clock delays gets its chance to run.
        long end = System.currentTimeMillis() + ms;
        Async.until(() -> System.currentTimeMillis() > end);
    }

    private TextView title() {
        return chat.requireView().findViewById(R.id.tv_title);
    }

    @Test
    public void showsTheLatestPageByKindAndAddsNewRecordsOnceEach() {
        assertEquals("卧室的音箱", title().getText().toString());
        // Only the latest page, 10 of the 12 records, is shown at first; the pull-down test brings
        // in the other 2.
        assertEquals(10, list(chat).getAdapter().getItemCount());
        assertEquals("今天天气怎么样|听错了？|", text(row(chat, 0)));
        assertEquals("合肥 晴|今天晴，12到20度|", text(row(chat, 1)));
        assertEquals("09:00|例会|14:00|看牙医|", text(row(chat, 3)));
        assertEquals("权限未开通|点击领取音乐畅听卡|", text(row(chat, 5)));
        assertEquals("一个笑话|从前有座山|", text(row(chat, 7)));
        // The joke card's title is checked at 24 px, to tell its layout apart from the other
        // cards.
        assertEquals(24f, ((TextView) row(chat, 7).findViewById(R.id.tv_title)).getTextSize(), 0.01f);
        assertEquals("打开客厅的等|听错了？|", text(row(chat, 8)));

        // Delivers a new device text message for DEVICE through StandIn, as the speaker would send
        // it.
        StandIn.call("https://home.iflyos.cn/standin/chat?device_id=" + DEVICE, "{\"from_type\":\"device\",\"type\":\"text\",\"text\":\"新的回答\"}", null);
        Async.until(() -> list(chat).getAdapter().getItemCount() == 11);
        // After the 11th row arrives, 3.5 s of further polling must not add it again; the count
        // staying at 11 proves the record is added once.
        idle(3500);
        assertEquals(11, list(chat).getAdapter().getItemCount());
        assertEquals("新的回答|", text(row(chat, 10)));
    }

    @Test
    public void pullingDownPutsTheOlderRecordsFirst() {
        ((SmartRefreshLayout) chat.requireView().findViewById(R.id.refreshlayout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The 2 older records are put before the others, so the first record of the latest page
        // moves from position 0 to position 2.
        Async.until(() -> list(chat).getAdapter().getItemCount() == 12);
        assertEquals("你好|听错了？|", text(row(chat, 0)));
        assertEquals("今天天气怎么样|听错了？|", text(row(chat, 2)));
    }

    @Test
    public void theDeviceDialogSwitchesTheSpeaker() {
        Application app = RuntimeEnvironment.getApplication();
        // Clicking the title opens the device dialog; its list needs the short idle before the row
        // at position 1 is bound.
        title().performClick();
        RecyclerView devices = ShadowDialog.getLatestDialog().findViewById(com.dalnetra.module_base.R.id.recycleview);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        // Position 1 is the second speaker; a click on its content row is what selects it.
        devices.findViewHolderForAdapterPosition(1).itemView.findViewById(com.dalnetra.module_base.R.id.con_content).performClick();
        // The newly chosen speaker has 2 records, so the count reaching 2 shows its history has
        // replaced the old one.
        Async.until(() -> list(chat).getAdapter().getItemCount() == 2);
        assertEquals("书房的音箱", title().getText().toString());
        // The choice is stored under "device_id", and a second later IflyosService is started for
        // the new speaker.
        assertEquals("5f3e2a10.SN0003", SPUtils.getData("device_id", ""));
        assertEquals("现在几点|听错了？|", text(row(chat, 0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("com.dalnetra.module_base.service.IflyosService", shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aMusicCardOpensTheSpeakersMusicPage() {
        // Row 5 is the music card; its click opens the web view activity with an encoded URL,
        // which XCRouter.decodeStr turns back into the music page address.
        row(chat, 5).findViewById(R.id.rel_content).performClick();
        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.dalnetra.module_webview.ui.FWebViewActivity", web.getComponent().getClassName());
        assertEquals("https://home.iflyos.cn/pages/music.html", XCRouter.decodeStr(web.getStringExtra("params_url")));
    }

    @Test
    public void aMisheardReportMarksThatRecord() {
        // Once the report succeeds, the button is disabled and its label loses the question mark;
        // waiting on isEnabled keeps the check from racing the request.
        row(chat, 8).findViewById(R.id.tv_feedback).performClick();
        Async.until(() -> !row(chat, 8).findViewById(R.id.tv_feedback).isEnabled());
        assertEquals("打开客厅的等|听错了|", text(row(chat, 8)));
        assertEquals("感谢反馈", Toasts.latest());

        // Hiding the tab and showing a new one reloads the records from the server side.
        chat.setUserVisibleHint(false);
        int toasts = ShadowToast.shownToastCount();
        chat = show();
        // The reload must add no toast, and it must keep row 8 marked; row 6 still reads "听错了？",
        // so the mark belongs to the one record that was reported.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals("打开客厅的等|听错了|", text(row(chat, 8)));
        assertEquals("听错了？", ((TextView) row(chat, 6).findViewById(R.id.tv_feedback)).getText().toString());
    }

    @Test
    public void leavingAndComingBackKeepsOneRefreshRunning() {
        // Three hide-and-show cycles; a refresh that was started on each show and never stopped
        // would leave several running at once.
        for (int i = 0; i < 3; i++) {
            chat.setUserVisibleHint(false);
            chat.setUserVisibleHint(true);
        }
        idle(1000);
        int[] polls = {0};
        // LiveData delivers its current value as soon as the observer is added, so the count is
        // read only after subscribing.
        new ViewModelProvider(chat).get(ChatViewModel.class).getChatBean().observeForever(b -> polls[0]++);
        int before = polls[0];
        idle(4000);
        // Exactly one new value in 4 s shows that a single refresh remains, not one for each of
        // the four times the tab was shown.
        assertEquals(1, polls[0] - before);
    }
}
