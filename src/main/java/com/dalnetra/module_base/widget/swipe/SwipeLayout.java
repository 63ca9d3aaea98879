/*
 * A ViewDragHelper drags the surface, clamping its left edge between minus the bottom view's width
 * and 0. Every position change goes through moved, which stores offset, repositions the bottom
 * view and notifies listeners. onLayout re-applies offset, so an opened row stays open across
 * layout passes. Closing from code and settling after a release move the surface at once, without
 * animation.
 */
package com.dalnetra.module_base.widget.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.customview.widget.ViewDragHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A row whose last child (the surface) is swiped to the left to reveal its first child (the bottom
 * view, e.g. a delete button) at the right edge. On release it opens when flung left or dragged
 * past half the bottom view's width, else it closes.
 */
public class SwipeLayout extends FrameLayout {

    /** LayDown: the bottom view stays put under the surface; PullOut: it moves in with the surface. */
    public enum ShowMode {LayDown, PullOut}

    /**
     * For each listener, moved calls onStartOpen or onStartClose, then onUpdate, then onOpen or
     * onClose. A jump from closed straight to open brings all three in one call.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);

        void onUpdate(SwipeLayout layout, int leftOffset, int topOffset);

        void onHandRelease(SwipeLayout layout, float xvel, float yvel);
    }

    private final List<SwipeListener> listeners = new ArrayList<>();
    private final ViewDragHelper dragHelper;
    private ShowMode showMode = ShowMode.PullOut;
    private boolean swipeEnabled = true;
    /** The surface's left edge: 0 when closed, minus the bottom view's width when open. */
    private int offset;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                // Only the surface can be captured.
                return child == getSurfaceView();
            }

            @Override
            public int getViewHorizontalDragRange(@NonNull View child) {
                // Until the bottom view is laid out its width is 0, which leaves no room to drag.
                return openWidth();
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // With a 200 px bottom view, a drag to -250 stops at -200 and one to 30 stops at
                // 0.
                return Math.max(-openWidth(), Math.min(0, left));
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                // Keeps a scrolling parent, such as a list, from taking the gesture once the row
                // is grabbed.
                getParent().requestDisallowInterceptTouchEvent(true);
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                moved(left);
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                // Iterating a copy lets a listener add listeners during the callback without a
                // ConcurrentModificationException.
                for (SwipeListener l : new ArrayList<>(listeners)) {
                    l.onHandRelease(SwipeLayout.this, xvel, yvel);
                }
                float fling = dragHelper.getMinVelocity();
                // Opens on a leftward fling, or, without a fling, when past half. With a 200 px
                // bottom view, an offset of -120 is below -100, so the row opens. A rightward
                // fling closes it from any offset.
                boolean open = xvel < -fling || (xvel <= fling && offset < -openWidth() / 2);
                moveTo(open ? -openWidth() : 0);
            }
        });
    }

    private View getSurfaceView() {
        // Children are taken by index, so at least two are expected, with the bottom view first
        // and the surface last.
        return getChildAt(getChildCount() - 1);
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private int openWidth() {
        return getBottomView().getWidth();
    }

    public ShowMode getShowMode() {
        return showMode;
    }

    public void setShowMode(ShowMode showMode) {
        this.showMode = showMode;
        requestLayout();
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    public void close() {
        moveTo(0);
    }

    private void moveTo(int left) {
        // Nothing moves and no listener is told when the surface is already at that position.
        if (left == offset) {
            return;
        }
        getSurfaceView().offsetLeftAndRight(left - getSurfaceView().getLeft());
        moved(left);
    }

    /** Follows the surface with the bottom view in PullOut mode and tells the listeners. */
    private void moved(int left) {
        // old is read before offset is overwritten, and the open edge comes from the bottom view's
        // current width.
        int old = offset, open = -openWidth();
        offset = left;
        placeBottomView();
        for (SwipeListener l : new ArrayList<>(listeners)) {
            if (old == 0 && left != 0) {
                l.onStartOpen(this);
            } else if (old == open && left != open) {
                l.onStartClose(this);
            }
            l.onUpdate(this, left, 0);
            if (left == open && old != open) {
                l.onOpen(this);
            } else if (left == 0 && old != 0) {
                l.onClose(this);
            }
        }
    }

    private void placeBottomView() {
        View bottom = getBottomView();
        // With a 1000 px row and a 200 px bottom view, LayDown keeps the bottom view at 800.
        // PullOut puts it at 1000 + offset, which is 1000 when closed and 800 when open.
        int left = showMode == ShowMode.LayDown ? getWidth() - bottom.getWidth() : getWidth() + offset;
        bottom.offsetLeftAndRight(left - bottom.getLeft());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // FrameLayout puts the surface back at its resting place, so the stored offset is added
        // again.
        getSurfaceView().offsetLeftAndRight(offset);
        placeBottomView();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled) {
            return super.onTouchEvent(event);
        }
        dragHelper.processTouchEvent(event);
        // Returning true keeps the later move and up events coming to the helper.
        return true;
    }
}
