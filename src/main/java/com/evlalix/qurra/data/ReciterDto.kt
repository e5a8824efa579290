/*
 * Serializable reciter record; the id and nameAr fields are required, name_ar and name_en map to
 * camelCase fields, and any other omitted key takes its default.
 */
package com.evlalix.qurra.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ReciterDto(
    val id: String,
    val slug: String = "",
    @SerialName("name_ar") val nameAr: String,
    @SerialName("name_en") val nameEn: String = "",
    val country: String? = null,
    val styles: List<StyleDto> = emptyList(),
)
