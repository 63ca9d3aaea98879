/*
 * Edits a text label. The screen opens with the label from the mark parameter and keeps the delete
 * icon and commit button in step with the field. On commit it posts the trimmed label on the
 * event_clock_mark bus and closes.
 */
package com.dalnetra.module_mine.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.sankuai.waimai.router.annotation.RouterUri
import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_base.ui.XActivity
import com.dalnetra.module_base.widget.XTitleBar
import com.dalnetra.module_mine.R

@RouterUri(path = ["/user/clock_mark"])
class ClockMarkActivity : XActivity<XViewModel>() {
    /**
     * Starting label taken from the mark parameter; it is null when the screen is opened without
     * one.
     */
    private var mark:String? =null;
    override fun initLayoutId(): Int {
        return R.layout.mine_clock_mark
    }

    override fun initData(params: Bundle?) {
        super.initData(params)
        mark= params?.getString("mark")
        findViewById<EditText>(R.id.ed_mark).setText(mark)
        // An absent or empty mark hides the delete icon and disables commit, matching what the
        // text watcher does later.
        findViewById<ImageView>(R.id.iv_delete).visibility = if(mark.isNullOrEmpty())View.GONE else View.VISIBLE
        findViewById<TextView>(R.id.commit_btn).isEnabled = !mark.isNullOrEmpty()
    }

    override fun initView() {
        super.initView()
        findViewById<XTitleBar>(R.id.title_bar).setTitle("标签")
        findViewById<XTitleBar>(R.id.title_bar).setLeftClickListener(View.OnClickListener {
            onBackPressed()
        })

        findViewById<EditText>(R.id.ed_mark).addTextChangedListener(object : TextWatcher{
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Runs after every edit, including setText from the delete icon, so clearing the field
            // also hides the icon and disables commit.
            override fun afterTextChanged(s: Editable?) {
                findViewById<ImageView>(R.id.iv_delete).visibility = if(s.isNullOrEmpty())View.GONE else View.VISIBLE
                findViewById<TextView>(R.id.commit_btn).isEnabled = !s.isNullOrEmpty()
            }

        })
        findViewById<ImageView>(R.id.iv_delete).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                p0?.isClickable = false
                findViewById<EditText>(R.id.ed_mark).setText("")
                p0?.postDelayed(object : Runnable {
                    override fun run() {
                        p0?.isClickable = true
                    }
                }, 1000L)
            }
        })
        findViewById<TextView>(R.id.commit_btn).setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                p0?.isClickable = false
                // A field of only spaces still enables commit, because the watcher does not trim.
                // Trimming here turns it into an empty string: "  " becomes "" and "Wake " becomes
                // "Wake".
                var text:String = findViewById<EditText>(R.id.ed_mark).text.toString().trim()
                if(text.isNullOrEmpty()){
                    // An empty label falls back to the fixed default text 闹钟 (alarm clock).
                    text= "闹钟"
                }
                // Listeners on event_clock_mark receive the label; this screen returns nothing
                // through an activity result.
                LiveEventBus.get<String>("event_clock_mark").post(text)
                finish()

                p0?.postDelayed(object : Runnable {
                    override fun run() {
                        p0?.isClickable = true
                    }
                }, 1000L)
            }
        })
    }
}
