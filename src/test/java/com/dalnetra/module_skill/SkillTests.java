package com.dalnetra.module_skill;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.dalnetra.testing.SignedIn;


/** What the skill part's tests share: a signed-in app state and a laid-out list row. */
public final class SkillTests {
    private SkillTests() {
    }

    /** The row at position, after laying the list out tall enough to hold it. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), 0);
        list.layout(0, 0, 720, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
