/*
 * Serializable instruction payload holding an execution type, exec data, token and operations.
 */
package com.dalnetra.module_instruction.bean

import java.io.Serializable

data class InstructionData(var execType: String?, var execData: InstructionExecData?, var token: String?,
        var operations: List<InstructionOperation>? = ArrayList()
    ) : Serializable {
}
