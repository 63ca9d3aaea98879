/*
 * Defines opaque ARGB color constants and groups them into two-color pairs for skill items.
 */
package com.dalnetra.module_skill.resource

import androidx.annotation.ColorInt

/**
 * Hex literals with an FF alpha byte exceed Int.MAX_VALUE, so Kotlin types them as Long. toInt()
 * keeps the same 32 bits as a negative Int, which is the form a ColorInt takes.
 */
@ColorInt
const val _7685fe = 0xFF7685FE.toInt()
@ColorInt
const val _1abef7 = 0xFF1ABEF7.toInt()
@ColorInt
const val _07a7ed = 0xFF07A7ED.toInt()
@ColorInt
const val _f46690 = 0xFFF46690.toInt()
@ColorInt
const val _ee4f64 = 0xFFEE4F64.toInt()
@ColorInt
const val _ffae80 = 0xFFFFAE80.toInt()
@ColorInt
const val _fd9379 = 0xFFFD9379.toInt()
@ColorInt
const val _0583fe = 0xFF0583FE.toInt()
@ColorInt
const val _f479c9 = 0xFFF479C9.toInt()
@ColorInt
const val _e943ab = 0xFFE943AB.toInt()
@ColorInt
const val _3dada9 = 0xFF3DADA9.toInt()
@ColorInt
const val _5eccc9 = 0xFF5ECCC9.toInt()
@ColorInt
const val _cf4eff = 0xFFCF4EFF.toInt()
@ColorInt
const val _8590fe = 0xFF8590FE.toInt()

/**
 * Six pairs of two colors each, so a caller indexing this array must stay within 0..5.
 */
val skillColors = arrayOf(
    intArrayOf(_1abef7, _07a7ed),
    intArrayOf(_ffae80, _fd9379),
    intArrayOf(_8590fe, _7685fe),
    intArrayOf(_f46690, _ee4f64),
    intArrayOf(_f479c9, _e943ab),
    intArrayOf(_5eccc9, _3dada9)
)
