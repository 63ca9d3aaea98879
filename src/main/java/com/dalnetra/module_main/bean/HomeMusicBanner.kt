package com.dalnetra.module_main.bean

import java.io.Serializable

/**
 * Carries one non-null banner URL and is Serializable for Java serialization.
 */
data class HomeMusicBanner(var musicBannerImgUrl: String) : Serializable
