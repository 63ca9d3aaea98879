/*
 * A plain ViewPager subclass with the two usual view constructors, plus a nested listener
 * interface that adds nothing to ViewPager.OnPageChangeListener.
 */
package com.obribex.view.banner.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager inside a BannerView.
 */
public class BannerViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
