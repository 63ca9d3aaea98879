/*
 * Data class pairing an index and a name with a select flag that starts false.
 */
package com.dalnetra.module_base.model

data class ClockRepeat(
        var index: Int,
        var name: String,
        var select: Boolean = false
)
