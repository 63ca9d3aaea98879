/*
 * Declares the MusicApi interface, which has no members.
 */
package com.dalnetra.module_music.api

interface MusicApi {
}
