package com.dalnetra.module_music.bean

/**
 * 导航栏额外属性
 */
data  class TabExtModel (
    var abbr: String?// 首字母
        ,var startPosition : Int//  开始位置
        , var endPosition : Int//  结束位置
        ,var selected : Boolean //  是否选择



)
