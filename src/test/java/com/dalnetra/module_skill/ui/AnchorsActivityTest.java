/*
 * Tests the anchors screen, opened through the /anchor route, with one tab for all anchors and one
 * for followed anchors. Following an anchor from the all tab must change that row's button, the
 * follow count in the header, the account's followed list and an event sent to the home screen.
 * Unfollowing from the followed tab must undo all of these, including the button on the all tab.
 * The events are collected through a LiveEventBus observer registered before the screen opens.
 */
package com.dalnetra.module_skill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.module_base.model.AnchorBean;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_skill.R;
import com.dalnetra.module_skill.SkillTests;
import com.dalnetra.module_skill.ui.fragment.AnchorFragment;
import com.dalnetra.module_skill.ui.fragment.FocusAnchorFragment;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.SignedIn;
import com.jeremyliao.liveeventbus.LiveEventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIn;

/** Anchors (/anchor): all anchors and the followed ones; follow and unfollow; the count and the home tab follow. */
@RunWith(RobolectricTestRunner.class)
public class AnchorsActivityTest {

    private static TextView focusButton(Fragment tab, int position) {
        // SkillTests.row lays the list out before looking up the row, so the button can be read
        // even for a row that was not yet bound.
        return SkillTests.row(tab.requireView().findViewById(R.id.recycleview), position).findViewById(R.id.tv_focus);
    }

    private static int rows(Fragment tab) {
        return ((RecyclerView) tab.requireView().findViewById(R.id.recycleview)).getAdapter().getItemCount();
    }

    @Test
    public void followingAndUnfollowingReachBothTabsTheCountAndHome() {
        // The returned session is used later to ask for the account's followed list directly.
        String session = SignedIn.as("13800000001", 0);
        List<AnchorBean> home = new ArrayList<>();
        // observeForever collects each event in order, so home.get(0) is the follow event and
        // home.get(1) is the unfollow event.
        LiveEventBus.get("event_anchor_num_focus_change_to_home", AnchorBean.class).observeForever(home::add);
        Application app = RuntimeEnvironment.getApplication();
        XCRouter.getInstance().startUri(app, RouterJump.getRouteURL("/anchor"));
        AnchorsActivity activity = Robolectric.buildActivity(AnchorsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The screen opens on the tab at index 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        Fragment all = null, followed = null;
        // The two tabs are found by their fragment type, not by their position in the manager.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof AnchorFragment) all = f;
            if (f instanceof FocusAnchorFragment) followed = f;
        }
        // Copies for the lambdas below, which need effectively final variables.
        Fragment allTab = all, followedTab = followed;
        TextView count = activity.findViewById(R.id.tv_focus_num);
        // The all tab loads four anchors, while the followed tab starts empty and shows its
        // no-data view.
        Async.until(() -> rows(allTab) == 4);
        Async.until(() -> followedTab.requireView().findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
        assertEquals("(0)", count.getText().toString());

        focusButton(allTab, 1).performClick();
        Async.until(() -> "已关注".equals(focusButton(allTab, 1).getText().toString()));
        assertEquals("(1)", count.getText().toString());
        // The home event carries the followed anchor, id 102, with its focus flag set.
        assertEquals(102, home.get(0).getId());
        assertTrue(home.get(0).getFocusFlag());
        assertTrue(StandIn.call(StandIn.API + "aibox/anchors/userFocused/list", null, session).contains("小林讲故事"));

        activity.findViewById(R.id.tab_focus).performClick();
        ((FocusAnchorFragment) followedTab).onRefresh(followedTab.requireView().findViewById(R.id.refreshlayout));
        // onRefresh is called directly because the followed tab loaded while the list was still
        // empty; the refresh picks up the anchor just followed.
        Async.until(() -> rows(followedTab) == 1);
        focusButton(followedTab, 0).performClick();
        Async.until(() -> "关注".equals(focusButton(followedTab, 0).getText().toString()));
        // Unfollowing from the followed tab also resets the same anchor's button on the all tab
        // and brings the count back to (0).
        assertEquals("关注", focusButton(allTab, 1).getText().toString());
        assertEquals("(0)", count.getText().toString());
        assertEquals(false, home.get(1).getFocusFlag());
    }
}
