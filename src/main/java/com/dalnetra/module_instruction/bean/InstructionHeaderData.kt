/*
 * Serializable header holding a single non-null text value.
 */
package com.dalnetra.module_instruction.bean

import java.io.Serializable

data class InstructionHeaderData(var text: String) : Serializable
