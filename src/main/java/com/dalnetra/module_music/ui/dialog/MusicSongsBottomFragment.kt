/*
 * Shows a MusicSongsFragment with showSongs = false inside a full-width, bottom-anchored dialog,
 * for a group id passed through newInstance arguments. onCreate sets the frameless style.
 * onCreateView reads the id and makes a tap on the background dismiss. onActivityCreated attaches
 * or re-shows the child and fits the status-bar view with ImmersionBar. onResume then sizes and
 * places the window.
 */
package com.dalnetra.module_music.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.gyf.immersionbar.ImmersionBar
import com.dalnetra.module_music.R
import com.dalnetra.module_music.ui.fragment.MusicSongsFragment

class MusicSongsBottomFragment : DialogFragment() {

    companion object {
        fun newInstance(groupId: String?): MusicSongsBottomFragment {
            return MusicSongsBottomFragment().apply {
                arguments = Bundle().also {
                    it.putString("groupId", groupId)
                }
            }
        }
    }

    private var fragment: MusicSongsFragment? = null

    private var vStatusBar: View? = null

    private var groupId = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.module_music_dialog_songs, null, false)
        // With no argument, toString() on the null result gives the text "null", and that text is
        // what reaches the child fragment.
        groupId = arguments?.getString("groupId").toString()
        vStatusBar = rootView.findViewById(R.id.v_status_bar)
        rootView.findViewById<View>(R.id.v_bg).setOnClickListener {
            dismiss()
        }
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)


        // The child fragment is created once and kept, so later calls show the existing instance
        // instead of adding it again. One restored with this dialog is that instance.
        if (fragment == null) {
            fragment = childFragmentManager.findFragmentById(R.id.fl_container) as MusicSongsFragment?
                ?: MusicSongsFragment.newInstance(groupId, showSongs = false)
        }
        // A child not yet attached is added to the container; one already attached, for example
        // after a restore, is just shown again.
        if (fragment != null) {
            if (fragment!= null && !fragment!!.isAdded) {
                childFragmentManager.beginTransaction().also {
                    it.add(R.id.fl_container, fragment!!)
                    it.commit()
                }
            } else {
                childFragmentManager.beginTransaction().also {
                    it.show(fragment!!)
                    it.commit()
                }
            }
        }
        // Runs after the view exists, so vStatusBar is available to be sized for the status bar.
        ImmersionBar.with(this)
            .titleBar(vStatusBar)
            .init()
    }

    override fun onResume() {
        super.onResume()
        // The attributes are read first, changed in apply, then assigned back, because the window
        // only picks them up on reassignment. dimAmount 0 leaves the screen behind undimmed.
        val attributes = dialog?.window?.attributes
        dialog?.setCanceledOnTouchOutside(true)
        dialog?.window?.setBackgroundDrawableResource(android.R.color.transparent)

        dialog?.window?.attributes = attributes?.apply {
            width = WindowManager.LayoutParams.MATCH_PARENT
            gravity = Gravity.BOTTOM
            dimAmount = 0.0f
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle has to run here, before the dialog is built, for the style to take effect.
        setStyle(STYLE_NO_FRAME, R.style.BottomSheetDialogStyle)

    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            // Exceptions from showing, such as an IllegalStateException after state was saved, are
            // printed and the dialog simply does not appear.
            super.show(manager, tag)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
