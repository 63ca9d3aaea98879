/*
 * Supplies the main screen's pager with three fragments, each looked up from the router as an
 * IFragmentService under a path: home at position 0, chat at 1 and mine at 2.
 */
package com.dalnetra.module_main.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.sankuai.waimai.router.Router;
import com.dalnetra.module_base.service.IFragmentService;

public class MainFragmentAdapter extends FragmentPagerAdapter {


    public MainFragmentAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        // getCount limits positions to 0 through 2, so the pager never asks for the position that
        // returns null.
        if (position == 0) {
            return (Fragment) Router.getService(IFragmentService.class, "/home_fragment");
        } else if (1 == position) {
            return (Fragment) Router.getService(IFragmentService.class, "/chat_fragment");

        } else if (2 == position) {
            return (Fragment) Router.getService(IFragmentService.class, "/mine_fragment");

        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, and FragmentPagerAdapter uses them to tag and reuse the fragment of
        // each page.
        return position;
    }

    @Override
    public int getCount() {
        return 3;
    }

}
