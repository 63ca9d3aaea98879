/*
 * Request body for login and agree; validateCode may be null.
 */
package com.dalnetra.module_login.bean

data class LoginBean(
    var mobile: String,
    var validateCode: String?,
)
