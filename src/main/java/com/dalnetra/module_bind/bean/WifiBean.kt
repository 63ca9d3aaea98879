/*
 * Holds a Wi-Fi network name and its password, both mutable.
 */
package com.dalnetra.module_bind.bean

data class WifiBean(var name: String, var psw: String)
