/*
 * Serializable holder of item and type fields, so instances can be put into a Bundle; all fields
 * but id and typeId are nullable.
 */
package com.dalnetra.module_base.model

import java.io.Serializable

data class Category(
    var id: Int,
    var typeId: Int,
    var name: String?,
    var typeName: String?,
    var remark: String?,
    var manualList: MutableList<String>?,
    var coverImg: String?,
    var typeCoverImg: String?,
    var synopsis: String?,
    var xcm: Any?
) : Serializable
