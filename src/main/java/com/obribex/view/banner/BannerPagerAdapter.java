/*
 * A PagerAdapter whose subclass gives the real item count and a view for each real index. Each
 * page is added to the container when instantiated and removed when destroyed, and each view
 * serves as its own key.
 */
package com.obribex.view.banner;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages made by getItem for getTruthCount() items; with loop, the pages repeat without end.
 */
public abstract class BannerPagerAdapter extends PagerAdapter {

    private final boolean loop;

    public BannerPagerAdapter(boolean loop) {
        this.loop = loop;
    }

    public abstract int getTruthCount();

    public abstract View getItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        // Loop mode needs at least one item. With zero items the count is 0, so instantiateItem,
        // which divides by the real count, is never reached.
        return loop && getTruthCount() > 0 ? Integer.MAX_VALUE : getTruthCount();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Example: with 3 real items, page 7 shows item 7 % 3 = 1.
        View view = getItem(container, position % getTruthCount());
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
