/*
 * Serializable root of the catalogue document; only version is required, and other missing fields
 * default to empty or null.
 */
package com.evlalix.qurra.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class Catalogue(
    val version: Int,
    @SerialName("generated_at") val generatedAt: String = "",
    val surahs: List<SurahDto> = emptyList(),
    val reciters: List<ReciterDto> = emptyList(),
    val source: SourceDto? = null,
    val audit: AuditDto? = null,
)
