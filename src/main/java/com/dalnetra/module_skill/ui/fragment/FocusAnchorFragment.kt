/*
 * Shows the user's followed anchors in a pull-to-refresh list and lets a tap on a row toggle
 * whether that anchor is followed. The view model's three LiveData streams drive it. The list
 * result replaces the items and switches between the list and the empty view. The follow and
 * unfollow results each flip one item's flag, found by the position sent with the request, and
 * announce the change on several LiveEventBus keys. Changes made elsewhere arrive on another bus
 * key and are matched by anchor id.
 */
package com.dalnetra.module_skill.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterProvider
import com.sankuai.waimai.router.annotation.RouterService
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.AnchorBean
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.FocusRefreshData
import com.dalnetra.module_base.model.FocusResultBean
import com.dalnetra.module_base.service.IFragmentService
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.binder.AnchorBinder
import com.dalnetra.module_skill.viewmodel.AnchorViewModel
import kotlinx.android.synthetic.main.module_skill_fragment_anchor.*

@RouterService(interfaces = [IFragmentService::class], key = ["/focus_anchor_fragment"])
class FocusAnchorFragment : XFragment<AnchorViewModel>(),
    IFragmentService,
    OnRefreshListener,
    OnItemClickListener<AnchorBean> {

    private lateinit var adapter: MultiTypeAdapter
    // Shared by reference with the adapter, so it is changed in place and never reassigned, and
    // notify calls alone redraw the list.
    var items: ArrayList<AnchorBean> = arrayListOf()
    // Read once in initView; if it is null, follow requests carry a null device id and name.
    private var cur_device: DeviceModel.DeviceBean? = null


    override fun initLayoutId(): Int = R.layout.module_skill_fragment_anchor

    // Each call builds a new fragment with an empty arguments bundle.
    fun newInstance(): FocusAnchorFragment {
        val args = Bundle()
        val fragment = FocusAnchorFragment()
        fragment.arguments = args
        return fragment
    }

    // Each read of this getter returns a new fragment from newInstance, so provideInstance hands
    // out a fresh fragment and never this object.
    @get:RouterProvider
    val instance: FocusAnchorFragment
        get() = newInstance()

    override fun provideInstance(): Fragment = instance

    override fun initViewObservable() {
        super.initViewObservable()
        //关注主播列表
        viewModel.focusAnchorList.observe(this, anchorObserver)

        //关注主播
        viewModel.focusResult.observe(this,focusObserver)

        //取关主播
        viewModel.unFocusResult.observe(this,unFocusObserver)

        //关注/取消关注变化时更新本页的关注状态
        LiveEventBus.get(
            "event_FocusAnchorFragment_anchor_focus_change",
            FocusRefreshData::class.java
        ).observe(this, object : Observer<FocusRefreshData> {
            override fun onChanged(change: FocusRefreshData) {
                // Matches on id rather than position, so every row with that id is updated; if no
                // row matches, nothing is redrawn.
                items.forEachIndexed { index, anchorBean ->
                    if (anchorBean.id == change.id) {
                        anchorBean.focusFlag = change.focus
                        adapter.notifyItemChanged(index)
                    }
                }
            }
        })


    }

    override fun initView(view: View?) {
        super.initView(view)
        cur_device = getCurDevice()
        refreshlayout.setOnRefreshListener(this)
        initRecycleView()
    }

    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(context)
        // With no item animator, notifyItemChanged redraws a row without the default change
        // animation.
        recycleview.itemAnimator = null
        adapter = MultiTypeAdapter()
        adapter.register(AnchorBean::class.java, AnchorBinder(this))
        adapter.items = items
        recycleview.adapter = adapter
        // The first load starts only after the adapter is assigned, so the list observer has an
        // adapter to notify.
        getData()
    }

    private fun getData() {
        viewModel.loadFocusAnchorList()
    }

    // Pull-to-refresh reloads the whole list; anchorObserver stops the refresh indicator when the
    // list arrives.
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
    }

    // The current flag chooses the call, and the position is passed along so the result observer
    // can find the row again. For example, tapping row 3 while its focusFlag is true calls
    // unFocusAnchor(id, 3), and a successful result sets items[3].focusFlag to false.
    override fun onItemClick(position: Int, view: View, item: AnchorBean) {
        if (item.focusFlag)
            viewModel.unFocusAnchor(item.id,position)
        else
            viewModel.focusAnchor(item.id,cur_device?.device_id,cur_device?.name,position)
    }


    /**
     * 关注主播列表
     */
    private val anchorObserver =
        Observer<List<AnchorBean>> { t ->
            refreshlayout.finishRefresh()

            // Cleared and refilled rather than replaced, which keeps the reference the adapter
            // holds valid.
            this.items.clear()
            items.addAll(t)
            adapter.notifyDataSetChanged()

            // Publishes the new count; for example, an empty result posts 0 and also shows
            // rel_no_data below.
            LiveEventBus
                .get<Int>("event_anchor_focus_num")
                .post(items.size)

            recycleview.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            rel_no_data.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }

    /**
     * 关注主播
     */
    private val focusObserver =
        Observer<FocusResultBean> { t ->
            if (t.result) {
                // The item is found through the position captured when its row was tapped.
                items[t.position].focusFlag = true
                adapter.notifyItemChanged(t.position)

                // True on this key marks a follow, and the unfollow observer posts false on the
                // same key.
                LiveEventBus
                    .get<Boolean>("event_anchor_num_focus_change")
                    .post(true)

                //关注成功，刷新主播列表的状态
                LiveEventBus
                    .get<FocusRefreshData>("event_AnchorFragment_anchor_focus_change")
                    .post(FocusRefreshData(true, t.id))

                //通知首页关注/取消关注
                LiveEventBus
                    .get<AnchorBean>("event_anchor_num_focus_change_to_home")
                    .post(items[t.position])
            }else{
                // On failure the flag stays as it was and only the message is shown.
                showError(t.msg)
            }

        }
    /**
     * 取关主播
     */
    private val unFocusObserver =
        Observer<FocusResultBean> { t ->
            if (t.result) {
                // Same steps as the follow path, with false for the flag, the count key and the
                // refresh data.
                items[t.position].focusFlag = false
                adapter.notifyItemChanged(t.position)

                LiveEventBus
                    .get<Boolean>("event_anchor_num_focus_change")
                    .post(false)

                //取关成功，刷新主播列表的状态
                LiveEventBus
                    .get<FocusRefreshData>("event_AnchorFragment_anchor_focus_change")
                    .post(FocusRefreshData(false, t.id))

                //通知首页关注/取消关注
                LiveEventBus
                    .get<AnchorBean>("event_anchor_num_focus_change_to_home")
                    .post(items[t.position])

            }else{
                // On failure the row keeps its followed state and no event is posted.
                showError(t.msg)
            }

        }

}
