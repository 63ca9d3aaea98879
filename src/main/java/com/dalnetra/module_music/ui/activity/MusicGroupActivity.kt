/*
 * Shows the music groups fetched from IFlyHome for the saved device id as a RecyclerView list with
 * a tab bar of group abbreviations. Each tab covers a contiguous range of list positions. Tapping
 * a tab jumps the list to that tab's first item, and an idle list selects the tab whose range
 * holds the first visible item. The isRvScroll and lastPos fields stop these two directions from
 * triggering each other. After layout, a placeholder item is appended and sized so the last group
 * can scroll to the top. A floating player view follows music status from an initial query and
 * from bus events.
 */
package com.dalnetra.module_music.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewTreeObserver
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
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
import com.dalnetra.module_base.utils.getMusicStatus
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_base.widget.MusicView
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.GroupModel
import com.dalnetra.module_music.bean.MusicGroupModel
import com.dalnetra.module_music.bean.TabExtModel
import com.dalnetra.module_music.bean.TabModel
import com.dalnetra.module_music.binder.MusicGroupBinder
import kotlinx.android.synthetic.main.module_music_activiy_group.*
import retrofit2.Call
import retrofit2.Response

@RouterUri(path = ["/music/group"])
class MusicGroupActivity : XActivity<XViewModel>() {

    /**
     * This is the same list object handed to the adapter, so the placeholder appended to it later
     * also appears in the adapter.
     */
    var groupModelList: ArrayList<GroupModel> = ArrayList()

    override fun initLayoutId(): Int {
        return R.layout.module_music_activiy_group
    }

    override fun getTrackName(context: Context): String {
        // The current time is appended, so each call yields a different name.
        return "C.00012.0.0." + System.currentTimeMillis()
    }

    override fun getTrackProperties(context: Context): Map<String, Any> {
        return mapOf("eventId" to "C201110012")
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        // The map must exist before the fetch below, because the response handler writes into it.
        items = LinkedHashMap<TabModel, GroupModel>()
        getMusicGroups()
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // observeForever ignores the activity lifecycle, so onDestroy has to remove this observer
        // or the activity stays referenced.
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java)
            .observeForever(observer)
    }

    /**
     * 监听音乐状态变化
     */
    private val observer = Observer<MusicStatusBean> {
        updateMusicStatus(it)
    }

    private fun getMusicGroups() {
        // The response handler uses both adapter and items, so initView and initData must have run
        // before a response arrives.
        showProgressDialog()
        IFlyHome.getMusicGroups(
            SPUtils.getData("device_id", ""),
            object : ResponseCallback {
                override fun onResponse(response: Response<String?>) {
                    hideProgressDialog()
                    // A failed HTTP status only dismisses the dialog, and the list keeps its old
                    // content; a null groups list does the same.
                    if (response.isSuccessful) {
                        val groupMusicModel =
                            Gson().fromJson<MusicGroupModel>(
                                response.body(),
                                MusicGroupModel::class.java
                            )
                        groupMusicModel.groups?.apply {
                            tabList.clear()
                            groupModelList.clear()
                            itemHeightMap.clear()
                            // Clearing the cached heights and the sized flag lets the placeholder
                            // be measured again for this load.
                            hasUpdateEmptyViewHeight = false;
                            groupModelList.addAll(groupMusicModel.groups)
                            adapter.items = groupModelList
                            adapter.notifyDataSetChanged()
                            addPlaceHolderView()
                            // Each position matches the adapter index, because groupModelList was
                            // filled from the same list in the same order.
                            forEachIndexed { index, model ->
                                model.position = index
                                val tabModel = TabModel(model.abbr ?: "")
                                // A LinkedHashMap keeps keys in first-insertion order; a put with
                                // a key equal to an existing one replaces the value but keeps the
                                // first slot, so such a key ends up paired with the last group
                                // that matched it.
                                items[tabModel] = model
                            }

                            var previous: GroupModel? = null
                            var needFirstIndex = true
                            // Ranges are built from consecutive keys: a tab starts one past the
                            // previous key's group position and ends at its own group's position.
                            // With abbrs A,A,B,B,B merged into two keys, A maps to position 1 and
                            // B to 4, giving tabs A 0..1 and B 2..4.
                            items.keys.forEach {
                                val groupModel = items[it]
                                var startPos = 0
                                var endPos = 0
                                it.startPosition = 0
                                previous?.apply {
                                    startPos = this.position + 1
                                    it.startPosition = this.position + 1
                                    // needFirstIndex stays true only for the first key, which has
                                    // no previous group.
                                    needFirstIndex = false
                                }
                                groupModel?.apply {
                                    endPos = this.position
                                    it.endPosition = this.position
                                }
                                val tabExtModel = TabExtModel(
                                    it.abbr ?: "",
                                    startPos, endPos, needFirstIndex
                                )
                                tabList.add(tabExtModel)
                                previous = groupModel
                            }
                            initTabLayout(tabList)
                        }
                    }
                }

                override fun onFailure(call: Call<String?>, t: Throwable) {
                    hideProgressDialog()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        startIflyosService(this)
    }

    /**
     * 获取RecycleView最后一组数据的位置，添加空白item
     */
    private var lastAbbrStartPos = 0
    /**
     * Finds where the final run of equal abbrs begins, then appends a placeholder once the list
     * has been laid out.
     */
    private fun addPlaceHolderView() {
        if (null == adapter.items || adapter.items.size == 0) {
            return
        }

        //判断最后一组数据的starPos值
        val lastAbbr = (adapter.items[adapter.items.size - 1] as GroupModel).abbr
        lastAbbrStartPos = adapter.items.size - 1
        // Walks backwards while the abbr matches the last item. For abbrs A,B,B this stops at
        // index 1.
        for (index in (adapter.items.size - 1) downTo 0) {
            if ((adapter.items[index] as GroupModel).abbr.equals(lastAbbr)) {
                lastAbbrStartPos = index
            } else {
                break
            }
        }

        //RecycleView每个Item高度动态计算，因RecycleView比较复杂，此处等待页面加载完成获取高度
        recycleview.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            @SuppressLint("NotifyDataSetChanged")
            override fun onGlobalLayout() {
                Log.e("recycleheight", "recycleview height:${recycleview.height}")
                var topTotalHeight = 0
                val layoutManager = recycleview.layoutManager
                for (index in lastAbbrStartPos until tabList.size) {
                    topTotalHeight += layoutManager?.getChildAt(index)?.height ?: 0
                }
                //add Placeholder view
                val groupModel =
                    GroupModel(lastAbbr, null, null, false, null, "", "", 0, 300, true)

                // The item is built with its placeholder flag set. Inserting it lets
                // updateItemViewHeight size it once the last group's heights are known.
                groupModelList.add(groupModel)
                adapter.items = groupModelList
                adapter.notifyItemInserted((groupModelList.size - 1))
                // Heights reported before the placeholder was there are summed for it now.
                itemHeightMap[lastAbbrStartPos]?.let { updateItemViewHeight(lastAbbrStartPos, it) }
                // The listener removes itself on its first call, so each load adds only one
                // placeholder.
                recycleview.viewTreeObserver.removeGlobalOnLayoutListener(this)
            }
        })
        // post runs after the current layout pass, so the height is measured by then.
        recycleview.post {
            rvHeight = recycleview.height
        }
    }

    /**
     * This stays 0 until the post runs. Sizing done before that gets 0 minus the item heights,
     * which is clamped to 0.
     */
    private var rvHeight = 0

    /** RecyclerView是否是滚动
     * false：是点击tab之后的滚动
     * true: Rv滚动
     */
    private var isRvScroll = true

    /**
     * Index i here matches tab index i in the TabLayout and is the index stored in lastPos.
     */
    private var tabList: ArrayList<TabExtModel> = ArrayList()
    private fun initTabLayout(tabList: ArrayList<TabExtModel>) {

        //标签数量只有一个，隐藏
        if (tabList.size == 1) {
            tab.visibility = View.GONE
        }
        tab.removeAllTabs()

        // Fixed mode shares the width among fewer than five tabs. With more, the bar scrolls.
        if (tabList.size < 5) {
            tab.tabMode = TabLayout.MODE_FIXED
        } else {
            tab.tabMode = TabLayout.MODE_SCROLLABLE
        }

        for (index in tabList.indices) {
            tab.addTab(tab.newTab())
            tab.getTabAt(index)?.text = tabList[index].abbr
        }

        tab?.setOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                tab?.apply {
                    // scrollToTargetTab sets lastPos before it selects a tab, so selections made
                    // by list scrolling end here without moving the list back.
                    if (this.position != lastPos) {
                        // This tells the scroll listener to skip the next state change, so this
                        // jump does not re-select a tab.
                        isRvScroll = false
                        lastPos = this.position
                        scrollRvToPosition(lastPos)
                    }
                }
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {}

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

    }

    private lateinit var adapter: MultiTypeAdapter

    @SuppressLint("NotifyDataSetChanged")
    override fun initView() {
        super.initView()
        title_bar.setLeftClickListener {
            onBackPressed()
        }

        tv_search.setOnClickListener {
            // Clicks are turned off for one second so quick repeated taps cannot open the search
            // page twice.
            tv_search.isClickable = false
            XCRouter.getInstance()
                .startUri(this, RouterJump.getRouteURL("/music/search"))
            tv_search.postDelayed({
                tv_search?.isClickable = true
            }, 1000L)
        }

        getMusicStatus()
        frame_music.setOnClickListener {
            // Same one-second guard as the search button, here for the playback page.
            frame_music.isClickable = false
            XCRouter.getInstance()
                .startUri(this, RouterJump.getRouteURL("/music/control"))
            frame_music.postDelayed({
                frame_music.isClickable = true
            }, 1000L)
        }
        frame_music.setImage("")

        initRecycleView()
    }

    private fun getMusicStatus() {
        getMusicStatus(object : MusicStatusListener {
            override fun success(musicStatusBean: MusicStatusBean) {
                updateMusicStatus(musicStatusBean)
            }
        })
    }

    private fun updateMusicStatus(musicStatusBean: MusicStatusBean) {
        if (musicStatusBean.data?.music != null) {
            frame_music.setImage(musicStatusBean.data?.music?.image)
            frame_music.show()
            // When music data is present, the view shows its image and animates only while
            // playing. Otherwise the view is hidden.
            if (musicStatusBean.isPlaying) {
                frame_music.start()
            } else {
                frame_music.stop()
            }
        } else {
            frame_music.hide()
        }
    }

    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register(
            GroupModel::class.java,
            MusicGroupBinder(this).apply {
                // The binder reports each bound item's measured height with its adapter position,
                // which feeds the placeholder sizing.
                setListener(object : MusicGroupBinder.OnViewLayoutSuccessListener {
                    override fun onViewLayoutSuccess(position: Int, height: Int) {
                        updateItemViewHeight(position, height)
                    }
                })
            })
        recycleview.adapter = adapter
        recycleview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // The first state change after a tab-driven jump is swallowed and the flag is
                // reset, so later user scrolls sync the tab again.
                if (!isRvScroll) {
                    isRvScroll = true
                    return
                }
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateSelectTabPos()
                }
            }
        })
    }

    private var hasUpdateEmptyViewHeight = false
    /**
     * Maps adapter position to the last reported item height in pixels.
     */
    private val itemHeightMap = HashMap<Int, Int>()
    /**
     * Heights arrive per bound item. The placeholder is sized once per load, once it is in the list
     * and every item from lastAbbrStartPos up to (not including) it has reported. With rvHeight 1200 and
     * last-group heights 300 and 400, the placeholder gets 500, so the last tab's first item can
     * reach the top. A negative result is clamped to 0.
     */
    private fun updateItemViewHeight(position: Int, height: Int) {
        itemHeightMap[position] = height
        if (!hasUpdateEmptyViewHeight && (adapter.items[adapter.itemCount - 1] as GroupModel).isPlaceHolder == true) {
            var itemTotalHeight = 0;
            // The range stops before the placeholder, which is the last adapter item.
            for (pos in lastAbbrStartPos until adapter.itemCount - 1) {
                if (itemHeightMap.containsKey(pos)) {
                    itemTotalHeight += itemHeightMap[pos] ?: 0
                } else {
                    // A missing height means some item in the last group has not reported yet. Its
                    // later report re-runs this check.
                    return
                }
            }
            val offsetHeight = rvHeight - itemTotalHeight
            if (offsetHeight > 0) {
                (adapter.items[adapter.itemCount - 1] as GroupModel).placeholderHeight = offsetHeight
            } else {
                (adapter.items[adapter.itemCount - 1] as GroupModel).placeholderHeight = 0
            }
            hasUpdateEmptyViewHeight = true
            // Rebinding the placeholder applies the new height.
            adapter.notifyItemChanged(adapter.itemCount - 1)
        }
    }

    private lateinit var items: LinkedHashMap<TabModel, GroupModel>

    private fun updateSelectTabPos() {
        // The synthetic view reference can be null, so the method returns early in that case.
        if (recycleview == null) return

        /*获取当前RecycleView中，第一个可见的Item的position*/
        val firstItemPosition: Int =
            (recycleview.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()

        // Stays 0 when the first visible position is outside every range, for example at the
        // placeholder's position. If ranges overlap, the last matching tab wins.
        var needSelectIndex = 0
        tabList.forEachIndexed { index, tabExtModel ->
            if (firstItemPosition in tabExtModel.startPosition..tabExtModel.endPosition) {
                needSelectIndex = index
            }
        }

        // This skips selecting a tab that is already current.
        if (needSelectIndex == lastPos) return

        if (tabList.isNotEmpty())
            scrollToTargetTab(needSelectIndex)
    }

    private fun scrollRvToPosition(targetPos: Int) {
        // targetPos is a tab index and must be within tabList.
        val tabExtModel = tabList[targetPos]
        var bottom_tap = 0
        // 第一个属于该标签的item位置，未找到时为0
        var targetIndex = 0
        // The first item whose abbr equals the tab's abbr is pinned to the top with offset 0. If
        // no item matches, the target stays 0.
        for (index in 0 until adapter.items.size) {
            val groupModel = adapter.items[index] as GroupModel
            if (groupModel.abbr.equals(tabExtModel.abbr)) {
                targetIndex = index
                break
            } else {
                recycleview.layoutManager?.apply {
                    findViewByPosition(index)?.apply {
                        bottom_tap += this.height
                    }
                }
            }
        }
        (recycleview.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(targetIndex, 0)
    }

    /**
     * Starts at -1 so it matches no tab index until the first selection.
     */
    private var lastPos = -1
    private fun scrollToTargetTab(tabPosition: Int) {
        // Recording lastPos first makes onTabSelected see an unchanged position, so it does not
        // scroll the list.
        lastPos = tabPosition
        tab.selectTab(tab.getTabAt(tabPosition))
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java)
            .removeObserver(observer)
    }
}
