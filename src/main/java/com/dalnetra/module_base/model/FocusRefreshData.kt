/*
 * Holds a mutable focus flag together with the integer id it belongs to.
 */
package com.dalnetra.module_base.model

data class FocusRefreshData(
    //关注结果
    var focus: Boolean,
    //主播id
    var id: Int
)
