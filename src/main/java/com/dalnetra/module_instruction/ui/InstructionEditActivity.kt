/*
 * Add-or-edit screen for a custom instruction, which is made of a trigger condition (execType plus
 * execData) and a list of operations shown in a RecyclerView. When the extras carry a token it
 * loads the detail through the view model; otherwise it starts from a new InstructionData. Other
 * screens report condition and operation changes over LiveEventBus, and the observers apply them
 * to mInstructionDetail and to the shared items list, whose last entry may be the "footer" string
 * that the foot binder draws. Commit gathers the operations from items and calls addInstruction,
 * and a result observer broadcasts the instruction and finishes the screen.
 */
package com.dalnetra.module_instruction.ui

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSON
import com.drakeet.multitype.MultiTypeAdapter
import com.example.module_instruction.R
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.EmptyView
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_base.widget.swipe.SwipeLayout
import com.dalnetra.module_instruction.bean.InstructionData
import com.dalnetra.module_instruction.bean.InstructionExecData
import com.dalnetra.module_instruction.bean.InstructionOperation
import com.dalnetra.module_instruction.bean.InstructionResult
import com.dalnetra.module_instruction.binder.InstructionOperationBinder
import com.dalnetra.module_instruction.binder.InstuctionOperationFootBinder
import com.dalnetra.module_instruction.ui.view.InstructionToggleConditionView
import com.dalnetra.module_instruction.viewmodel.InstructionViewModel

@RouterUri(path = ["/instruction/edit"])
class InstructionEditActivity : XActivity<InstructionViewModel>(), OnItemClickListener<InstructionOperation>, SwipeLayout.SwipeListener {

    /**
     * Null while an edit-mode detail is still loading; in add mode it is set at once in initView.
     */
    private var mInstructionDetail : InstructionData? = null
    lateinit var adapter: MultiTypeAdapter
    /**
     * The adapter holds this list by reference (see initRecycleView), so every change must be
     * followed by a notify call. It mixes InstructionOperation entries with the "footer" string,
     * which sits last when present.
     */
    val items = ArrayList<Any>()
    var curInstructionToken: String? = null
    /**
     * Stays -1 when the extras have no "position"; it is passed to addInstruction and sent back in
     * the edit event.
     */
    var curInstructionPosition = -1
    /**
     * Read once in initData, before initView builds both binders with it, so a later change to the
     * stored value does not reach them.
     */
    private var instructionNumberLimit = false

    override fun initLayoutId(): Int {
        return R.layout.module_instruction_activity_instruction_edit
    }

    override fun initData(extras: Bundle?) {
        super.initData(extras)
        curInstructionToken = extras?.getString("token")
        // getInt returns 0 for a missing key, so the containsKey check is what keeps -1 as the "no
        // position" value.
        if (extras!=null && extras.containsKey("position")) {
            curInstructionPosition = extras.getInt("position")
        }
        instructionNumberLimit = SPUtils.getData("instructionNumberLimit", false) as Boolean
    }

    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.instructionDetail.observe(this, instructionDetailObserver)
        viewModel.addInstructionResult.observe(this, addInstructionObserver)
        viewModel.updateInstructionResult.observe(this, updateInstructionObserver)
        // A condition change that switches execType, or arrives when none was set, drops every
        // operation and leaves items as just ["footer"]. Operations are chosen per execType, so
        // old ones may not fit the new type. The same execType keeps the list.
        LiveEventBus.get("event_instruction_toggle_condition_change", Bundle::class.java)
            .observe(this, {bundle ->
                if (!TextUtils.isEmpty(mInstructionDetail!!.execType)) {
                    if (bundle.getString("execType")!!!=mInstructionDetail!!.execType) {
                        items.clear()
                        items.add("footer")
                        adapter.notifyDataSetChanged()
                    }
                } else {
                    items.clear()
                    items.add("footer")
                    adapter.notifyDataSetChanged()
                }
                mInstructionDetail!!.execType = bundle.getString("execType")
                mInstructionDetail!!.execData = bundle.getSerializable("execData") as InstructionExecData
                findViewById<InstructionToggleConditionView>(R.id.view_instruction_toggle_condition).setData(mInstructionDetail!!.execType, mInstructionDetail!!.execData)
            })

        // The new operation goes in before the last entry. From ["footer"] it lands at index 0,
        // and size 2 gives notifyItemInserted(0). When instructionNumberLimit is false the last
        // entry is then removed, and notifyItemRemoved(items.size) names its old index.
        LiveEventBus
            .get("event_instruction_operation_add", Bundle::class.java)
            .observe(this, { bundle ->
                var operation = bundle.getSerializable("operation") as InstructionOperation
                items.add(items.size-1, operation)
                adapter.notifyItemInserted(items.size-2)
                if (!instructionNumberLimit) {
                    items.removeAt(items.size-1)
                    adapter.notifyItemRemoved(items.size)
                }
            })

        LiveEventBus
            .get("event_instruction_operation_edit", Bundle::class.java)
            .observe(this, { bundle ->
                var position = bundle.getInt("position")
                var operation = bundle.getSerializable("operation") as InstructionOperation
                items.set(position, operation)
                adapter.notifyItemChanged(position)
            })
    }

    override fun initView() {
        super.initView()
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener {
            onBackPressed()
        }
        // A token means edit mode, and the list stays empty until instructionDetailObserver fills
        // it.
        if (!TextUtils.isEmpty(curInstructionToken)) {
            viewModel.getInstructionDetail(curInstructionToken!!)
            findViewById<XTitleBar>(R.id.title_bar).setTitle("编辑自定义指令")
        } else {
            // Add mode starts from a fresh InstructionData and adds the footer, so the
            // add-operation entry shows at once.
            mInstructionDetail = InstructionData("", null, null, null)
            findViewById<InstructionToggleConditionView>(R.id.view_instruction_toggle_condition).setData(null, null)
            findViewById<XTitleBar>(R.id.title_bar).setTitle("添加自定义指令")
            items.add("footer")
        }
        findViewById<InstructionToggleConditionView>(R.id.view_instruction_toggle_condition).setOnEditToggleConditionListener(object : InstructionToggleConditionView.OnEditToggleConditionListener {
            override fun onEditToggleCondition(execType: String?, execData: InstructionExecData?) {
                // In edit mode the detail is null until it has loaded, and there is nothing to edit.
                if (mInstructionDetail == null) return
                var bundle = Bundle()
                if (mInstructionDetail!!.execType!=null) {
                    bundle.putString("execType", mInstructionDetail!!.execType!!)
                }
                if (mInstructionDetail!!.execData!=null) {
                    bundle.putSerializable("execData", mInstructionDetail!!.execData!!)
                }
                // The current condition is passed along so the condition screen can start from it.
                // The result comes back through event_instruction_toggle_condition_change.
                XCRouter.getInstance().startUri(this@InstructionEditActivity, RouterJump.getRouteURL("/instruction/condition"), bundle)
            }
        })
        // The button is disabled for one second, so quick repeat taps cannot send the request
        // twice.
        findViewById<TextView>(R.id.commit_btn).setOnClickListener { it ->
            it.isClickable = false
            addOrUpdateInstrucation()
            it.postDelayed({it?.isClickable = true}, 1000)
        }
        initRecycleView()
    }

    private fun initRecycleView() {
        findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        // This activity is the row listener, so delete and content taps on operation rows arrive
        // in onItemClick.
        adapter.register(InstructionOperation::class.java, InstructionOperationBinder(this, this, instructionNumberLimit))
        adapter.register(String::class.java, InstuctionOperationFootBinder(object : OnItemClickListener<String> {
            override fun onItemClick(position: Int, view: View, item: String) {
                // Operations can be picked only once a trigger type exists, because the operation
                // screen is given execType.
                if (mInstructionDetail!=null && !TextUtils.isEmpty(mInstructionDetail!!.execType)) {
                    // The count includes the footer entry itself.
                    if (items.size > 20) {
                        ToastUtil.show(this@InstructionEditActivity, "最多仅可添加20个操作")
                        return
                    }

                    var bundle = Bundle()
                    bundle.putSerializable("execType", mInstructionDetail!!.execType!!)
                    XCRouter.getInstance().startUri(this@InstructionEditActivity, RouterJump.getRouteURL("/instruction/operation"), bundle)
                } else {
                    ToastUtil.show(this@InstructionEditActivity, "请选择触发条件")
                }
            }
        }, instructionNumberLimit))
        adapter.items = items
        findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
    }

    /**
     * Delete removes the row by adapter position and redraws the whole list. A content tap sends
     * position to the operation screen, so its edit event can replace that row.
     */
    override fun onItemClick(position: Int, view: View, item: InstructionOperation) {
        if (view.id==R.id.iv_delete) {
            items.removeAt(position)
            adapter.notifyDataSetChanged()
        } else if (view.id==R.id.rel_content) {
            if (mInstructionDetail!=null && !TextUtils.isEmpty(mInstructionDetail!!.execType)) {
                var bundle = Bundle()
                bundle.putSerializable("operation", item)
                bundle.putSerializable("position", position)
                bundle.putSerializable("execType", mInstructionDetail!!.execType!!)
                XCRouter.getInstance().startUri(this, RouterJump.getRouteURL("/instruction/operation"), bundle)
            }
        }
    }

    /**
     * A null detail hides the content and shows the empty view. Otherwise the list is rebuilt from
     * the loaded operations, and the footer is added only when instructionNumberLimit is set.
     */
    private val instructionDetailObserver = Observer<InstructionData> {
        if (it==null) {
            var emptyView: EmptyView = findViewById(R.id.emptyview)
            emptyView.visibility = View.VISIBLE
            val relContent: RelativeLayout = findViewById(R.id.layout_content)
            relContent.visibility = View.GONE
        } else {
            mInstructionDetail = it
            findViewById<InstructionToggleConditionView>(R.id.view_instruction_toggle_condition).setData(mInstructionDetail!!.execType, mInstructionDetail!!.execData)
            items.clear()
            if (it.operations!=null && it.operations!!.size > 0) {
                it.operations?.forEach {
                    // Each element is serialized with fastjson and parsed back, which yields an
                    // InstructionOperation whatever type the list element came in as.
                    val operation: InstructionOperation =
                        JSON.parseObject(JSON.toJSONString(it), InstructionOperation::class.java)
                    items.add(operation)
                }
            }
            if (instructionNumberLimit) {
                items.add("footer")
            }
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Returns quietly while the detail is null, and otherwise checks the condition first and then
     * the operations. A request goes out only when both exist, and the progress dialog it opens is
     * closed by the result observers.
     */
    fun addOrUpdateInstrucation() {
        if (mInstructionDetail == null) {
            return
        }
        if (TextUtils.isEmpty(mInstructionDetail!!.execType) || mInstructionDetail!!.execData==null) {
            ToastUtil.show(this@InstructionEditActivity, "请添加触发条件")
            return
        }

        // filterIsInstance drops the footer string, so only real operations are saved.
        mInstructionDetail!!.operations = items.filterIsInstance<InstructionOperation>()

        if (mInstructionDetail!!.operations == null || mInstructionDetail!!.operations!!.size == 0) {
            ToastUtil.show(this@InstructionEditActivity, "请添加指令操作")
            return
        }

        showProgressDialog()
        viewModel.addInstruction(mInstructionDetail!!, curInstructionPosition)
    }

    /**
     * A response whose code equals the compared value shows the server message, or the fixed text
     * when that message is empty, and the screen stays open. Any other code counts as success.
     */
    private val addInstructionObserver: Observer<InstructionResult> = Observer<InstructionResult> { response ->
        hideProgressDialog()
        if (response.code == "1234") {
            if (!TextUtils.isEmpty(response.message)) {
                ToastUtil.show(this@InstructionEditActivity, response.message)
            } else {
                ToastUtil.show(this@InstructionEditActivity, "抱歉，操作失败")
            }
        } else {
            var bundle = Bundle()
            bundle.putSerializable("instruction", mInstructionDetail)
            // Posts the saved instruction to event_instruction_add subscribers before closing.
            LiveEventBus.get<Bundle>("event_instruction_add").post(bundle)
            ToastUtil.show(this@InstructionEditActivity, "添加自定义指令成功")
            finish()
        }
    }

    private val updateInstructionObserver: Observer<InstructionResult> = Observer<InstructionResult> { response ->
        hideProgressDialog()
        if (response.code == "1234") {
            if (!TextUtils.isEmpty(response.message)) {
                ToastUtil.show(this@InstructionEditActivity, response.message)
            } else {
                ToastUtil.show(this@InstructionEditActivity, "抱歉，操作失败")
            }
        } else {
            var bundle = Bundle()
            // The position lets subscribers replace the entry at that index instead of adding one.
            bundle.putInt("position", curInstructionPosition)
            bundle.putSerializable("instruction", mInstructionDetail)
            LiveEventBus.get<Bundle>("event_instruction_edit").post(bundle)
            ToastUtil.show(this@InstructionEditActivity, "编辑自定义指令成功")
            finish()
        }
    }

    /**
     * The SwipeLayout.SwipeListener callbacks are required by the interface, but they all do
     * nothing here.
     */
    override fun onClose(layout: SwipeLayout?) {
    }

    override fun onUpdate(layout: SwipeLayout?, leftOffset: Int, topOffset: Int) {
    }

    override fun onStartClose(layout: SwipeLayout?) {
    }

    override fun onStartOpen(layout: SwipeLayout?) {
    }

    override fun onHandRelease(layout: SwipeLayout?, xvel: Float, yvel: Float) {
    }

    override fun onOpen(layout: SwipeLayout?) {
    }


}
