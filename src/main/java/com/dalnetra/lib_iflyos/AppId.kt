/*
 * Holds one app ID constant for each environment, and getAppId chooses among them.
 */
package com.dalnetra.lib_iflyos

object AppId {
    const val devAppId = "YOUR_IFLYOS_APP_ID"
    const val releaseAppId = "YOUR_IFLYOS_APP_ID"
    const val greyAppId = "YOUR_IFLYOS_GREY_APP_ID"
    const val dailyAppId = "YOUR_IFLYOS_DAILY_APP_ID"
}
