/*
 * Shows either one song group's paged track list or the device's current playlist, chosen by the
 * showSongs argument, and sends play commands for the device id stored under "device_id". initData
 * reads the arguments and then registers the list binders. onActivityCreated fetches the player
 * state first, so the current track is known before getSongs or getPlayList fills the adapter.
 * Status events from LiveEventBus and every finished load pass through updateMusic, which marks
 * the matching row as selected and copies one playing flag onto every row.
 */
package com.dalnetra.module_music.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import com.google.gson.Gson
import com.iflytek.home.sdk.IFlyHome
import com.iflytek.home.sdk.callback.ResponseCallback
import com.jeremyliao.liveeventbus.LiveEventBus
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_image.ImageLoader
import com.dalnetra.lib_util.toast.ToastUtil
import com.dalnetra.lib_util.util.SPUtils
import com.dalnetra.module_base.model.Music
import com.dalnetra.module_base.model.MusicData
import com.dalnetra.module_base.model.MusicStatusBean
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.IFlyErrorModel
import com.dalnetra.module_music.bean.MusicPlayListModel
import com.dalnetra.module_music.bean.MusicSongModel
import com.dalnetra.module_music.binder.MusicSongsBinder
import com.dalnetra.module_music.binder.MusicSongsEndBinder
import retrofit2.Call
import retrofit2.Response

/**
 *   desc   : 播放列表页面
 */
class MusicSongsFragment : XFragment<XViewModel>(), OnRefreshListener, MusicSongsBinder.MusicSongsListener,
    OnRefreshLoadMoreListener {

    /**
     * Receives the player state parsed by getMusicControlState; model is null when the body parses
     * to nothing.
     */
    interface Callback {
        fun onResponse(model: MusicData?)
    }

    /**
     * Its items are replaced as a whole: by items in song mode, or by the fetched playlist in
     * playlist mode.
     */
    private var adapter = MultiTypeAdapter()
    private var groupId = ""
    /**
     * True shows the group's songs and header; false shows the device playlist.
     */
    private var showSongs = true
    /**
     * Collects every loaded song page in order, plus a plain Any() end marker; getSongs only
     * appends to it.
     */
    private var items = mutableListOf<Any>()
    /**
     * The track the device reports as current; its isPlaying flag is what getSongs and getPlayList
     * pass back into updateMusic.
     */
    private var curMusic: Music? = null
    private var needRefresh = true
    /**
     * Raised before each load-more request and read as the page to fetch, and lowered again when
     * that request fails; onRefresh asks for page 1 without changing it.
     */
    private var curPageNo = 1
    /**
     * A page holding fewer songs than this is treated as the last one.
     */
    private var curPageSize = 20
    private var tagId = 0

    override fun initLayoutId(): Int {
        return R.layout.module_music_fragment_songs
    }

    override fun onLoadMore(refreshLayout: RefreshLayout) {
        curPageNo++
        getSongs(groupId, curPageNo)
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        getSongs(groupId, 1)
    }

    override fun initView(view: View?) {
        super.initView(view)
        requireView().findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout).setOnLoadMoreListener(this)

        val playListView = requireView().findViewById<TextView>(R.id.tv_play_list)
        // ignore further clicks for one second
        playListView.setOnClickListener {
            playListView.isClickable = false
            // With an empty list there is nothing to play, so the click only starts the one-second
            // lock.
            if (adapter.items.isNotEmpty()) {
                if (showSongs) {
                    // Passes a null media id for the whole group; playlist mode passes an empty id
                    // instead.
                    musicControlPlayGroup(null, groupId)
                } else {
                    playPlaylist("")
                }
            }
            playListView.postDelayed({ playListView.isClickable = true }, 1000L)
        }
    }

    private fun initRecycleView() {
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        // This runs at the end of initData, after groupId is set, because MusicSongsBinder
        // receives the id when it is built.
        adapter.register(Music::class, MusicSongsBinder(context, groupId, this))
        // Registering Any::class gives the end marker its own row type.
        adapter.register(Any::class, MusicSongsEndBinder())
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The first load waits for the player state so the current track can be highlighted as
        // soon as rows arrive. If that request fails or returns an error, no list is loaded at
        // all.
        getMusicControlState(object : Callback {
            override fun onResponse(model: MusicData?) {
                curMusic = model?.music
                // A null model leaves curMusic null, so no row is marked later.
                curMusic?.isPlaying = model != null && model.music_player?.playing == true
                if (showSongs) {
                    getSongs(groupId, 1)

                } else {
                    getPlayList()
                }
            }
        })
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        params?.getString("groupId")?.let {
            groupId = it
        }
        tagId = params?.getInt("tagId") ?: tagId
        // Bundle.getBoolean yields false for a missing key, so the field defaults apply only when
        // there is no arguments bundle.
        showSongs = params?.getBoolean("showSongs") ?: showSongs
        needRefresh = params?.getBoolean("needRefresh") ?: needRefresh
        // The play-all button and the header container appear only in song mode.
        requireView().findViewById<TextView>(R.id.tv_play_list).visibility =
            if (showSongs) View.VISIBLE else View.GONE
        requireView().findViewById<RelativeLayout>(R.id.rl_container).visibility =
            if (!showSongs) View.GONE else View.VISIBLE
        initRecycleView()
    }

    /**
     * Runs for every status event while it is registered. The third argument is true exactly in
     * playlist mode, where rl_container is hidden, so a current track that is not in the list
     * causes the playlist to be reloaded.
     */
    private val observer = Observer<MusicStatusBean> {
        curMusic = it?.data?.music
        updateMusic(
            it?.data?.music_player?.playing == true,
            curMusic,
            requireView().findViewById<RelativeLayout>(R.id.rl_container).visibility == View.GONE
        )
    }

    override fun initViewObservable() {
        super.initViewObservable()
        // observeForever is not tied to a lifecycle, so onDestroy must remove this same observer
        // instance.
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).observeForever(observer)
    }

    /**
     * A null model returns before any row is touched, so the previous selection stays. With check
     * set and no row matching model.id, getPlayList is called to refresh the list.
     */
    private fun updateMusic(
        isPlaying: Boolean = false,
        model: Music?,
        check: Boolean = false
    ) {
        curMusic = model
        if (model == null) {
            return
        }
        var anyMusicSelected = false
        // The safe cast skips entries that are not Music, such as the end marker.
        adapter.items.mapNotNull { it as? Music }.forEach {
            it.isPlaying = isPlaying
            it.isSelected = false
            if (model.id == it.id) {
                it.isSelected = true
                anyMusicSelected = true
            }
        }
        if (check && !anyMusicSelected) {
            getPlayList()
        }
        adapter.notifyDataSetChanged()
    }

    /**
     * Only page 1 shows the progress dialog; later pages rely on the load-more footer. Header
     * views are filled from the parsed group, and the page's songs are appended to items.
     */
    private fun getSongs(groupId: String?, page: Int) {
        if (page == 1) {
            showProgressDialog()
        }
        IFlyHome.getSongs(
            groupId ?: "",
            page,
            curPageSize,
            object : ResponseCallback {
                override fun onResponse(response: Response<String>) {
                    hideProgressDialog()
                    // An answer that comes after the view is gone (off screen or closed) has no
                    // list to fill.
                    if (view == null) return
                    if (response.isSuccessful) {
                        val gson: Gson = Gson()
                        val list = gson.fromJson(response.body(), MusicSongModel::class.java)
                        list?.let { model ->
                            ImageLoader.with(context).source(model.image ?: "")
                                .placeholder(R.drawable.music_group_default_image)
                                .imageRadiusPx(context?.resources?.getDimensionPixelOffset(R.dimen.qb_px_16) ?: 0)
                                .target(requireView().findViewById<ImageView>(R.id.iv_image)).build().show()
                            requireView().findViewById<ImageView>(R.id.iv_image_cd).visibility = View.VISIBLE
                            requireView().findViewById<TextView>(R.id.tv_name).text = model.name
                            requireView().findViewById<TextView>(R.id.tv_from).text = model.from
                            requireView().findViewById<TextView>(R.id.tv_from).compoundDrawablePadding =
                                resources.getDimension(R.dimen.qb_px_6).toInt()

                        }
                        list?.items?.let {
                            items.addAll(it)
                            // Example: with a page size of 20, pages of 20, 20 and 7 songs give 47
                            // rows plus one end marker, and load-more is switched off after the
                            // third page.
                            if (it.size < curPageSize) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout)
                                    .setEnableLoadMore(false)
                                items.add(Any())
                            }
                            adapter.items = items
                            adapter.notifyDataSetChanged()
                            updateMusic(curMusic?.isPlaying ?: false, curMusic, false)
                        }
                        // The empty view shows only when page 1 parsed to a list whose items is
                        // present but empty; a null body, null items or any later page hide it.
                        requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility =
                            if (page != 1 || list == null || list.items == null || list.items.isNotEmpty()) View.GONE else View.VISIBLE
                        requireView().findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout).finishLoadMore()
                    } else {
                        // Undoes the increment made by onLoadMore, so the next load-more asks for
                        // the same page again; page-1 requests never moved the counter.
                        if (page != 1) curPageNo--
                        requireView().findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout).finishLoadMore()
                    }

                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideProgressDialog()
                    if (page != 1) curPageNo--
                    view?.findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout)?.finishLoadMore()
                }

            }
        )
    }

    private fun getPlayList() {
        // The playlist arrives in one piece, with no progress dialog, and failures are ignored.
        // Because isSuccessful is not checked, an error response has a null body, Gson returns
        // null, and only finishLoadMore runs.
        IFlyHome.getPlayList(SPUtils.getData("device_id", ""), object : ResponseCallback {
            override fun onResponse(response: Response<String>) {
                // As in getSongs: once the view is gone there is no list to fill.
                if (view == null) return
                val gson: Gson = Gson()
                val list = gson.fromJson(response.body(), MusicPlayListModel::class.java)
                list?.let {
                    if (it.playlist != null) {
                        adapter.items = it.playlist
                        adapter.notifyDataSetChanged()
                        // Load-more is turned off whenever total is at least the number of rows
                        // received; for example, a total of 12 with 12 rows.
                        if (it.total >= adapter.items.size) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout)
                                ?.setEnableLoadMore(false)
                        }
                        updateMusic(curMusic?.isPlaying ?: false, curMusic, false)
                    }
                }
                requireView().findViewById<SmartRefreshLayout>(R.id.bottomRefreshlayout)?.finishLoadMore()
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
            }
        })
    }

    /**
     * Fetches the current state first, so tapping the track that is already current sends no
     * command. Any other row triggers a group play in song mode or a playlist play otherwise.
     */
    override fun onItemClick(groupId: String?, item: Music) {
        getMusicControlState(object : Callback {
            override fun onResponse(model: MusicData?) {
                if (showSongs) {
                    if (
                        item.id != model?.music?.id
                    ) {
                        musicControlPlayGroup(item.id, groupId)
                    }
                } else {
                    if (
                        item.id != model?.music?.id
                    ) {
                        playPlaylist(item.id)
                    }
                }
            }
        })
    }

    /**
     * Only a successful response reaches the callback. An HTTP error shows a toast through
     * parseErrorBody, and a network failure ends with no callback.
     */
    private fun getMusicControlState(callback: Callback) {
        IFlyHome.getMusicControlState(
            SPUtils.getData("device_id", ""),
            object : ResponseCallback {
                override fun onResponse(response: Response<String>) {
                    if (response.isSuccessful) {
                        val gson: Gson = Gson()
                        val model = gson.fromJson(response.body(), MusicData::class.java)
                        callback.onResponse(model)
                    } else parseErrorBody(response)
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                }

            }
        )
    }

    /**
     * The progress dialog is hidden on every outcome, and an HTTP error shows its message as a
     * toast.
     */
    fun musicControlPlayGroup(
        mediaId: String?,
        groupId: String?
    ) {
        showProgressDialog()
        IFlyHome.musicControlPlayGroup(
            SPUtils.getData("device_id", ""),
            mediaId,
            groupId ?: "",
            object : ResponseCallback {
                override fun onResponse(response: Response<String>) {
                    hideProgressDialog()
                    if (!response.isSuccessful) parseErrorBody(response)
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideProgressDialog()
                }

            }
        )
    }

    /**
     * A null mediaId is sent as an empty string; the dialog and error handling match
     * musicControlPlayGroup.
     */
    fun playPlaylist(
        mediaId: String?
    ) {
        showProgressDialog()
        IFlyHome.playPlaylist(
            SPUtils.getData("device_id", ""),
            mediaId ?: "",
            object : ResponseCallback {
                override fun onResponse(response: Response<String>) {
                    hideProgressDialog()
                    if (!response.isSuccessful) parseErrorBody(response)
                }

                override fun onFailure(call: Call<String>, t: Throwable) {
                    hideProgressDialog()
                }

            }
        )
    }

    /**
     * Any exception while reading or parsing the error body is printed rather than thrown, so
     * callers never see it.
     */
    private fun parseErrorBody(response: Response<String>) {
        try {
            val gson: Gson = Gson()
            val errorModel = gson.fromJson(response.errorBody()?.string(), IFlyErrorModel::class.java)
            errorModel?.let {
                ToastUtil.show(activity, it.message)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LiveEventBus.get("event_music_status_change", MusicStatusBean::class.java).removeObserver(observer)
    }

    companion object {
        /**
         * tagId is not put into the arguments, so initData reads 0 for it. showSongs defaults to
         * false, which means playlist mode.
         */
        fun newInstance(groupId: String?, showSongs: Boolean = false, needRefresh: Boolean = true): MusicSongsFragment {
            val args = Bundle()
            args.putString("groupId", groupId)
            args.putBoolean("showSongs", showSongs)
            args.putBoolean("needRefresh", needRefresh)
            val fragment = MusicSongsFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
