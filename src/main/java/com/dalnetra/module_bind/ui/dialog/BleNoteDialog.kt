/*
 * Shows a title-less note dialog that neither back press nor an outside touch can dismiss, built
 * from a fixed layout and centered style.
 */
package com.dalnetra.module_bind.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Window
import android.widget.ImageView

import com.example.module_bind.R
import com.dalnetra.module_base.ui.XDialogFragment

class BleNoteDialog: XDialogFragment(){

    private var ivClose: ImageView? = null
    private var mDialog: Dialog? = null

    override fun createDialog(): Dialog? {
        // Builds the Dialog only once; later calls return the cached instance.
        if (mDialog == null) {
            mDialog = Dialog(requireContext(), R.style.CenterDialogStyle)
            mDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            mDialog!!.setContentView(R.layout.module_bind_dialog_ble_note)
            mDialog!!.setCanceledOnTouchOutside(false)
            mDialog!!.setCancelable(false)
        }
        return mDialog
    }

    override fun initActivityCreated(savedInstanceState: Bundle?) {
        // Blocks cancelling at the fragment level too, beside the Dialog's own settings.
        isCancelable = false
    }

}
