/*
 * onMeasure measures each child with its margins and runs arrange to get the height. onLayout runs
 * arrange again at the final width to place the children. Each pass recounts lines, so getLines
 * reflects the last pass. Children beyond maxLines are still counted but get an empty frame and
 * add no height.
 */
package com.dalnetra.module_base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line where the next one no longer fits.
 * specifyLines(n) shows only the first n lines until the children are removed; getLines() is the
 * number of lines all children take.
 */
public class FlowLayout extends ViewGroup {

    /**
     * Integer.MAX_VALUE means no limit.
     */
    private int maxLines = Integer.MAX_VALUE;
    private int lines;

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void specifyLines(int lines) {
        maxLines = lines;
        requestLayout();
    }

    public int getLines() {
        return lines;
    }

    @Override
    public void removeAllViews() {
        // The limit is cleared together with the children, so new children show in full until
        // specifyLines is called again.
        maxLines = Integer.MAX_VALUE;
        super.removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width the line never ends, so all children share one line.
        int height = arrange(MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : width, false);
        // resolveSize lets an EXACTLY or AT_MOST height spec override or cap the content height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /** Counts the lines and returns the height of the shown ones; with layout, places the children. */
    private int arrange(int width, boolean layout) {
        int right = width - getPaddingRight();
        int x = getPaddingLeft(), y = getPaddingTop(), lineHeight = 0, bottom = y;
        lines = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (lines == 0 || (x > getPaddingLeft() && x + w > right)) {
                y += lineHeight;
                x = getPaddingLeft();
                lineHeight = 0;
                lines++;
            }
            boolean shown = lines <= maxLines;
            if (layout) {
                int cl = x + lp.leftMargin, ct = y + lp.topMargin;
                if (shown) {
                    child.layout(cl, ct, cl + child.getMeasuredWidth(), ct + child.getMeasuredHeight());
                } else {
                    // Hidden children get an empty frame so nothing of them is drawn.
                    child.layout(0, 0, 0, 0);
                }
            }
            x += w;
            lineHeight = Math.max(lineHeight, h);
            if (shown) {
                // Only shown lines add height, so with specifyLines(1) the 300-wide example is one
                // line tall.
                bottom = Math.max(bottom, y + h);
            }
        }
        return bottom + getPaddingBottom();
    }

    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Measures with margins, which is why arrange can cast every child's params to
        // MarginLayoutParams.
        measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }
}
