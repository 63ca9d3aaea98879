/*
 * Holds an instruction error as a single nullable message.
 */
package com.dalnetra.module_instruction.bean

data class InstructionError(var message: String?)
