package com.dalnetra.testing;

import androidx.fragment.app.Fragment;

import com.dalnetra.lib_base.viewmodel.XViewModel;
import com.dalnetra.module_base.service.IFragmentService;
import com.dalnetra.module_base.ui.XActivity;
import com.sankuai.waimai.router.Router;

import org.robolectric.Robolectric;

/**
 * A screen of the app's kind (an XActivity, as the tab fragments expect of their host) showing one
 * fragment service, got from the router as MainActivity gets its tabs.
 */
public class HostActivity extends XActivity<XViewModel> {

    @Override
    public int initLayoutId() {
        return android.R.layout.simple_list_item_1;
    }

    /** Opens a host showing the fragment registered under the path (e.g. "/home_fragment"). */
    public static Fragment show(String path) {
        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        Fragment fragment = (Fragment) Router.getService(IFragmentService.class, path);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }
}
