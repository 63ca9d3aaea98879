/*
 * Holds the nullable feature switches returned by the global switch endpoint.
 */
package com.dalnetra.module_mine.bean

data class MineInvisibleBean(
    var smartHome: Boolean?,
    var customInstruction: Boolean?,
    var instructionNumberLimit: Boolean?
)
