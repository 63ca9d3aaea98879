/*
 * Request body for unbinding a device; deviceType defaults to 1.
 */
package com.dalnetra.module_mine.bean

data class UnbindBean(
    var deviceId:String,
    var deviceType: Int = 1
)
