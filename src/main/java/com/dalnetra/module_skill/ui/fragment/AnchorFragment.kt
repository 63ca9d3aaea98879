/*
 * Shows a pull-to-refresh list of anchors, each with a follow toggle, and keeps follow state in
 * step with other screens. initView sets the empty-state texts, reads the current device and
 * builds the adapter, then asks AnchorViewModel for the list. The view model answers through three
 * LiveData streams observed in initViewObservable. A row tap requests a follow or unfollow, and
 * the matching observer edits the shared items list in place, notifies the adapter and broadcasts
 * the change on LiveEventBus.
 */
package com.dalnetra.module_skill.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterProvider
import com.sankuai.waimai.router.annotation.RouterService
import com.scwang.smartrefresh.layout.SmartRefreshLayout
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

@RouterService(interfaces = [IFragmentService::class], key = ["/anchor_fragment"])
class AnchorFragment : XFragment<AnchorViewModel>(), IFragmentService, OnRefreshListener,
    OnItemClickListener<AnchorBean> {
    /**
     * Read once in initView. Its id and name go with every follow request and are null when there
     * is no current device.
     */
    private var cur_device: DeviceModel.DeviceBean? = null
    override fun initLayoutId(): Int {
        return R.layout.module_skill_fragment_anchor
    }

    /**
     * Builds a fresh fragment with an empty arguments bundle and leaves this instance's state
     * untouched.
     */
    fun newInstance(): AnchorFragment {
        val args = Bundle()
        val fragment = AnchorFragment()
        fragment.setArguments(args)
        return fragment
    }

    /**
     * Marked as the router provider for this service. It and provideInstance both return a new
     * fragment from newInstance.
     */
    @RouterProvider
    fun getInstance(): AnchorFragment {
        return newInstance()
    }

    override fun provideInstance(): Fragment {
        return getInstance()
    }


    /**
     * Assigned in initRecycleView before getData requests any list. Every observer below uses it,
     * so none may fire before that.
     */
    private lateinit var adapter: MultiTypeAdapter
    var items: ArrayList<AnchorBean> = ArrayList<AnchorBean>()


    private val anchorObserver: Observer<List<AnchorBean>> = object : Observer<List<AnchorBean>> {
        // Ends the refresh spinner and replaces the whole list. It then shows either the
        // RecyclerView or the no-data panel, depending on whether the new list is empty.
        override fun onChanged(items: List<AnchorBean>) {
            requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh()
            this@AnchorFragment.items.clear()
            this@AnchorFragment.items.addAll(items);
            adapter.notifyDataSetChanged()
            requireView().findViewById<RecyclerView>(R.id.recycleview)
                .setVisibility(if (this@AnchorFragment.items.isEmpty()) View.GONE else View.VISIBLE)
            requireView().findViewById<LinearLayout>(R.id.rel_no_data)
                .setVisibility(if (this@AnchorFragment.items.isEmpty()) View.VISIBLE else View.GONE)

        }
    };

    private val focusObserver: Observer<FocusResultBean> = object : Observer<FocusResultBean> {
        override fun onChanged(bean: FocusResultBean) {
            // On success, bean.position indexes items directly: position 3 marks items[3] as
            // followed and redraws only row 3. Three events then announce the change: a count
            // flag, the id with its new state, and the updated AnchorBean.
            if (bean.result) {
                items.get(bean.position).focusFlag = true
                adapter.notifyItemChanged(bean.position)
                //发送给首页更新消息
                LiveEventBus.get<Boolean>("event_anchor_num_focus_change").post(true);
                LiveEventBus.get<FocusRefreshData>("event_FocusAnchorFragment_anchor_focus_change")
                    .post(FocusRefreshData(true, bean.id))
                LiveEventBus.get<AnchorBean>("event_anchor_num_focus_change_to_home").post(
                    items.get(bean.position)
                )
            } else {
                // A failed request leaves the row and its flag unchanged and only shows bean.msg.
                showError(bean.msg)
            }
        }
    };

    private val unFocusObserver: Observer<FocusResultBean> = object : Observer<FocusResultBean> {
        override fun onChanged(bean: FocusResultBean) {
            // Mirrors focusObserver, with the flag cleared and false posted in place of true.
            if (bean.result) {
                items.get(bean.position).focusFlag = false
                adapter.notifyItemChanged(bean.position)
                //发送给首页更新消息
                LiveEventBus.get<Boolean>("event_anchor_num_focus_change").post(false);
                LiveEventBus.get<FocusRefreshData>("event_FocusAnchorFragment_anchor_focus_change")
                    .post(FocusRefreshData(false, bean.id))
                LiveEventBus.get<AnchorBean>("event_anchor_num_focus_change_to_home")
                    .post(items.get(bean.position))
            } else {
                showError(bean.msg)
            }
        }
    };


    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.anchorList.observe(this, anchorObserver)
        viewModel.focusResult.observe(this, focusObserver)
        viewModel.unFocusResult.observe(this, unFocusObserver)
        LiveEventBus
            .get("event_AnchorFragment_anchor_focus_change", FocusRefreshData::class.java)
            .observe(
                this,
                object : Observer<FocusRefreshData> {
                    override fun onChanged(change: FocusRefreshData) {
                        // A focus change posted under this key is applied to every row whose id
                        // matches, and each row is redrawn by its own index. Duplicate ids are all
                        // updated, and nothing is posted back from here.
                        items.withIndex().forEach {
                            if (it.value.id == change.id) {
                                it.value.focusFlag = change.focus
                                adapter.notifyItemChanged(it.index)
                            }
                        }
                    }

                })
    }


    override fun initView(view: View?) {
        super.initView(view)
        requireView().findViewById<TextView>(R.id.tv_empty).text = "暂无主播推荐"
        requireView().findViewById<TextView>(R.id.tv_empty_des).text = "一大批主播正在涌入"
        cur_device = getCurDevice();
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).setOnRefreshListener(this)
        initRecycleView()
    }

    private fun initRecycleView() {
        requireView().findViewById<RecyclerView>(R.id.recycleview).setLayoutManager(
            LinearLayoutManager(context)
        )
        // Without an item animator, notifyItemChanged redraws a toggled row in place instead of
        // cross-fading it.
        requireView().findViewById<RecyclerView>(R.id.recycleview).setItemAnimator(null)
        adapter = MultiTypeAdapter()
        adapter.register(AnchorBean::class.java, AnchorBinder(this))
        adapter.items = items
        requireView().findViewById<RecyclerView>(R.id.recycleview).setAdapter(adapter)
        getData()
    }

    private fun getData() {
        viewModel.loadAnchorList();
    }

    /**
     * A pull-down reloads the whole list, and anchorObserver then ends the refresh animation.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        getData()
    }

    override fun onItemClick(position: Int, view: View, item: AnchorBean) {
        // The current flag decides the request: a followed anchor is unfollowed, and any other is
        // followed. The position travels with the request so the result observer can find the row.
        if (item.focusFlag) {
            viewModel.unFocusAnchor(item.id, position)
        } else {
            viewModel.focusAnchor(item.id, cur_device?.device_id, cur_device?.name, position)
        }
    }
}
