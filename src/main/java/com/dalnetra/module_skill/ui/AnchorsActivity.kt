/*
 * Shows a two-page ViewPager, with page 0 as the focus page and its count and page 1 as the anchor
 * page, under custom tab headers. selectPosition is the shared state: it comes from the launch
 * bundle, changes on tab clicks and on page swipes, and initTabStatus restyles the tabs from it.
 * initViewPager reads selectPosition, so the bundle value only applies if XActivity calls initData
 * before initView. focusNum is driven by two LiveEventBus events; one sets the total and the other
 * moves it by one, and both rewrite the count label.
 */
package com.dalnetra.module_skill.ui

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.adapter.AnchorFragmentAdapter

@RouterUri(
    path = ["/anchor"]
)
class AnchorsActivity : XActivity<XViewModel>() {

    /**
     * 0 means the focus page and 1 means the anchor page; initTabStatus handles only these two
     * values, so any other value leaves the tab styling as it was.
     */
    var selectPosition = 1

    /**
     * Starts at 0 until a count event arrives; change events adjust whatever value it holds at
     * that moment.
     */
    private var focusNum: Int = 0

    override fun getTrackName(context: Context): String? {
        // The current millis are appended, so each call returns a different name.
        return "C.00013.0.0." + System.currentTimeMillis()
    }

    override fun getTrackProperties(context: Context): Map<String, Any>? {
        return mapOf("eventId" to "C201110013")
    }

    override fun initLayoutId(): Int {
        return R.layout.module_skill_activiy_anchor
    }

    override fun initData(params: Bundle?) {
        super.initData(params)

        // Without "index" (the home feed's "more") it stays on the anchor tab.
        selectPosition = params?.getInt("index", 1) ?: 1
    }

    override fun initViewObservable() {
        super.initViewObservable()

        // Replaces the count outright, so an event carrying 5 shows "(5)".
        LiveEventBus.get("event_anchor_focus_num", Int::class.java).observe(this, Observer {
            focusNum = it

            findViewById<TextView>(R.id.tv_focus_num).text = "($focusNum)"
        })

        // true adds one and false subtracts one, with no clamping: from 5, a false event shows
        // "(4)", and from 0 it would show "(-1)".
        LiveEventBus.get("event_anchor_num_focus_change", Boolean::class.java).observe(this,Observer {
            if (it){
                focusNum ++
            }else{
                focusNum --
            }

            findViewById<TextView>(R.id.tv_focus_num).text = "($focusNum)"
        })
    }

    override fun initView() {
        super.initView()

        //标题栏
        findViewById<XTitleBar>(R.id.title_bar).apply {
            setLeftClickListener(
                View.OnClickListener {
                    onBackPressed()
                }
            )
            setTitle("我的主播")
        }


        // The focus tab and its count label both switch to page 0. Each one disables its own
        // clicks for 1000 ms to absorb repeated taps.
        findViewById<TextView>(R.id.tab_focus).let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    it.isClickable = false
                    selectPosition = 0
                    // setCurrentItem does not fire onPageSelected when the pager is already on
                    // that page, so initTabStatus is called directly to keep the tabs right.
                    findViewById<ViewPager>(R.id.viewpager).currentItem = selectPosition
                    initTabStatus()

                    it.postDelayed({
                        it.isClickable = true
                    },1000)
                }
            })
        }

        findViewById<TextView>(R.id.tv_focus_num).let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    it.isClickable = false
                    selectPosition = 0
                    findViewById<ViewPager>(R.id.viewpager).currentItem = selectPosition
                    initTabStatus()

                    it.postDelayed({
                        it.isClickable = true
                    },1000)
                }
            })
        }

        // Same pattern as the focus tab, but it targets page 1.
        findViewById<TextView>(R.id.tab_anchor).let {
            it.setOnClickListener(object: View.OnClickListener {
                override fun onClick(v: View?) {
                    it.isClickable = false
                    selectPosition = 1
                    findViewById<ViewPager>(R.id.viewpager).currentItem = selectPosition
                    initTabStatus()

                    it.postDelayed({
                        it.isClickable = true
                    },1000)
                }
            })
        }

        initViewPager()
    }

    private fun initViewPager() {
        //适配器
        val pageAdapter = AnchorFragmentAdapter(supportFragmentManager)

        //设置适配器
        findViewById<ViewPager>(R.id.viewpager).adapter = pageAdapter

        // The tabs are styled here because the first currentItem change happens before the
        // listener is attached, so onPageSelected never sees it.
        initTabStatus()
        findViewById<ViewPager>(R.id.viewpager).currentItem = selectPosition

        findViewById<ViewPager>(R.id.viewpager).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                // Swipes write the shared index, so later tab clicks and restyling start from the
                // page actually shown.
                selectPosition = position
                initTabStatus()
            }

        })
    }

    /**
     * The focus tab and its count label are selected together so they always match. INVISIBLE
     * hides an indicator but keeps its space, so the tabs do not shift.
     */
    fun initTabStatus(){
        when(selectPosition){
            0 -> {
                findViewById<TextView>(R.id.tab_focus).isSelected = true
                findViewById<TextView>(R.id.tv_focus_num).isSelected = true
                findViewById<TextView>(R.id.tab_anchor).isSelected = false

                findViewById<View>(R.id.indicator_focus).setVisibility(View.VISIBLE)
                findViewById<View>(R.id.indicator_anchor).setVisibility(View.INVISIBLE)
            }
            1 -> {
                findViewById<TextView>(R.id.tab_focus).isSelected = false
                findViewById<TextView>(R.id.tv_focus_num).isSelected = false
                findViewById<TextView>(R.id.tab_anchor).isSelected = true

                findViewById<View>(R.id.indicator_focus).setVisibility(View.INVISIBLE)
                findViewById<View>(R.id.indicator_anchor).setVisibility(View.VISIBLE)
            }
        }
    }

}
