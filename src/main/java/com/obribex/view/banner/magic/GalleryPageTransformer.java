package com.obribex.view.banner.magic;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.obribex.view.banner.view.BannerViewPager;

/**
 * Sets the gap between the pages; the pages beside the current one shrink to minScale and fade to
 * minAlpha as they move away from the middle.
 */
public class GalleryPageTransformer implements ViewPager.PageTransformer {

    private final float minScale;
    private final float minAlpha;

    public GalleryPageTransformer(BannerViewPager pager, int pageMargin, float minScale, float minAlpha) {
        pager.setPageMargin(pageMargin);
        this.minScale = minScale;
        this.minAlpha = minAlpha;
    }

    @Override
    public void transformPage(@NonNull View page, float position) {
        float away = Math.min(1f, Math.abs(position));
        float scale = 1f - (1f - minScale) * away;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - (1f - minAlpha) * away);
    }
}
