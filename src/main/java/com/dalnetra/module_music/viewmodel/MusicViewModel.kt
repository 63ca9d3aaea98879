/*
 * Wraps a MusicRepository in an XViewModel subclass that declares no members of its own.
 */
package com.dalnetra.module_music.viewmodel

import com.dalnetra.lib_base.viewmodel.XViewModel
import com.dalnetra.module_music.repository.MusicRepository

class MusicViewModel(private val repository: MusicRepository):XViewModel() {
}
