/*
 * Holds the auth code response: the code, which may be null, and three Long timing fields.
 */
package com.dalnetra.module_bind_ap.bean

data class AuthCodeBean(
    var authCode: String?,
    var createdAt: Long,
    var expiresIn: Long,
    var interval: Long
)
