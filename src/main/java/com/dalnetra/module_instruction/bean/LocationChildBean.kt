/*
 * Serializable location tree node with a value, a label and nested child nodes.
 */
package com.dalnetra.module_instruction.bean

import java.io.Serializable

data class LocationChildBean(
    var value: String?,
    var label: String?,
    var children: MutableList<LocationChildBean>? = mutableListOf()
) : Serializable
