/*
 * Wraps a RequestServer passed in at construction; declares nothing else.
 */
package com.dalnetra.module_music.repository

import com.dalnetra.module_base.net.RequestServer

class MusicRepository(private val service: RequestServer) {

}
