/*
 * Renders a list of ItemModel in a vertical RecyclerView through a MultiTypeAdapter that binds
 * each item with MusicSectionBinder. newInstance stores the list in the arguments under "items".
 * initData reads it back and hands it to the adapter, and initView wires the same adapter instance
 * to the list view.
 */
package com.dalnetra.module_music.ui.fragment

import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.ui.XFragment
import com.dalnetra.module_music.R
import com.dalnetra.module_music.bean.ItemModel
import com.dalnetra.module_music.binder.MusicSectionBinder

import java.io.Serializable

class MusicSectionFragment : XFragment<XViewModel>() {

    companion object {
        fun newInstance(items: MutableList<ItemModel>): MusicSectionFragment {
            val bundle = Bundle()
            // The cast needs the runtime list to implement Serializable (an ArrayList does);
            // otherwise it throws ClassCastException.
            bundle.putSerializable("items", items as Serializable)
            return MusicSectionFragment().also {
                it.arguments = bundle
            }
        }
    }

    override fun initLayoutId(): Int  = R.layout.module_music_fragment_section

    private var items: List<ItemModel>? = null

    /**
     * One adapter per fragment, shared by the view setup and the data loading.
     */
    private var adapter = MultiTypeAdapter()

    override fun initView(view: View?) {
        super.initView(view)
        initRecycleView()
    }

    private fun initRecycleView() {
        requireView().findViewById<RecyclerView>(R.id.recycleview).layoutManager = LinearLayoutManager(context)
        adapter.register(ItemModel::class.java, MusicSectionBinder(context))
        requireView().findViewById<RecyclerView>(R.id.recycleview).adapter = adapter
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        // Reads back the list stored under "items" by newInstance; the cast is unchecked, so
        // element types are not verified here.
        items = params?.getSerializable("items") as List<ItemModel>
        items?.let {
            // The adapter's whole list is replaced, so a full refresh is needed rather than
            // per-item notifications.
            adapter.items = it
            adapter.notifyDataSetChanged()
        }
    }
}
