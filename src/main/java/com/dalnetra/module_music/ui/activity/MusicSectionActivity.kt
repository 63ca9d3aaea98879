/*
 * Shows one music section: it reads name and sectionId from the launch Bundle, fetches the section
 * through IFlyHome.getGroupSection, groups the items by category name and gives one list per
 * category to a ViewPager with matching tabs. A floating music view mirrors playback status. It is
 * filled first by a direct query in initView, then by events on the "event_music_status_change"
 * bus, subscribed in initViewObservable and removed in onDestroy. Tapping it opens the control
 * screen.
 */
package com.dalnetra.module_music.ui.activity

import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.MusicStatusBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.MusicStatusListener
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.widget.MusicView
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.ItemModel
import com.dalnetra.module_music.bean.MusicSectionModel
import com.dalnetra.module_music.ui.fragment.SectionListPagerAdapter

import kotlinx.android.synthetic.main.module_music_activiy_section.*

import retrofit2.Call
import retrofit2.Response

@RouterUri(path = ["/music/section"])
class MusicSectionActivity : XActivity<XViewModel>() {

    /**
     * Stays empty when the Bundle has no "name", leaving the title blank.
     */
    private var name = ""
    private var sectionId = ""

    /**
     * Keyed by category name in insertion order, so tabs follow each category's first appearance;
     * a later item of the same category replaces the value but keeps the key's place.
     */
    private lateinit var items: LinkedHashMap<String, ItemModel>
    private lateinit var tabList: MutableList<String>

    override fun initLayoutId(): Int {
        return R.layout.module_music_activiy_section
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        params?.getString("name")?.let {
            name = it
        }
        params?.getString("sectionId")?.let {
            sectionId = it
        }
        // Both collections are created before the request starts, because its callback writes into
        // them.
        items = linkedMapOf()
        tabList = mutableListOf()
        getGroupSection(sectionId)
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // observeForever delivers events whatever the lifecycle state, so it must be paired with
        // the removeObserver call in onDestroy.
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java)
            .observeForever(observer)
    }

    private fun getGroupSection(sectionId: String) {
        showProgressDialog()
        IFlyHome.getGroupSection(sectionId, SPUtils.getData("device_id", ""), object :
            ResponseCallback {
            override fun onResponse(response: Response<String>) {
                hideProgressDialog()
                // An unsuccessful response only dismisses the dialog and builds no pager.
                if (response.isSuccessful) {
                    val itemsModel = Gson().fromJson(response.body(), MusicSectionModel::class.java)
                    val itemsWrapper: MutableList<List<ItemModel>> = mutableListOf()
                    itemsModel?.items?.forEach {
                        // A null category name becomes the "" key, so such items share one tab
                        // with an empty title.
                        items[it.category_name ?: ""] = it
                    }
                    // Example: items [A:x, B:y, A:z] give keys A and B, tabList [A, B] and
                    // itemsWrapper [[x, z], [y]]; the nested loop scans every item once per
                    // category.
                    itemsModel?.items?.let {
                        val keys = items.keys
                        for (key in keys) {
                            tabList.add(key)
                            val categoryItems: MutableList<ItemModel> = mutableListOf()
                            for (itemModel in it) {
                                if ((itemModel.category_name ?: "") == key) {
                                    categoryItems.add(itemModel)
                                }
                            }
                            itemsWrapper.add(categoryItems)
                        }
                    }
                    // items.size is the number of distinct categories, matching the number of
                    // inner lists built above.
                    initViewPager(items.size, itemsWrapper, tabList)
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideProgressDialog()
            }
        })
    }

    override fun initView() {
        super.initView()
        title_bar.setLeftClickListener {
            onBackPressed()
        }
        title_bar.setTitle(name)
        getMusicStatus()
        // 防止重复点击，1 秒内只响应一次
        frame_music.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                frame_music.isClickable = false
                XCRouter.getInstance().startUri(this@MusicSectionActivity, RouterJump.getRouteURL("/music/control"))
                frame_music.postDelayed({ frame_music.isClickable = true }, 1000)
            }
        })
        // Starts with an empty image; updateMusicStatus replaces it once a status with a song
        // arrives.
        frame_music.setImage("")
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to this screen, not only at creation.
        startIflyosService(this)
    }

    private fun getMusicStatus() {
        // The call is fully qualified because this member has the same name; an unqualified call
        // would recurse into this method.
        com.dalnetra.module_base.utils.getMusicStatus(object : MusicStatusListener {
            override fun success(bean: MusicStatusBean) {
                updateMusicStatus(bean)
            }
        })
    }

    private fun updateMusicStatus(bean: MusicStatusBean) {
        val data = bean.data
        val music = data?.music
        // Without a current song the view is hidden; with one, it is shown and its animation
        // started or stopped to match isPlaying.
        if (music != null) {
            frame_music.setImage(music.image)
            frame_music.show()
            if (bean.isPlaying) {
                frame_music.start()
            } else {
                frame_music.stop()
            }
        } else {
            frame_music.hide()
        }
    }

    private fun initViewPager(pageSize: Int, items: List<List<ItemModel>>, tabList: List<String>) {
        viewPager.adapter =
            SectionListPagerAdapter(supportFragmentManager, pageSize, items, tabList)
        // Keeps up to two pages on each side of the current one alive.
        viewPager.offscreenPageLimit = 2
        tab.setupWithViewPager(viewPager)
        // With a single category the tab strip is hidden, since there is nothing to switch
        // between.
        if (tabList.size == 1) {
            tab.visibility = View.GONE
        }
        // Five or more tabs scroll; up to four share the width in fixed mode.
        tab.tabMode = if (tabList.size > 4) TabLayout.MODE_SCROLLABLE else TabLayout.MODE_FIXED
    }

    /**
     * Kept in a field so the same instance is passed to both observeForever and removeObserver.
     */
    private val observer = Observer<MusicStatusBean> { updateMusicStatus(it) }

    override fun onDestroy() {
        super.onDestroy()
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java)
            .removeObserver(observer)
    }
}
