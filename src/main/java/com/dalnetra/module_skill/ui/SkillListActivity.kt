/*
 * Lists the skills of one category group. initData reads the "name" text and the "categorys" list
 * from the launch bundle. initView then shows the name as both subtitle and title and builds a
 * RecyclerView whose rows SkillListBinder draws from each Category.
 */
package com.dalnetra.module_skill.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.drakeet.multitype.MultiTypeAdapter
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.binder.SkillListBinder

@RouterUri(path = ["/skill_list"])
class SkillListActivity : XActivity<XViewModel>() {

    private var name: String = ""
    private lateinit var adapter: MultiTypeAdapter
    /**
     * Filled in initData and handed to the adapter as its item list, so initData must run before
     * initRecycleView for rows to appear.
     */
    private val items = ArrayList<Category>()

    override fun initData(params: Bundle?) {
        super.initData(params)
        params?.getString("name")?.let { name = it }
        // A missing or null "categorys" extra leaves items empty, which gives an empty list rather
        // than an error.
        params?.let {
            (it.getSerializable("categorys") as List<Category>?)?.also {
                items.addAll(it)
            }
        }
    }

    override fun initLayoutId(): Int {
        return R.layout.module_skill_activiy_skill_list
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.tv_des).text = name
        // The title bar's left button leaves the screen the same way the system back key does.
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        findViewById<XTitleBar>(R.id.title_bar).setTitle(name)
        initRecycleView()
    }

    private fun initRecycleView() {

        findViewById<RecyclerView>(R.id.recycleview).setLayoutManager(
            LinearLayoutManager(this)
        )

        adapter = MultiTypeAdapter()

        adapter.register(
            Category::class.java,
            SkillListBinder()
        )
        adapter.items = items
        findViewById<RecyclerView>(R.id.recycleview).setAdapter(adapter)

    }

}
