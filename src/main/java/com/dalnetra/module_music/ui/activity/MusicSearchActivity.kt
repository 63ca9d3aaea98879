/*
 * Provides a music search screen where the user types or picks a recent keyword, results are
 * fetched page by page from IFlyHome.searchMusic into a list, and tapping a song asks the current
 * device to play it. Recent keywords live both in history and in shared preferences as one string,
 * and updateHistoryView decides whether the history chips or the result area are visible. Typed
 * and chip searches go through action(), which reorders and saves the history, resets page to 1,
 * clears items and calls search(); onLoadMore reuses the stored keyword for the next page. items
 * is the list the adapter holds, so each change to it is followed by notifyDataSetChanged. Any
 * text edit clears the results and switches back to the history view.
 */
package com.dalnetra.module_music.ui.activity

import android.graphics.Color
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.fastjson.JSON
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.sankuai.waimai.router.annotation.RouterUri
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_router.XCRouter
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.CommonUtil
import com.dalnetra.lib_util.util.KeyBordUtils
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.DeviceModel
import com.dalnetra.module_base.model.Music
import com.dalnetra.module_base.router.RouterJump
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.utils.getCurDevice
import com.dalnetra.module_base.widget.DividerDecoration
import com.dalnetra.module_base.widget.EmptyView
import com.dalnetra.module_base.widget.FlowLayout
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.IFlyErrorModel
import com.dalnetra.module_music.bean.MusicSearchBean
import com.dalnetra.module_music.binder.MusicSearchSongsBinder
import kotlin.ExperimentalStdlibApi
import kotlinx.android.synthetic.main.module_music_activiy_search.*
import retrofit2.Call
import retrofit2.Response

/**
 * Registered with the router under /music/search; it is its own load-more listener for the refresh
 * layout and the song binder's listener, so taps on a row arrive in onItemClick.
 */
@RouterUri(path = ["/music/search"])
class MusicSearchActivity : XActivity<XViewModel>(), OnLoadMoreListener,
    MusicSearchSongsBinder.MusicSongsListener {

    override fun initLayoutId(): Int {
        return R.layout.module_music_activiy_search
    }

    /**
     * initRecycleView hands items to this adapter, so clearing or appending to items and then
     * calling notifyDataSetChanged is how the list is refreshed.
     */
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    private var items: MutableList<Music> = mutableListOf()

    /**
     * Read once when the activity is created; device_id may be null, which search passes on as is
     * and playMusic replaces with an empty string.
     */
    var curDevice: DeviceModel.DeviceBean? = getCurDevice()

    var page: Int = 1

    @ExperimentalStdlibApi
    override fun initView() {
        super.initView()
        findViewById<EmptyView>(R.id.emptyview).setTitle("搜索不到相关结果")
        findViewById<EmptyView>(R.id.emptyview).setDes("搜搜看其他关键词吧")
        refreshlayout.setOnLoadMoreListener(this)
        // Search history is stored as a comma-separated string
        val data = SPUtils.getData("music_search_history", "")
        // An empty stored value means no history, because splitting an empty string would give one
        // empty entry rather than an empty list.
        if (data == "") {
            history = mutableListOf()
        } else {
            val split = data.split(",")
            history = split.toMutableList()
        }

        // Runs while the field is still empty, so a saved history is shown at once.
        updateHistoryView()

        title_bar.setLeftClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                onBackPressed()
            }

        })

        iv_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Block repeated clicks for a second
                iv_delete.isClickable = false
                // Clearing the text fires afterTextChanged, which hides this icon, clears the
                // results and brings the history back; the clear below repeats that for the list.
                ed_search.setText("")
                items.clear()
                adapter.notifyDataSetChanged()
                iv_delete.postDelayed(object : Runnable {
                    override fun run() {
                        iv_delete.isClickable = true
                    }
                }, 1000)
            }

        })

        iv_history_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                iv_history_delete.isClickable = false
                // The stored history and the in-memory list are both emptied, so updateHistoryView
                // hides the header, delete icon and chips.
                SPUtils.removeKey("music_search_history")
                history.clear()
                updateHistoryView()
                iv_history_delete.postDelayed(object : Runnable {
                    override fun run() {
                        iv_history_delete.isClickable = true
                    }
                }, 1000)
            }
        })

        // Only the keyboard's search action starts a search, and only for a non-empty keyword;
        // returning false leaves the action unconsumed.
        ed_search.setOnEditorActionListener { v, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                keyword = ed_search.text.toString()
                if (keyword.length > 0) {
                    action(keyword)
                }
            }
            false
        }

        ed_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {


                // The clear icon is shown only while the field has text.
                if (s.toString().length == 0) {
                    iv_delete.visibility = View.GONE
                } else {
                    iv_delete.visibility = View.VISIBLE
                }
                // Every edit drops the current results, which belong to the last searched keyword,
                // and shows the history again once the field is empty.
                updateHistoryView()
                items.clear()
                adapter.notifyDataSetChanged()
            }
        })

        ed_search.postDelayed(object : Runnable {
            override fun run() {
                KeyBordUtils.showSoftKeyboard(ed_search)
            }
        }, 200)

        initRecycleView()
    }

    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        val decoration = DividerDecoration(
            Color.parseColor("#0affffff"), resources.getDimension(R.dimen.qb_px_1).toInt(),
            resources.getDimension(R.dimen.qb_px_31).toInt(),
            0
        )
        decoration.setDrawLastItem(false)
        recycleview.addItemDecoration(decoration)

        // Each Music row is bound by MusicSearchSongsBinder, which gets this activity as its
        // listener.
        adapter.register(Music::class, MusicSearchSongsBinder(this, this))
        adapter.items = items
        recycleview.adapter = adapter
    }

    /**
     * Most recent first; filled in initView before any other use, since reading a lateinit
     * property earlier throws.
     */
    lateinit var history: MutableList<String>
    /**
     * Last searched keyword; onLoadMore reuses it for further pages.
     */
    var keyword: String = ""

    @ExperimentalStdlibApi
    fun action(keyword: String) {
        // Move the keyword to the front; keep at most 10 entries
        if (history.contains(keyword)) {
            history.remove(keyword)
            history.add(0, keyword)
        } else {
            // With 10 entries k1..k10, searching k11 drops k10 and inserts k11 at index 0, keeping
            // 10; searching k3 instead moves it from index 2 to the front with the size unchanged.
            if (history.size >= 10) {
                history.removeLast()
                history.add(0, keyword)
            } else {
                history.add(0, keyword)
            }
        }

        // Joins the entries with commas and drops the trailing one; the new keyword is always in
        // history here, so result is never empty. For example [b, a] is saved as b,a.
        val result = StringBuilder()
        history.forEach {
            result.append(it)
            result.append(",")
        }
        SPUtils.putData("music_search_history", result.substring(0, result.length - 1))
        // updateHistoryView hides refreshlayout in both branches, so it is made visible again
        // right after.
        updateHistoryView()
        refreshlayout.visibility = View.VISIBLE
        page = 1
        // A new search starts from an empty list, also when the keyword is the same.
        items.clear()
        adapter.notifyDataSetChanged()
        // The dialog is closed in either search callback.
        showProgressDialog()
        search(keyword)
    }

    @ExperimentalStdlibApi
    fun updateHistoryView() {
        // Both branches hide the result area; callers that want results shown, such as action,
        // make refreshlayout visible afterwards.
        emptyview.visibility = View.GONE
        // History is shown only when there is history and the search field is empty.
        if (!history.isEmpty() && ed_search.text.toString().length == 0) {
            tv_history.visibility = View.VISIBLE
            iv_history_delete.visibility = View.VISIBLE
            flowlayout.visibility = View.VISIBLE
            addFlow(flowlayout, history)
            refreshlayout.visibility = View.GONE
        } else {
            tv_history.visibility = View.GONE
            iv_history_delete.visibility = View.GONE
            flowlayout.visibility = View.GONE
            refreshlayout.visibility = View.GONE
        }

    }

    @ExperimentalStdlibApi
    private fun addFlow(flowLayout: FlowLayout, beans: List<String>?) {
        // updateHistoryView only calls this with a non-empty list.
        if (beans == null || beans.isEmpty()) {
            return
        }
        // Chips are rebuilt from scratch on each call, so their order follows history, most recent
        // first.
        flowLayout.removeAllViews()
        for (attr in beans) {
            // Each chip is 36 dp tall and as wide as its text, with 10 dp of space to its right
            // and 10 dp side padding; long keywords are cut to one line with an ellipsis.
            val layoutParams = ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                CommonUtil.dip2px(flowLayout.context, 36.0f)
            )
            layoutParams.setMargins(0, 0, CommonUtil.dip2px(flowLayout.context, 10.0f), 0)
            val textView = TextView(flowLayout.context)
            textView.setPadding(CommonUtil.dip2px(flowLayout.context, 10f), 0, CommonUtil.dip2px(flowLayout.context, 10f), 0)
            textView.setTextColor(Color.parseColor("#ffffff"))
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.text = attr
            textView.setGravity(Gravity.CENTER_VERTICAL)
            textView.setLines(1)
            textView.ellipsize = TextUtils.TruncateAt.END
            textView.setBackgroundResource(R.drawable.skill_flow_item_bg2)
            textView.setOnClickListener {
                textView.isClickable = false
                val flowAttr = (textView.text)
                // setText fires afterTextChanged first, which clears the results and hides the
                // history, then action starts the search with the chip's text.
                ed_search.setText(flowAttr)
                ed_search.setSelection(flowAttr.length)
                keyword = flowAttr.toString()
                action(keyword)
                textView.postDelayed(object : Runnable {
                    override fun run() {
                        textView.isClickable = true
                    }
                }, 1000)
            }
            flowLayout.addView(textView, layoutParams)
        }

    }

    /**
     * Requests one page of 20 for the current device and appends it to items, so a new search must
     * clear items first, as action does.
     */
    private fun search(keyword: String) {
        // Resets the footer text and the no-more flag, since an earlier search may have reached
        // its end.
        footer.setTitle("加载中")
        refreshlayout.resetNoMoreData()
        // Pages hold 20 entries. page starts at 1 and is reset by action(); onLoadMore increments
        // it before requesting, and a failed request takes it back.
        IFlyHome.searchMusic(curDevice?.device_id,keyword,page,20, object : ResponseCallback {

            override fun onResponse(response: Response<String>) {
                hideProgressDialog()
                refreshlayout.finishLoadMore()
                if (response.isSuccessful) {
                    try {
                        // A body that cannot be parsed ends in the catch below and is handled like
                        // a failed page.
                        val parseObject = JSON.parseObject(response.body(), MusicSearchBean::class.java)
                        val results = parseObject.results
                        if (results != null) {
                            if (results.isNotEmpty()) {
                                items.addAll(results)
                                adapter.notifyDataSetChanged()
                            } else {
                                // An empty results list is taken as the end of the data: load-more
                                // stops and the footer says so.
                                refreshlayout.setNoMoreData(true)
                                footer.setTitle("没有更多了")
                            }
                        } else {
                            // A failed page is asked for again by the next load-more.
                            page--
                            if(items.size != 0){
                                // Shown only when earlier results are on screen; with no items,
                                // showEmpty below displays the empty view instead.
                                showError("网络出问题了，请重试！")
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // Example: a load-more raised page from 2 to 3; the failure takes it back
                        // to 2, so the next load-more asks for page 3 again.
                        page--
                        if(items.size != 0){
                            showError("网络出问题了，请重试！")
                        }
                    }
                } else {
                    page--
                    if(items.size != 0){
                        showError("网络出问题了，请重试！")
                    }
                }
                // Runs after every response, success or not, to pick the list or the empty view by
                // the item count.
                showEmpty()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                hideProgressDialog()
                refreshlayout.finishLoadMore()
                // A network failure is handled like a failed response: page is stepped back and
                // the error shows only over existing results.
                page--
                if(items.size != 0){
                    showError("网络出问题了，请重试！")
                }
                showEmpty()
            }
        })
    }

    private fun showEmpty() {
        // With no items, for example when the first page of a search is empty or fails, the empty
        // view replaces the list.
        val isEmpty = items.size == 0
        recycleview.visibility = if (isEmpty) View.GONE else View.VISIBLE
        emptyview.visibility = if (isEmpty) View.VISIBLE else View.GONE
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        // page is raised before the request; search's callbacks lower it again if that page fails.
        page++
        search(keyword)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        KeyBordUtils.closeSoftkeyboard(this)
    }

    /**
     * Called by MusicSearchSongsBinder when a row is tapped.
     */
    override fun onItemClick(item: Music) {
        playMusic(item)
    }

    /**
     * Shows the message from an error body as a toast; a missing body gives Gson a null string and
     * so a null model and no toast, while malformed JSON is only logged.
     */
    private fun parseErrorBody(response: Response<String>) {

        try {
            val gson = Gson()
            val model =
                gson.fromJson(response.errorBody()?.string(), IFlyErrorModel::class.java)
            if (model != null) {
                ToastUtil.show(this, model.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Asks the current device to play the song by id and source type, sending empty strings for
     * missing values. A success opens the music control screen, an error response has its message
     * toasted, and a network failure only closes the dialog.
     */
    private fun playMusic(music: Music) {

        showProgressDialog()

        IFlyHome.musicControlPlay(
            curDevice?.device_id ?: "",
            music.id ?: "",
            music.source_type ?: "",
            object : ResponseCallback {
                override fun onFailure(call: Call<String>, t: Throwable) {

                    hideProgressDialog()
                }

                override fun onResponse(response: Response<String>) {
                    hideProgressDialog()
                    if (response.isSuccessful) {
                        XCRouter.getInstance()
                            .startUri(this@MusicSearchActivity, RouterJump.getRouteURL("/music/control"))
                    } else {
                        parseErrorBody(response)
                    }
                }
            })
    }
}
