package com.dalnetra.module_main.bean

import com.dalnetra.module_base.model.Category

/**
 * Wraps a nullable Category list, like HomeBean.recommendSkills holds directly.
 */
data class RecommendSkills(var skills: List<Category>?)
