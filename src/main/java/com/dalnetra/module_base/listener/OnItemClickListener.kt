/*
 * Reports a clicked item together with its position and view.
 */
package com.dalnetra.module_base.listener

import android.view.View

interface OnItemClickListener <T>{
    fun onItemClick(position: Int, view: View, item: T)
}
