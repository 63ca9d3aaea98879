/*
 * Serializable pair of an error code and message, both nullable.
 */
package com.dalnetra.module_music.bean

import java.io.Serializable

data class IFlyErrorModel(val code: String?, val message: String?) : Serializable
