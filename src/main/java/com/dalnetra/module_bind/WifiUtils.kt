package com.dalnetra.module_bind

import android.net.wifi.ScanResult

/**
 * Treated as open when capabilities is blank or names neither WPA nor WEP.
 */
fun wifiNoPassword(item: ScanResult): Boolean = item.capabilities.trim().isEmpty()
        || (!item.capabilities.contains("WPA") && !item.capabilities.contains("wpa")
        && !item.capabilities.contains("WEP") && !item.capabilities.contains("wep"))
