/*
 * Holds speaker volume and mute flag, serializable through java.io.Serializable.
 */
package com.dalnetra.module_base.model

import java.io.Serializable

data class Speaker(var volume:Int, var mute:Boolean) :Serializable
