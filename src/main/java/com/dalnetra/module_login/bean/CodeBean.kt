/*
 * Request body for sendValidateCode, pairing the mobile number with a business type.
 */
package com.dalnetra.module_login.bean

data class CodeBean(
    var mobile: String,
    var bizType: Int,// 业务类型
)
