/*
 * Lists the user's alarm clocks and lets them be added, edited and deleted. The view model's
 * alertList replaces the contents of items, which is the same list the adapter renders, and
 * deleteAlertResult removes the deleted clock from it by id. Any post on the "event_clock_added"
 * bus key reloads the whole list. Adding and editing both route to "/user/add_clock", and editing
 * also passes the tapped clock. Swipe open and close events hide and show the add button.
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
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.ClockDetail
import com.dalnetra.module_base.model.ClockResult
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_mine.R
import com.dalnetra.module_mine.binder.ClockBinder
import com.dalnetra.module_mine.viewmodel.ClockViewModel
import kotlinx.android.synthetic.main.mine_clock.*

@RouterUri(path = ["/user/clock"])
class MyClockActivity : XActivity<ClockViewModel>(), OnItemClickListener<ClockDetail>,
    SwipeLayout.SwipeListener {

    // Both observers call notifyDataSetChanged on this, so initRecycleView must assign it before
    // either observer receives data.
    lateinit var adapter: MultiTypeAdapter

    // This instance is handed to the adapter, and the observers change it in place instead of
    // replacing it, so the adapter always reads the current rows.
    var items = ArrayList<ClockDetail>()


    override fun getTrackName(mContext: Context): String? {
        // The name is a fixed prefix plus the current epoch milliseconds, so each call returns a
        // different name.
        return "C.00009.0.0." + System.currentTimeMillis()
    }

    override fun getTrackProperties(mContext: Context): Map<String, Any>? {
        return mapOf("eventId" to "C201110009")
    }

    override fun initLayoutId(): Int {
        return R.layout.mine_clock
    }

    override fun initViewObservable() {
        super.initViewObservable()

        viewModel.alertList.observe(this, alertListObserver)
        viewModel.deleteAlertResult.observe(this, deleteObserver)

        LiveEventBus.get("event_clock_added", String::class.java).observe(
            this, object :Observer<String>{
                // The String payload is ignored, and every post triggers a full reload from the
                // view model.
                override fun onChanged(t: String) {
                    viewModel.getAlertList()
                }
            }
        )
    }

    override fun initView() {
        super.initView()

        title_bar.setTitle("我的闹钟")
        title_bar.setLeftClickListener { onBackPressed() }

        tv_add.setOnClickListener {
            it.isClickable = false
            XCRouter.getInstance().startUri(this@MyClockActivity, RouterJump.getRouteURL("/user/add_clock"))
            // Re-enable after a short delay to ignore repeated taps
            it.postDelayed(object : Runnable {
                override fun run() {
                    it.isClickable = true
                }
            }, 1000)
        }

        initRecycleView()
    }

    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter().apply {
            register(ClockDetail::class.java, ClockBinder(this@MyClockActivity, this@MyClockActivity))
            // This is the activity's own list rather than a copy, so clear and addAll in the
            // observers show up after notifyDataSetChanged.
            items = this@MyClockActivity.items
            recycleview.adapter = this
        }
        viewModel.getAlertList()
    }

    override fun onItemClick(position: Int, view: View, item: ClockDetail) {
        // Clicks are told apart by the id of the child view. Taps on views with any other id do
        // nothing.
        when (view.id) {
            R.id.iv_delete -> {
                // The clock's id comes back with the delete result, which removes the row with it.
                viewModel.deleteAlert(item.id, position)
            }
            R.id.rel_content -> {
                // The tapped clock is passed as a Serializable under the key "detail" to the same
                // route the add button opens.
                val bundle = Bundle().apply {
                    putSerializable("detail", item)
                }
                XCRouter.getInstance()
                    .startUri(this@MyClockActivity, RouterJump.getRouteURL("/user/add_clock"), bundle)
            }
        }

    }

    private val alertListObserver: Observer<List<ClockDetail>> =
        Observer { list ->
            items.clear()
            items.addAll(list)
            adapter.notifyDataSetChanged()
            // An empty list hides the RecyclerView and shows rel_no_data instead.
            recycleview.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
            rel_no_data.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        }

    private val deleteObserver: Observer<ClockResult> =
        Observer { response ->
            if ("0000" == response.code) {
                // Removed by id: the position taken when delete was tapped is stale once another
                // delete or a reload has changed the list.
                items.removeAll { it.id == response.id }
                adapter.notifyDataSetChanged()
                showSuccess(response.message)
                recycleview.visibility = if (items.isEmpty()) View.GONE else View.VISIBLE
                rel_no_data.visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
                // This brings back tv_add, which onOpen hides while a row is swiped open.
                tv_add.visibility = View.VISIBLE
            } else {
                showError(response.message)
            }
        }

    override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {

    }

    override fun onOpen(layout: SwipeLayout?) {
        // Only onOpen and onClose act on swipe events. They toggle tv_add, and the other swipe
        // callbacks do nothing.
        tv_add.visibility = View.GONE
    }

    override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {

    }

    override fun onStartClose(layout: SwipeLayout?) {

    }

    override fun onClose(layout: SwipeLayout?) {
        tv_add.visibility = View.VISIBLE
    }

    override fun onStartOpen(layout: SwipeLayout?) {

    }


}
