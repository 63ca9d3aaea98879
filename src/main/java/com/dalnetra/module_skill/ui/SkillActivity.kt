/*
 * Lists SkillBean items in a RecyclerView placed inside a MotionLayout with pull-to-refresh.
 * initRecycleView wires the adapter to the items list and starts a load, and onRefresh repeats
 * that load. Results reach skillObserver, which fills items and shows the list, or shows the empty
 * view. The observer also sets the motion progress and enables or disables the transition, while
 * the transition listener turns refresh on or off from the progress.
 */
package com.dalnetra.module_skill.ui

import android.view.View
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.drakeet.multitype.MultiTypeAdapter
import com.gyf.immersionbar.ImmersionBar
import com.sankuai.waimai.router.annotation.RouterUri
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.dalnetra.module_base.model.SkillBean
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.binder.SkillBinder
import com.dalnetra.module_skill.viewmodel.SkillViewModel
import kotlinx.android.synthetic.main.module_skill_activiy_skil.*

@RouterUri(
    path = ["/skill"]
)
class SkillActivity : XActivity<SkillViewModel>(), OnRefreshListener {
    // The adapter holds this same list object, so the observer mutates it in place and then
    // notifies. Assigning a new list here would disconnect it from the adapter.
    private var items = ArrayList<SkillBean>()
    // Assigned in initRecycleView. If skillObserver receives a non-empty list before that, reading
    // it throws UninitializedPropertyAccessException.
    private lateinit var adapter: MultiTypeAdapter

    override fun initLayoutId(): Int = R.layout.module_skill_activiy_skil

    override fun initViewObservable() {
        super.initViewObservable()

        viewModel.skillList.observe(this, skillObserver)
    }

    override fun initView() {
        super.initView()

        ImmersionBar.with(this).titleBar(findViewById<View>(R.id.v_status_bar)).init()

        refreshlayout.setOnRefreshListener(this)

        iv_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Blocks repeat taps for 1000 ms while the activity is going back.
                iv_back.isClickable = false
                onBackPressed()

                iv_back.postDelayed({
                    iv_back.isClickable = true
                }, 1000)
            }
        })

        initRecycleView()

        // pull-to-refresh is only allowed while the motion layout is near its start state
        motion_base.setTransitionListener(object : MotionLayout.TransitionListener {
            override fun onTransitionCompleted(p0: MotionLayout?, p1: Int) {
                // Uses the settled progress with the same 0.1 threshold as onTransitionChange, so,
                // for example, a transition ending at 0.05 keeps refresh enabled.
                if (motion_base.progress < 0.1f) {
                    refreshlayout.setEnableRefresh(true)
                } else {
                    refreshlayout.setEnableRefresh(false)
                }
            }

            override fun onTransitionChange(
                p0: MotionLayout?,
                p1: Int,
                p2: Int,
                progress: Float
            ) {
                if (progress < 0.1f) {
                    refreshlayout.setEnableRefresh(true)
                } else {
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
    }

    // Ends the refresh spinner before branching, so a pull finishes even when the result is empty.
    var skillObserver: Observer<List<SkillBean>> = Observer { entityList ->
        refreshlayout.finishRefresh()

        if (entityList.isNotEmpty()) {
            motion_base.progress = 0f
            motion_base.enableTransition(R.id.trans_skill, true)

            // A result of 3 beans replaces the whole list with those 3; no merge with earlier data
            // takes place.
            items.clear()
            items.addAll(entityList)
            adapter.notifyDataSetChanged()

            recycleview.visibility = View.VISIBLE
            emptyview.hide()

        } else {
            // On an empty result the old items stay in the list, but the RecyclerView is hidden
            // behind the empty view.
            motion_base.progress = 1f
            motion_base.enableTransition(R.id.trans_skill, false)

            recycleview.visibility = View.GONE
            emptyview.show()

        }
    }


    private fun initRecycleView() {
        recycleview.layoutManager = LinearLayoutManager(this)
        adapter = MultiTypeAdapter()
        adapter.register(SkillBean::class.java, SkillBinder())
        adapter.items = items
        recycleview.adapter = adapter

        // The first load starts only after the adapter is attached, so the first result has
        // somewhere to be shown.
        viewModel.loadSkillList()
    }

    override fun onRefresh(refreshLayout: RefreshLayout) {
        // The reload's result goes through skillObserver, which is what stops the refresh spinner.
        viewModel.loadSkillList()

    }

}
