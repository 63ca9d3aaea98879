package com.dalnetra.module_music.viewmodel

import com.dalnetra.lib_base.viewmodel.XViewModel

/**
 * The constructor argument is only kept as a private property. Nothing else is declared here.
 */
class MusicViewModel(private val repository: MusicViewModel):XViewModel() {
}
