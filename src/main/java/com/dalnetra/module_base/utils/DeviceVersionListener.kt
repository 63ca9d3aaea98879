package com.dalnetra.module_base.utils

/**
 * Receives a firmware version string or a failure; implementing fail is optional.
 */
interface DeviceVersionListener {

    fun success(version: String)

    fun fail() {}
}
