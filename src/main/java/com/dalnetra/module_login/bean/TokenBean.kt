/*
 * Response payload of getAppToken, holding the access and refresh tokens and their timing values.
 */
package com.dalnetra.module_login.bean

data class TokenBean(
    var accessToken: String,
    var createdAt: Long,
    var expiresIn: Long,
    var refreshToken: String,
    var tokenType: String,
)
