/*
 * Checks how FlowLayout caps its lines. fill lays out five 40 px tags in a 100 px width, so they
 * wrap two to a line into three lines. The cap is then set to two, and a refill must lift it.
 */
package com.dalnetra.module_base.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FlowLayoutTest {

    /** Five 40 x 10 px tags in 100 px: two a line, three lines. */
    private static void fill(FlowLayout flow) {
        flow.removeAllViews();
        for (int i = 0; i < 5; i++) {
            flow.addView(new View(flow.getContext()), new ViewGroup.MarginLayoutParams(40, 10));
        }
        layout(flow);
    }

    private static void layout(FlowLayout flow) {
        // The width is EXACTLY 100 and the height UNSPECIFIED, so the measured height comes from
        // the lines alone. layout then applies that height, which getHeight reads.
        flow.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, 100, flow.getMeasuredHeight());
    }

    @Test
    public void specifiedLinesHideTheRestUntilTheTagsAreAddedAgain() {
        FlowLayout flow = new FlowLayout(RuntimeEnvironment.getApplication());
        fill(flow);
        flow.specifyLines(2);
        layout(flow);
        // The test expects getLines to stay 3 after the cap. The height is only 2 x 10 = 20 px,
        // and the fifth tag, which sits on the third line, gets zero width.
        assertEquals(3, flow.getLines());
        assertEquals(20, flow.getHeight());
        assertEquals(0, flow.getChildAt(4).getWidth());

        // fill removes and re-adds every tag. The expected 30 px height and 40 px width show that
        // the cap no longer applies to the new tags.
        fill(flow);
        assertEquals(30, flow.getHeight());
        assertEquals(40, flow.getChildAt(4).getWidth());
    }
}
