/*
 * Holds a nullable value, text and name; Serializable, so it can travel through Java
 * serialization.
 */
package com.dalnetra.module_instruction.bean

import java.io.Serializable

data class InstructionOptTypeDetail(
    var value: String?,
    var text: String?,
    var name: String?
): Serializable
