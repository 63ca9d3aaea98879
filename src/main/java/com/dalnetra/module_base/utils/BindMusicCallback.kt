/*
 * Receives the outcome of checking whether a music account is bound.
 */
package com.dalnetra.module_base.utils

interface BindMusicCallback {

    fun binded()

    fun noBind()
}
