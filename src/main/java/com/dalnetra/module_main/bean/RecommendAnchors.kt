package com.dalnetra.module_main.bean

import com.dalnetra.module_base.model.AnchorBean

/**
 * Wraps a nullable AnchorBean list, the type HomeBean.recommendAnchors holds directly.
 */
data class RecommendAnchors(var anchors:List<AnchorBean>?)
