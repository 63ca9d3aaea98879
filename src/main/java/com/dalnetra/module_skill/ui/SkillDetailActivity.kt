/*
 * Shows the details of one Category passed in the launch bundle. initData copies the optional
 * "category", "colors" and "imageUrl" extras into fields, and initView, which reads them
 * afterwards, paints a gradient header, loads the top image, wires the back button and fills the
 * name, type, remark and manual texts. Any extra that is absent leaves its field null, and
 * initView then uses default colors, an empty image source or leaves the text views untouched.
 */
package com.dalnetra.module_skill.ui

import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.lib_image.ImageLoader
import com.dalnetra.module_base.model.Category
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_skill.R
import com.dalnetra.module_skill.resource._0583fe
import com.dalnetra.module_skill.resource._cf4eff

@RouterUri(path = ["/skill_detail"])
class SkillDetailActivity : XActivity<XViewModel>() {

    /**
     * Stays null when the extra is missing, and initView then skips filling every text view.
     */
    var category: Category? = null
    /**
     * Header gradient colors; when absent, initView uses the two module color constants instead.
     */
    var colors: IntArray? = null
    var imageUrl: String? = null

    override fun initData(params: Bundle?) {
        super.initData(params)
        params?.getSerializable("category")?.let { category = it as Category }
        params?.getIntArray("colors")?.let { colors = it }
        params?.getString("imageUrl")?.let { imageUrl = it }
    }

    override fun initLayoutId(): Int {
        return R.layout.module_skill_activiy_skil_detaill
    }

    override fun initView() {
        super.initView()
        val shape: GradientDrawable = GradientDrawable()
        /*设置颜色渐变的方向*/
        shape.gradientType = GradientDrawable.LINEAR_GRADIENT;
        // The gradient runs from the top-right corner to the bottom-left, following the order of
        // the color array.
        shape.orientation = GradientDrawable.Orientation.TR_BL;
        shape.colors = colors ?: intArrayOf(
            _0583fe,
            _cf4eff
        )
        var v_bg: View = findViewById(R.id.v_bg)
        v_bg.background = shape;

        ImageLoader
            .with(this)
            .source(imageUrl ?: "")
            .target(findViewById<ImageView>(R.id.iv_top))
            .build()
            .show()

        val iv_back = findViewById<ImageView>(R.id.iv_back)
        iv_back.setOnClickListener {
            // ignore further taps for one second
            iv_back.isClickable = false
            onBackPressed()
            iv_back.postDelayed({ iv_back.isClickable = true }, 1000L)
        }

        val tv_detail = findViewById<TextView>(R.id.tv_detail)
        tv_detail.movementMethod = ScrollingMovementMethod.getInstance()
        category?.also {
            findViewById<TextView>(R.id.tv_name).text = it.name
            findViewById<TextView>(R.id.tv_category).text = it.typeName
            // A null remark shows the placeholder text rather than an empty view.
            findViewById<TextView>(R.id.tv_des).text = it.remark ?: "暂无"
            val sb: StringBuilder = StringBuilder()
            // Each manual entry is followed by a newline, so ["a", "b"] becomes "a\nb\n". An empty
            // list shows the placeholder, and a null list leaves tv_detail as the layout set it.
            it.manualList?.also {
                if (it.isEmpty()) {
                    findViewById<TextView>(R.id.tv_detail).text = "暂无"
                } else {
                    it.forEach {
                        sb.append(it).append("\n")
                    }
                    findViewById<TextView>(R.id.tv_detail).text = sb.toString()
                }
            }
        }
    }


}
