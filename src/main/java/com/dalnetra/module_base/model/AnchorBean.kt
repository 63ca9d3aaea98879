/*
 * Data holder for id, name, optional cover image and focus flag.
 */
package com.dalnetra.module_base.model

data class AnchorBean(
    var id: Int,
    var name: String,
    var coverImg: String?,
    var focusFlag: Boolean = false,
    var xcm: Any?,
)
