/*
 * Describes one permission row: its icon, label, on/off state and click handler.
 */
package com.dalnetra.module_bind.bean

import android.view.View

data class PermissionModel(
    // 权限图标
    val iconResId: Int,
    // 权限名称
    val message: String,
    // 权限状态
    val isEnabled: Boolean,
    // 点击事件
    val onClickListener: View.OnClickListener
)
