/*
 * Wraps a single BannerViewPager that fills this FrameLayout, so callers set the adapter here or
 * reach the pager through getViewPager. The constructor reads the pager's left and right padding
 * from the Banner styleable attributes, defaulting each to 0. It also turns off clip-to-padding,
 * so neighbouring pages draw inside that padding.
 */
package com.obribex.view.banner;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.obribex.view.banner.view.BannerViewPager;

/**
 * A pager of banner pages. app:banner_pagerPaddingLeft/Right let the pages beside the current one
 * show at the edges.
 */
public class BannerView extends FrameLayout {

    private final BannerViewPager viewPager;

    public BannerView(Context context) {
        this(context, null);
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new BannerViewPager(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Banner);
        viewPager.setPadding(a.getDimensionPixelSize(R.styleable.Banner_banner_pagerPaddingLeft, 0), 0,
                a.getDimensionPixelSize(R.styleable.Banner_banner_pagerPaddingRight, 0), 0);
        // The TypedArray is recycled once both dimensions are read and is not touched after this
        // line.
        a.recycle();
        // Without this, pages would be cut at the padding edge and the side pages would never
        // show.
        viewPager.setClipToPadding(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BannerViewPager getViewPager() {
        return viewPager;
    }

    public void setAdapter(BannerPagerAdapter adapter) {
        viewPager.setAdapter(adapter);
    }
}
