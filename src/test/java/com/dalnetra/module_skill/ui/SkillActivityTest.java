/*
 * Tests the skill catalogue screen, which shows one card per skill with its categories as chips.
 * The first card folds its chips and shows a fold button, and the test checks the chips' widths as
 * the card is expanded and folded again. Tapping a chip opens the skill's detail with the chip's
 * category and the card's colours. The screen must also cope with a card rebound to no categories
 * and with a catalogue that fails to load. Native graphics mode gives text real widths, so chip
 * widths tell folded from shown.
 */
package com.dalnetra.module_skill.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.lib_util.util.SPUtils;
import com.dalnetra.module_base.model.Category;
import com.dalnetra.module_base.model.SkillBean;
import com.dalnetra.module_base.widget.FlowLayout;
import com.dalnetra.module_skill.R;
import com.dalnetra.module_skill.resource.SkillColorsKt;
import com.dalnetra.testing.Async;
import com.dalnetra.testing.SignedIn;
import com.drakeet.multitype.MultiTypeAdapter;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The skill catalogue (/skill): cards with their chips, folding, a chip's detail; the empty view. Chips take their text's width (native graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SkillActivityTest {

    /** Signs in and opens the catalogue: its list, once its three cards are in. */
    private static RecyclerView catalogue() {
        SignedIn.as("13800000001", 0);
        // The activity is built directly, without the router; it loads its catalogue on its own.
        SkillActivity activity = Robolectric.buildActivity(SkillActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycleview);
        // The catalogue has three skills, so a count of 3 means every card is in.
        Async.until(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    @Test
    public void cardsFoldTheirChipsAndAChipOpensItsDetail() {
        RecyclerView list = catalogue();
        View card = list.findViewHolderForAdapterPosition(0).itemView;
        FlowLayout chips = card.findViewById(R.id.flowlayout);
        TextView more = card.findViewById(R.id.tv_more);
        // The fold button turns visible only once the chips have been laid out and are found not
        // to fit.
        Async.until(() -> more.getVisibility() == View.VISIBLE);
        assertEquals("休闲娱乐", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(12, chips.getChildCount());

        // While folded, the twelfth chip is not laid out, so its width is 0; once expanded it gets
        // a real width.
        assertEquals(0, chips.getChildAt(11).getWidth());
        more.performClick();
        // The looper is advanced by a second so that the fold change can finish before widths are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("收起", more.getText().toString());
        assertTrue(chips.getChildAt(11).getWidth() > 0);
        more.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("展开全部", more.getText().toString());
        assertEquals(0, chips.getChildAt(11).getWidth());

        chips.getChildAt(1).performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SkillDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The chip at index 1 passes its Category to the detail screen; the colours passed are
        // those of the card at index 0.
        assertEquals("听故事", ((Category) detail.getSerializableExtra("category")).getName());
        assertArrayEquals(SkillColorsKt.getSkillColors()[0], detail.getIntArrayExtra("colors"));
    }

    @Test
    public void aCardReboundToASkillWithoutCategoriesShowsNoChips() {
        RecyclerView list = catalogue();
        Async.until(() -> list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_more).getVisibility() == View.VISIBLE);
        SkillBean skill = (SkillBean) ((MultiTypeAdapter) list.getAdapter()).getItems().get(0);
        // Both an empty category list and a null one are tried, and each must leave the card with
        // no chips and a hidden fold button.
        for (List<Category> none : Arrays.asList(Collections.<Category>emptyList(), null)) {
            skill.setCategoryList(none);
            // notifyDataSetChanged rebinds the card to the changed skill object, so stale chips
            // from the first binding must be removed.
            list.getAdapter().notifyDataSetChanged();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View card = list.findViewHolderForAdapterPosition(0).itemView;
            assertEquals(0, ((FlowLayout) card.findViewById(R.id.flowlayout)).getChildCount());
            assertEquals(View.GONE, card.findViewById(R.id.tv_more).getVisibility());
        }
    }

    @Test
    public void aCatalogueThatDoesNotLoadShowsTheEmptyView() {
        // Clearing stored data removes the sign-in, so the catalogue request fails and the screen
        // shows its empty view instead of the list.
        SPUtils.clearData();
        SkillActivity activity = Robolectric.buildActivity(SkillActivity.class).setup().get();
        Async.until(() -> activity.findViewById(R.id.emptyview).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycleview).getVisibility());
    }
}
