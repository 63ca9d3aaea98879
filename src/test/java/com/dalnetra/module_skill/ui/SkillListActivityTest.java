/*
 * Tests the /skill_list route, which takes a mode's name and its categories in the route's extras
 * and lists those categories. Tapping a row opens /skill_detail for that category, and the test
 * builds each detail screen from the intent the tap started. A category with a description and
 * example sentences shows them as given. One with a null description and no examples shows the
 * same placeholder text in both fields.
 */
package com.dalnetra.module_skill.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.lib_router.XCRouter;
import com.dalnetra.module_base.model.Category;
import com.dalnetra.module_base.router.RouterJump;
import com.dalnetra.module_skill.R;
import com.dalnetra.module_skill.SkillTests;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A skill mode's list (/skill_list) and a skill's detail (/skill_detail). */
@RunWith(RobolectricTestRunner.class)
public class SkillListActivityTest {

    /**
     * Reads the shown text of any TextView on the activity by its id.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRowOfTheListOpensItsDetail() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle mode = new Bundle();
        mode.putString("name", "生活助手");
        // The categories are passed as an ArrayList because putSerializable needs a Serializable
        // value, and the list returned by Arrays.asList does not declare that type.
        mode.putSerializable("categorys", new ArrayList<>(Arrays.asList(
                new Category(31, 2, "天气", "生活", "查询天气", new ArrayList<>(Arrays.asList("今天天气怎么样", "明天会下雨吗")), null, null, null, null),
                new Category(32, 2, "闹钟", "工具", null, new ArrayList<>(), null, null, null, null))));
        XCRouter.getInstance().startUri(app, RouterJump.getRouteURL("/skill_list"), mode);
        Activity list = Robolectric.buildActivity(SkillListActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The mode's name fills both the description and the title bar.
        assertEquals("生活助手", text(list, R.id.tv_des));
        assertEquals("生活助手", text(list, R.id.title_text));

        SkillTests.row(list.findViewById(R.id.recycleview), 0).performClick();
        Activity detail = Robolectric.buildActivity(SkillDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals("天气", text(detail, R.id.tv_name));
        assertEquals("生活", text(detail, R.id.tv_category));
        assertEquals("查询天气", text(detail, R.id.tv_des));
        // Each example sentence is followed by a newline, the last one included.
        assertEquals("今天天气怎么样\n明天会下雨吗\n", text(detail, R.id.tv_detail));

        SkillTests.row(list.findViewById(R.id.recycleview), 1).performClick();
        detail = Robolectric.buildActivity(SkillDetailActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The second category has a null description and an empty example list, and each of those
        // fields falls back to the same placeholder.
        assertEquals("暂无", text(detail, R.id.tv_des));
        assertEquals("暂无", text(detail, R.id.tv_detail));
    }
}
