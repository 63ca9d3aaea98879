/*
 * Holds one non-null playing flag, so callers must always supply it.
 */
package com.dalnetra.module_base.model

import java.io.Serializable

data class MusicPlayer (
    var playing:Boolean
):Serializable
