/*
 * Shows the user's instructions in a swipeable list with pull-to-refresh, backed by
 * InstructionViewModel. The first load, a pull-to-refresh, a delete result and the add or edit bus
 * events all call getInstructionList. Its result reaches one observer, which refills the shared
 * list and switches between the list and an empty add panel. A MotionLayout transition is tracked
 * so that refresh is only allowed near its start. The last settled progress of that transition is
 * restored when the list has items again.
 */
package com.dalnetra.module_instruction.ui

import android.os.Bundle
import android.view.View

import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.drakeet.multitype.MultiTypeAdapter
import com.example.module_instruction.R
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.extension.singleClick
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_instruction.bean.InstructionData
import com.dalnetra.module_instruction.binder.InstructionBinder
import com.dalnetra.module_instruction.viewmodel.InstructionViewModel
import kotlinx.android.synthetic.main.module_instruction_activity_instruction_list.*

@RouterUri(path = ["/instruction/list"])
class InstructionListActivity : XActivity<InstructionViewModel>(), OnItemClickListener<InstructionData>,
    SwipeLayout.SwipeListener, OnRefreshListener {

    // Set in initRecycleView, and the list observer calls it, so initRecycleView must run before
    // instructionList delivers a value or the lateinit access throws.
    lateinit var adapter: MultiTypeAdapter
    // The adapter's backing list, so it must only be changed in place, never replaced.
    val items: ArrayList<Any> = ArrayList()

    // The adapter holds this same list (see adapter.items below), so it is refilled in place and then
    // the whole adapter is notified; the pending refresh is closed first.
    private val instructionListObserver: Observer<List<InstructionData>> = Observer {
        refreshlayout.finishRefresh()
        items.clear()
        items.addAll(it)
        adapter.notifyDataSetChanged()

        // With no items, the motion is reset to 0 and its transition disabled, so the header
        // cannot collapse over the empty panel, and only the large add panel stays visible.
        if (items.isEmpty()){
            motion_base.progress = 0f
            motion_base.enableTransition(R.id.trans_ins, false)

            recycleview.visibility = View.GONE
            iv_add_instruction.visibility = View.GONE
            layout_add_instruction.visibility = View.VISIBLE
        } else{
            // Restores the progress saved in onTransitionCompleted, e.g. 1.0 if the user left it
            // collapsed before the list emptied.
            motion_base.progress = motionProgress
            motion_base.enableTransition(R.id.trans_ins, true)

            recycleview.visibility = View.VISIBLE
            iv_add_instruction.visibility = View.VISIBLE
            layout_add_instruction.visibility = View.GONE
        }

    }

    /**
     * 初始化布局ID
     */
    override fun initLayoutId(): Int {
        return R.layout.module_instruction_activity_instruction_list
    }


    /**
     * 初始化视图控制器
     */
    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.apply {
            instructionList.observe(this@InstructionListActivity, instructionListObserver)
            // A delete result reloads the whole list rather than removing the row at the deleted
            // position.
            delInstructionResult.observe(this@InstructionListActivity, Observer {
                viewModel.getInstructionList()
            })
        }

        // The Bundle payload of the add and edit events is ignored; either event just reloads the
        // list.
        LiveEventBus.get("event_instruction_add", Bundle::class.java).observe(this, Observer {
            viewModel.getInstructionList()
        })
        LiveEventBus.get("event_instruction_edit", Bundle::class.java).observe(this, Observer {
            viewModel.getInstructionList()
        })
    }

    /**
     * 初始化视图控件
     */
    override fun initView() {
        super.initView()
        ImmersionBar.with(this).titleBar(v_status_bar).init()

        refreshlayout.setOnRefreshListener(this)

        initRecycleView()

        // Both add entry points open the edit route without a bundle, unlike the row tap, which
        // passes a token.
        layout_add_instruction.singleClick(1000L) {
            XCRouter.getInstance().startUri(this@InstructionListActivity, RouterJump.getRouteURL("/instruction/edit"))
        }
        iv_add_instruction.singleClick(1000L) {
            XCRouter.getInstance().startUri(this@InstructionListActivity, RouterJump.getRouteURL("/instruction/edit"))
        }

        motion_base.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, progress: Float) {
                // Refresh is allowed only while progress is under 0.1, e.g. 0.05 enables it and
                // 0.3 disables it, so a pull does not compete with the collapse.
                if (progress < 0.1f){
                    refreshlayout.setEnableRefresh(true)
                }else{
                    refreshlayout.setEnableRefresh(false)
                }
            }

            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {
                // Saved so the observer can restore this position after the list was empty.
                motionProgress = motion_base.progress

                if (motion_base.progress < 0.1f){
                    refreshlayout.setEnableRefresh(true)
                }else{
                    refreshlayout.setEnableRefresh(false)
                }
            }
            override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {
            }
            override fun onTransitionTrigger(
                p0: MotionLayout?,
                p1: Int,
                p2: Boolean,
                p3: Float
            ) {
            }
        })

        iv_back.singleClick(1000L) {
            onBackPressed()
        }

    }

    // Starts at 0f and is written only when a transition completes.
    private var motionProgress = 0f

    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register(InstructionData::class.java, InstructionBinder(this, this))
        adapter.items = items
        recycleview.adapter = adapter

        // The first load; later loads come from refresh, delete results and bus events.
        viewModel.getInstructionList()
    }

    /**
     * ITEM点击监听的回调
     */
    override fun onItemClick(position: Int, view: View, item: InstructionData) {
        when (view.id) {
            R.id.iv_delete -> {
                // The token is asserted non-null, so a row without one throws here.
                viewModel.deleteInstruction(item.token!!, position)
            }
            R.id.rel_content -> {
                // The row's token and position go to the edit route; the edit screen's reply comes
                // back through the event_instruction_edit bus event.
                val bundle = Bundle()
                bundle.putString("token", item.token)
                bundle.putInt("position", position)
                XCRouter.getInstance().startUri(this@InstructionListActivity, RouterJump.getRouteURL("/instruction/edit"), bundle)
            }
        }
    }

    override fun onOpen(layout: SwipeLayout?) {
        // While a row is swiped open, the floating add button is hidden; closing the row shows it
        // again.
        iv_add_instruction.visibility = View.GONE
    }

    override fun onClose(layout: SwipeLayout?) {
        iv_add_instruction.visibility = View.VISIBLE
    }

    override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
    }

    override fun onStartClose(layout: SwipeLayout?) {
    }

    override fun onStartOpen(layout: SwipeLayout?) {
    }

    override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The spinner started here is stopped by finishRefresh in the list observer, so it stays
        // up until a result arrives.
        viewModel.getInstructionList()
    }


}
