/*
 * Wraps one nullable user_id string; it has no other fields.
 */
package com.dalnetra.module_base.model

data class DeviceUserBean(
    var user_id: String?,
)
