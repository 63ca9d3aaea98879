/*
 * Builds one MusicSectionFragment per page from the ItemModel list at that index and titles each
 * tab from tabList at the same index, so both lists need an entry for every page position.
 */
package com.dalnetra.module_music.ui.fragment

import android.os.Build
import androidx.annotation.RequiresApi
import androidx.fragment.app.FragmentManager
import com.dalnetra.module_base.adapter.BaseFragmentPagerAdapter
import com.dalnetra.module_music.bean.ItemModel

class SectionListPagerAdapter(fm: FragmentManager?, pageSize: Int, private val items: List<List<ItemModel>>, private val tabList: List<String> ) :
    BaseFragmentPagerAdapter<MusicSectionFragment?>(fm, pageSize) {
    // 创建 fragment
    @RequiresApi(api = Build.VERSION_CODES.N)
    override fun createFragment(position: Int): MusicSectionFragment? {
        // Each fragment receives its own mutable copy of its section list.
        return MusicSectionFragment.newInstance(items[position].toMutableList())
    }

    // 绑定fragment
    override fun bindFragment(fragment: MusicSectionFragment?, position: Int) {}

    // 页面标题
    override fun getPageTitle(position: Int): CharSequence? {
        return tabList[position]
    }
}
