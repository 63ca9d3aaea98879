/*
 * Carries a focus result flag, an optional message, a position, an id and a nullable AnchorBean.
 */
package com.dalnetra.module_base.model

data class FocusResultBean(
    var result: Boolean,
    var msg: String?,
    var position: Int,
    var id: Int,
    var anchorBean: AnchorBean?
)
