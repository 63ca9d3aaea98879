package com.dalnetra.module_base.utils

import com.dalnetra.module_base.model.DeviceModel

/**
 * Receives the parsed device list; onFail does nothing by default.
 */
interface DevicesCallback {

    fun onSuccess(model: DeviceModel)

    fun onFail() {}

}
