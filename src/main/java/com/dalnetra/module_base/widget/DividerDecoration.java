/*
 * Reserves space under rows in getItemOffsets and paints into it in onDraw. Both decide per row
 * through hasDivider, so the gap and the line agree.
 */
package com.dalnetra.module_base.widget;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given colour and height under each row of a vertical list, inset by paddingStart
 * and paddingEnd; with setDrawLastItem(false) the last row gets none.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();
    private final int height;
    private final int paddingStart;
    private final int paddingEnd;
    private boolean drawLastItem = true;

    public DividerDecoration(int color, int height, int paddingStart, int paddingEnd) {
        paint.setColor(color);
        this.height = height;
        this.paddingStart = paddingStart;
        this.paddingEnd = paddingEnd;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        this.drawLastItem = drawLastItem;
    }

    private boolean hasDivider(View child, RecyclerView parent, RecyclerView.State state) {
        // Keyed on adapter position, not child index. With 5 items, position 4 is not below 4, so
        // only the last row is skipped when drawLastItem is false.
        return drawLastItem || parent.getChildAdapterPosition(child) < state.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Only the bottom edge grows, by height pixels; the other sides stay at 0.
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft() + paddingStart;
        // The line spans the list's inner width minus the two insets, the same for every row.
        int right = parent.getWidth() - parent.getPaddingRight() - paddingEnd;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state)) {
                // Adding translationY keeps the line under a row while the row is animated.
                int top = child.getBottom() + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
