/*
 * Carries a vip flag defaulting to false; both nullable URLs have no default and must be passed.
 */
package com.dalnetra.module_base.model

data class MusicVipBean(
    var vip:Boolean=false,
    var redirect_url:String?,
    var musicBannerImgUrl:String?
)
