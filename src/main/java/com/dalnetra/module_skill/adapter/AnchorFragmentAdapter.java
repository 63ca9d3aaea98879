/*
 * Supplies a fixed two-page pager whose pages come from the router's IFragmentService registry:
 * position 0 gets the service registered as "/focus_anchor_fragment" and position 1 the one
 * registered as "/anchor_fragment".
 */
package com.dalnetra.module_skill.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sankuai.waimai.router.Router;
import com.dalnetra.module_base.service.IFragmentService;

/**
 *   description : 我的主播 Adapter
 */
public class AnchorFragmentAdapter extends FragmentPagerAdapter {

    public AnchorFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }


    @NonNull
    @Override
    public Fragment getItem(int position) {
        if(0 == position) {
            return (Fragment) Router.getService(IFragmentService.class,
                    "/focus_anchor_fragment");
        } else if ( 1 == position) {
            return (Fragment) Router.getService(IFragmentService.class,
                    "/anchor_fragment");
        }
        // Only reached for positions other than 0 and 1, which the pager does not ask for while
        // getCount returns 2.
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id, so each page keeps the same id and its fragment can
        // be found again when the pager is rebuilt.
        return position;
    }
}
