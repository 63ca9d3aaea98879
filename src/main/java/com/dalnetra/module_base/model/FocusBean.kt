/*
 * Pairs a non-null integer anchorId with a nullable device id and device name.
 */
package com.dalnetra.module_base.model

data class FocusBean(
    var anchorId: Int,
    var deviceId: String?,
    var deviceName : String?
)
