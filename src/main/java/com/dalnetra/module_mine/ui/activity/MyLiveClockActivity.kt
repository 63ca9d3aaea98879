/*
 * Shows a paged list of live reminders (LiveClockDetail) backed by LiveClockViewModel. onRefresh
 * and onLoadMore set curPageNo and the isRefresh flag before they ask the view model for a page.
 * clockListObserver then reads that flag to decide whether to replace or extend items, and it
 * switches the empty-state view and the refresh and load-more controls. Row clicks start a delete
 * or open the edit page. Delete results return through deleteObserver, while clocks added or
 * edited elsewhere arrive as LiveEventBus events that either reload from page one or patch one
 * row.
 */
package com.dalnetra.module_mine.ui.activity

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.LiveClockDetail
import com.dalnetra.module_base.model.LiveClockOperationResult
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.binder.LiveClockBinder
import com.dalnetra.module_mine.viewmodel.LiveClockViewModel
import kotlinx.android.synthetic.main.mine_live_clock.*

@RouterUri(path = ["/user/liveClock/list"])
class MyLiveClockActivity : XActivity<LiveClockViewModel>() , OnItemClickListener<LiveClockDetail>, SwipeLayout.SwipeListener,
    OnRefreshLoadMoreListener {

    lateinit var adapter: MultiTypeAdapter
    // Backing list given to the adapter in initRecycleView; every observer changes it in place,
    // and it is assigned to adapter.items again before each notify.
    var items = ArrayList<LiveClockDetail>()
    private var curPageNo = 1
    private var curPageSize = 20
    // Set when a request is made, not when its response arrives, so clockListObserver treats the
    // next list that arrives as the result of whichever request type ran last.
    private var isRefresh = true

    override fun getTrackName(context: Context): String? {
        // The fixed prefix plus the current epoch milliseconds, so each call returns a different
        // name.
        return "C.00014.0.0." + System.currentTimeMillis()
    }

    override fun getTrackProperties(context: Context): Map<String, Any>? {
        return mapOf("eventId" to "C201110014")
    }

    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.alertList.observe(this, clockListObserver)
        viewModel.deleteLiveClockResult.observe(this, deleteObserver)
        // Any added-clock event, whatever its string payload, reloads the list from page one.
        LiveEventBus.get( "event_live_clock_added",String::class.java).observe(this, object  : Observer<String>  {
            override fun onChanged(t: String?) {
                onRefresh(refreshlayout)
            }

        })

        // An edited clock is patched into its row instead of reloading the whole list.
        LiveEventBus.get( "event_live_clock_update",LiveClockDetail::class.java).observe(this, object  : Observer<LiveClockDetail>  {
            override fun onChanged(t: LiveClockDetail) {
                updateLiveClock(t)
            }

        })

    }
    private val clockListObserver = object: Observer<List<LiveClockDetail>> {
        override fun onChanged(t: List<LiveClockDetail>?) {
            if (isRefresh) {
                refreshlayout.finishRefresh()
                items.clear()
                if (t != null && t.isNotEmpty()) {
                    items.addAll(t)
                    recycleview.visibility = View.VISIBLE
                    rel_no_data.visibility = View.GONE
                    refreshlayout.setEnableRefresh(true)
                } else {
                    recycleview.visibility = View.GONE
                    rel_no_data.visibility = View.VISIBLE
                    // After an empty first page, pull-to-refresh is turned off; in the code shown,
                    // only the added-clock event reloads the list from then on.
                    refreshlayout.setEnableRefresh(false)
                }
                // Turned on again on every refresh, then possibly turned off below by the
                // short-page check.
                refreshlayout.setEnableLoadMore(true)
            } else {
                refreshlayout.finishLoadMore()
                if (t != null && t.isNotEmpty()) {
                    items.addAll(t)
                } else {
                    // An empty page ends paging; curPageNo keeps its incremented value until the
                    // next refresh resets it to 1.
                    refreshlayout.setEnableLoadMore(false)
                }
            }
            //若数据不满一页,则禁止加载更多
            if (t == null || t.size < curPageSize) {
                // Example: with curPageSize 20, a page of 13 rows gives 13 < 20, so load-more
                // stops; exactly 20 rows leave it on, and the next page may come back empty.
                refreshlayout.setEnableLoadMore(false)
            }
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private val deleteObserver = object : Observer<LiveClockOperationResult> {
        override fun onChanged(t: LiveClockOperationResult) {
            if (t.result) {
                // Removed by id: the index recorded in onItemClick is stale once another delete or
                // a reload has changed the list.
                items.removeAll { it.id == t.id }
                adapter.notifyDataSetChanged()
                showSuccess(t.message)
                // Switches the empty state the same way clockListObserver does, but leaves the
                // refresh and load-more switches as they were.
                recycleview.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE;
                rel_no_data.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE;
            } else {
                showError(t.message)
            }
        }

    }
    override fun initView() {
        super.initView()
        title_bar.setTitle("直播提醒")
        title_bar.setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })
        initRecycleView()
        refreshlayout.setOnRefreshLoadMoreListener(this)
    }


    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        val delegate = LiveClockBinder(this,this)
        adapter = MultiTypeAdapter()
        adapter.register(LiveClockDetail::class.java,delegate)
        adapter.items = items
        recycleview.adapter = adapter
        // The first page is requested during initView through the same onRefresh path that
        // pull-to-refresh uses.
        onRefresh(refreshlayout)
    }
    override fun initLayoutId(): Int= R.layout.mine_live_clock
    // Dispatches by the id of the clicked view: the delete icon sends the item id and position to
    // the view model, and the content area opens the edit route with the item and position in a
    // Bundle.
    override fun onItemClick(position: Int, view: View, item: LiveClockDetail) {
        when (view.id) {
            R.id.iv_delete -> {
                viewModel.deleteLiveClock(item.id, position)
            }
            R.id.rel_content -> {
                //跳转至编辑页面进行编辑操作
                val bundle = Bundle()
                bundle.putSerializable("clockDetail", item)
                bundle.putSerializable("position", position)
                XCRouter.getInstance().startUri(this, RouterJump.getRouteURL("/user/liveClock/edit"), bundle)
            }
        }
    }


    // These SwipeLayout callbacks are required by the interface and do nothing here.
    override fun onClose(layout: SwipeLayout?) {

    }

    override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {

    }

    override fun onOpen(layout: SwipeLayout?) {

    }

    override fun onStartClose(layout: SwipeLayout?) {

    }

    override fun onStartOpen(layout: SwipeLayout?) {

    }

    override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        curPageNo = 1
        isRefresh = true
        viewModel.getLiveClockList(curPageNo, curPageSize)
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        isRefresh = false
        // Increments before the request; after the initial page 1, the first load-more asks for
        // page 2.
        curPageNo++
        viewModel.getLiveClockList(curPageNo, curPageSize)
    }

    /** * 更新列表中的直播提醒
     */
    private fun updateLiveClock(liveClockDetail: LiveClockDetail) {
        // If no row has the id, position stays 0 and row 0 is redrawn unchanged; with duplicate
        // ids, every match is replaced but only the last one is notified.
        var position = 0
        for (idx in 0 until items.size) {
            if (items[idx].id == liveClockDetail.id) {
                 position = idx
                items[idx] =  liveClockDetail
            }
        }
        adapter.items = items
        adapter.notifyItemChanged(position)
    }
}
