package com.dalnetra.module_bind

import android.net.wifi.ScanResult

/**
 * Treated as open when capabilities is blank or names none of WPA, WEP or SAE (WPA3).
 */
fun wifiNoPassword(item: ScanResult): Boolean = item.capabilities.trim().isEmpty()
        || (!item.capabilities.contains("WPA") && !item.capabilities.contains("wpa")
        && !item.capabilities.contains("WEP") && !item.capabilities.contains("wep")
        && !item.capabilities.contains("SAE"))
