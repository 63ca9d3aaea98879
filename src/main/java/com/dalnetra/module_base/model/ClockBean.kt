/*
 * Wraps a mutable list of ClockDetail alerts in one object.
 */
package com.dalnetra.module_base.model

data class ClockBean(
    var alerts: MutableList<ClockDetail>
)
