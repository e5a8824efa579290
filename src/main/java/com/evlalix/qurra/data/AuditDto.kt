package com.evlalix.qurra.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Audit metadata: number of checked links, excluded surahs and the rule applied. */
@Serializable
data class AuditDto(
    @SerialName("checked_links") val checkedLinks: Int = 0,
    @SerialName("excluded_surahs") val excludedSurahs: Int = 0,
    val rule: String = "",
)
