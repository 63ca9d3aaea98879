/*
 * Shows the chat history for the currently selected device in a paged, polled list, and lets the
 * user switch devices from the title. getDevice loads the device list, matches the stored current
 * device or falls back to the first one, saves it and updates the title. A switch is posted on an
 * event bus and handled in initViewObservable, which resets and reloads the list. Records arrive
 * through the view model's chatBean LiveData: chatObserver prepends older pages fetched by
 * pull-to-refresh, and replaces or merges the latest page fetched by a three-second polling loop
 * that runs only while isShowing is true.
 */
package com.dalnetra.module_chat.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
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
import com.dalnetra.module_base.dialog.DeviceDialog
import com.dalnetra.module_base.listener.OnItemClickListener
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.DeviceStatusBean
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.service.IFragmentService
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_base.utils.DevicesCallback
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.utils.getDevices
import com.dalnetra.module_base.utils.saveCurDevice
import com.dalnetra.module_base.utils.startIflyosService
import com.dalnetra.module_chat.R
import com.dalnetra.module_chat.bean.ChatBean
import com.dalnetra.module_chat.bean.FeedbackResult
import com.dalnetra.module_chat.binder.DeviceBinder
import com.dalnetra.module_chat.binder.DeviceBinder_List
import com.dalnetra.module_chat.binder.DeviceBinder_Simple
import com.dalnetra.module_chat.binder.DeviceBinder_Standard
import com.dalnetra.module_chat.binder.UserBinder
import com.dalnetra.module_chat.viewmodel.ChatViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registered as an IFragmentService under "/chat_fragment", so the router obtains the fragment
 * through provideInstance.
 */
@RouterService(interfaces = [IFragmentService::class], key = ["/chat_fragment"])
class ChatFragment : XFragment<ChatViewModel>(), IFragmentService,
    OnItemClickListener<ChatBean.RecordsEntity>, OnRefreshListener {

    /**
     * The current time in milliseconds is appended, so each call yields a different track name.
     */
    override fun getTrackName(context: Context): String? {
        return "C.00008.0.0.${System.currentTimeMillis()}"
    }

    override fun getTrackProperties(context: Context): Map<String, Any>? {
        return mapOf("eventId" to "C201110008")
    }

    private lateinit var adapter: MultiTypeAdapter
    private var manager: LinearLayoutManager? = null
    /**
     * True when the list cannot scroll further down; it decides whether newly polled records
     * scroll into view.
     */
    private var toBottom: Boolean = false
    /**
     * The pending polling coroutine; getChatList replaces it on each call and onDestroy cancels
     * it.
     */
    var job: Job? = null

    /**
     * setUserVisibleHint checks this so that visibility changes arriving before initView do not
     * touch views that do not exist yet.
     */
    var viewInit = false

    var devices: DeviceModel? = null

    /**
     * Mirrors the visibility hint; while it is false getChatList returns at once, so the polling
     * loop stops at its next tick.
     */
    var isShowing = false

    private var cur_device: DeviceModel.DeviceBean? = null // 当前设备

    override fun initLayoutId(): Int = R.layout.module_chat_fragment_chat

    /**
     * The adapter is given this same list, so it is changed in place and then the adapter is
     * notified.
     */
    private var items: ArrayList<ChatBean.RecordsEntity> = ArrayList()

    fun newInstance(): ChatFragment {
        val args = Bundle()
        val fragment = ChatFragment()
        fragment.arguments = args
        return fragment
    }

    @RouterProvider
    fun getInstance(): ChatFragment {
        return newInstance()
    }

    override fun provideInstance(): Fragment {
        return getInstance()
    }

    /**
     * While true, a latest-page response replaces the whole list; it is cleared once a non-empty
     * page is shown and set again on a device switch.
     */
    private var firstData = true

    override fun initViewObservable() {
        super.initViewObservable()
        viewModel.chatBean.observe(this, chatObserver)
        viewModel.feedbackResult.observe(this, feedbackObserver)

        // Sticky observation also delivers the last status posted before subscribing; the device
        // list is reloaded only for a device_bind event about the current device.
        LiveEventBus.get<DeviceStatusBean>("event_device_status_change", DeviceStatusBean::class.java)
            .observeSticky(this) {
                if (cur_device?.device_id == it.data?.device_id && it.type == "device_bind") {
                    // 绑定新设备，重新拉取设备列表
                    getDevice()
                }
            }

        // On a switch, the select flags in the loaded list are updated by equality (old device
        // off, new one on), the choice is saved and shown, and firstData is reset so the next
        // latest page replaces the old device's records.
        LiveEventBus.get<DeviceModel.DeviceBean>("event_switch_device", DeviceModel.DeviceBean::class.java)
            .observe(this) { device ->

                devices!!.user_devices.forEach {
                    if (it == cur_device) it.select = false

                    if (it == device) it.select = true
                }
                cur_device = device
                saveCurDevice(device)
                setDeviceData()
                firstData = true
                viewModel.getChatList()
                startService()
            }
    }

    override fun initView(view: View) {
        super.initView(view)

        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout)
            .setOnRefreshListener(this@ChatFragment)

        initRecycleView()

        viewInit = true

        setDeviceData()

        // Title taps go through SingleClickListener with a 1000 ms lockout and open the device
        // picker.
        requireView().findViewById<TextView>(R.id.tv_title)
            .setOnClickListener(SingleClickListener(requireView().findViewById(R.id.tv_title), 1000, this@ChatFragment))
    }

    /**
     * Runs on every start, so the stored device and the device list are refreshed each time the
     * fragment becomes started.
     */
    override fun onStart() {
        super.onStart()
        cur_device = getCurDevice()
        getDevice()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        isShowing = isVisibleToUser

        // Only once the view exists and the fragment becomes visible: reload the device, fetch the
        // latest page and restart polling.
        if (viewInit && isShowing) {
            cur_device = getCurDevice()
            getDevice()
            getChatList()
        }
    }

    /**
     * Shows cur_device's alias; if it is null, the stored device is used instead, and the title is
     * left unchanged when there is none.
     */
    private fun setDeviceData() {
        if (cur_device != null) {
            requireView().findViewById<TextView>(R.id.tv_title).text = cur_device?.alias
        } else {
            cur_device = getCurDevice()
            if (cur_device != null) {
                requireView().findViewById<TextView>(R.id.tv_title).text = cur_device?.alias
            }
        }
    }

    /**
     * Asynchronous; on success the matching list entry replaces cur_device, so later equality
     * checks and select flags refer to the list's own objects. If nothing matches, for example a
     * stored device absent from a list of three, the first entry is chosen, saved and the service
     * started.
     */
    private fun getDevice() {
        getDevices(object : DevicesCallback {
            override fun onSuccess(devices: DeviceModel) {
                this@ChatFragment.devices = devices
                var found = false
                this@ChatFragment.devices?.user_devices?.forEach {
                    if (it == cur_device) {
                        it.select = true
                        cur_device = it
                        found = true
                    }
                }

                if (cur_device == null || !found) {
                    // 当前没有选择设备，默认选择第一个设备
                    cur_device = this@ChatFragment.devices!!.user_devices!![0]
                    saveCurDevice(cur_device!!)
                    startService()
                }
                // Saved again so that a matched device is persisted as the list's instance too.
                saveCurDevice(cur_device!!)
                setDeviceData()

                // The arrow is hidden when there is exactly one device, matching
                // SingleClickListener, which opens the picker only for more than one.
                requireView().findViewById<ImageView>(R.id.iv_arrow).isVisible =
                    this@ChatFragment.devices!!.user_devices.size != 1
            }
        })
    }

    private fun startService() {
        // Posted on the title view with a 1 s delay; it runs only if the fragment is still
        // attached to an activity at that time.
        requireView().findViewById<TextView>(R.id.tv_title).postDelayed(object : Runnable {
            override fun run() {
                activity?.apply {
                    startIflyosService(this)
                }
            }
        }, 1000)
    }

    private var deviceDialog: DeviceDialog? = null

    /**
     * Returns silently without a loaded list; tapping the current device does nothing, and any
     * other device is switched through the event bus rather than directly.
     */
    internal fun showDevice() {
        if (null == devices || devices!!.user_devices == null) {
            return
        }

        deviceDialog = DeviceDialog(requireContext(), devices?.user_devices, object : OnItemClickListener<DeviceModel.DeviceBean> {
            override fun onItemClick(position: Int, view: View, item: DeviceModel.DeviceBean) {
                if (cur_device == item) {
                    return
                }
                LiveEventBus.get<Any>("event_switch_device").post(item)
            }
        })
        deviceDialog!!.show()
    }

    private fun initRecycleView() {
        manager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager = manager
        adapter = MultiTypeAdapter()
        // One item class is mapped to five binders: non-device records use UserBinder, device text
        // uses DeviceBinder, and device cards pick by card_data.type ("Simple", "Standard",
        // "List"), with any other type falling back to DeviceBinder.
        adapter.register(ChatBean.RecordsEntity::class)
            .to(
                UserBinder(this@ChatFragment),
                DeviceBinder(this@ChatFragment),
                DeviceBinder_Simple(this@ChatFragment),
                DeviceBinder_Standard(this@ChatFragment),
                DeviceBinder_List(this@ChatFragment)
            )
            .withKotlinClassLinker { _, item ->
                if (item.from_type != "device") {
                    UserBinder::class
                } else {
                    if (item.type == "text") {
                        DeviceBinder::class
                    } else {
                        when (item.card_data.type) {
                            "Simple" -> {
                                DeviceBinder_Simple::class
                            }
                            "Standard" -> {
                                DeviceBinder_Standard::class
                            }
                            "List" -> {
                                DeviceBinder_List::class
                            }
                            else -> {
                                DeviceBinder::class
                            }
                        }
                    }
                }
            }
        adapter.items = items
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = adapter

        requireView().findViewById<RecyclerView>(R.id.recycleview)
            .addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Recorded after every scroll-state change, so polled records only auto-scroll
                    // if the user left the list at its bottom.
                    toBottom = !recyclerView.canScrollVertically(1)
                    System.out.println(toBottom);
                }
            })

        getChatList()
    }

    /**
     * Fetches the latest page and schedules itself again after 3 s; cancelling the previous job
     * keeps a single loop. The delay runs on IO, but the recursive call resumes on Main.
     */
    private fun getChatList() {
        if (!isShowing) return

        viewModel?.getChatList()

        // 每隔 3 秒轮询一次聊天记录
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            withContext(Dispatchers.IO) {
                delay(3000)
            }
            getChatList()
        }
    }

    /**
     * With an empty list the latest page is fetched; otherwise an older page is requested, keyed
     * by the id of the first (oldest) item.
     */
    override fun onRefresh(refreshLayout: RefreshLayout) {
        if (items.isEmpty()) {
            getChatList()
        }else{
            viewModel.getChatList(items[0].id)
        }
    }

    /**
     * A null or non-zero lastId is treated as an older page. Inserting the reversed records at
     * index 0 keeps their order: items [5,6] with records [3,4] become [3,4,5,6], and scrolling to
     * records.size keeps the previously top item in view. A lastId of 0 is the latest page.
     */
    private val chatObserver: Observer<ChatBean> = Observer<ChatBean> {
        if (it.lastId == null || it.lastId != 0L) {
            for (i in it.records.reversed()) {
                items.add(0, i)
            }
            adapter.notifyDataSetChanged()
            manager?.scrollToPositionWithOffset(it.records.size, 0)
        } else {
            if (firstData) {
                items.clear()
                items.addAll(it.records)
                adapter.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recycleview).scrollToPosition(items.size - 1)
                toBottom = true

                if (items.isNotEmpty()) {
                    firstData = false
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_no_data).visibility = View.GONE
                }else{
                    requireView().findViewById<RecyclerView>(R.id.recycleview).visibility = View.GONE
                    requireView().findViewById<ImageView>(R.id.iv_no_data).visibility = View.VISIBLE
                }
            } else {
                // Only ids not yet shown are appended: items [1,2,3] with records [2,3,4] gain
                // only 4.
                for (i in it.records) {
                    if (!isContains(i)) {
                        items.add(i)
                    }
                }
                adapter.notifyDataSetChanged()
                if (toBottom) {
                    requireView().findViewById<RecyclerView>(R.id.recycleview).smoothScrollToPosition(items.size - 1)
                    toBottom = true
                }
            }
        }

        // Reached on every path, so the refresh spinner stops whichever page arrived.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshlayout).finishRefresh()
    }

    /**
     * Records are matched by id only, scanning the whole list.
     */
    private fun isContains(bean: ChatBean.RecordsEntity): Boolean {
        for (i in items) {
            if (bean.id==i.id) {
                return true
            }
        }
        return false
    }

    override fun onItemClick(position: Int, view: View, item: ChatBean.RecordsEntity) {
        if (view.id == R.id.rel_content) {
            // A card link whose URL contains either music marker opens the current device's music
            // redirect page, or shows a message when the device has none.
            if (item.card_data != null && item.card_data.link != null && item.card_data.link.url != null) {
                if (item.card_data.link.url.indexOf("smooth-music") >= 0
                    || item.card_data.link.url.indexOf("/kugou/info") >= 0
                ) {
                    if (cur_device != null && cur_device?.music != null && cur_device?.music!!.redirect_url != null) {
                        RouterJump.toWebIFly(activity, cur_device?.music!!.redirect_url)
                    } else {
                        showSuccess("音乐权限已开通")
                    }
                }
            }
        } else if (view.id == R.id.tv_feedback) {
            // The row position is sent along so that feedbackObserver can update that row when the
            // result returns.
            viewModel.feedback(item.id.toInt(), "听错了", item.text, position)
        }
    }

    /**
     * The position carried back in the result selects the item to mark and the single row to
     * redraw.
     */
    private val feedbackObserver: Observer<FeedbackResult> = Observer<FeedbackResult> {
        showSuccess(it.message)
        items[it.position].feedback = true
        adapter.notifyItemChanged(it.position)
    }

    /**
     * The polling coroutine runs in its own CoroutineScope, which is not tied to the lifecycle, so
     * it has to be cancelled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        job?.cancel()
    }
}
