package com.dalnetra.module_instruction.bean

import java.io.Serializable

/**
 * @Description: Ai语音识别错误数据model
 */
data class IFlyErrorModel(val code: String?, val message: String?) : Serializable {
}
