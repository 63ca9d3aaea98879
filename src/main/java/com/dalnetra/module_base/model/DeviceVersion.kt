package com.dalnetra.module_base.model

/**
 * @description: 设备版本
 */
data class DeviceVersion(
    var firmware_version:String?
)
