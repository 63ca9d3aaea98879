/*
 * Feeds a ViewPager a fixed number of pages. getItem asks the subclass to create a page's
 * Fragment, and instantiateItem binds that page's Fragment each time it is attached, whether it is
 * new or restored by the FragmentManager.
 */
package com.dalnetra.module_base.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

/**
 * 固定页数的 Fragment 页面适配器：子类创建每页的 Fragment，并在它显示到页面时绑定
 */
public abstract class BaseFragmentPagerAdapter<F extends Fragment> extends FragmentPagerAdapter {
    private final int pageSize;

    public BaseFragmentPagerAdapter(FragmentManager fm, int pageSize) {
        // Only the current page's Fragment reaches RESUMED, and the others stop at STARTED.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.pageSize = pageSize;
    }

    public abstract F createFragment(int position);

    public abstract void bindFragment(F fragment, int position);

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return createFragment(position);
    }

    @Override
    public int getCount() {
        return pageSize;
    }

    @SuppressWarnings("unchecked")
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        F fragment = (F) super.instantiateItem(container, position);
        // Runs for reused fragments too, so per-page data set here also reaches restored pages.
        bindFragment(fragment, position);
        return fragment;
    }
}
