/*
 * Holds one serializable recitation style record: identifiers, a base location, a file name
 * template, covered and excluded surahs, and source metadata.
 */
package com.evlalix.qurra.data

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding requires only the first five keys; omitted later keys take their defaults, and
 * verifiedAt is read from the key verified_at.
 */
@Serializable
data class StyleDto(
    val id: String,
    val riwayah: String,
    val kind: String,
    val label: String,
    val base: String,
    /** File name template; by default the surah number padded to three digits */
    val template: String = "{surah:03d}.mp3",
    val surahs: List<Int> = emptyList(),
    val excluded: List<Int> = emptyList(),
    val complete: Boolean = false,
    val minutes: Int = 0,
    val source: String = "",
    val licence: String = "",
    @SerialName("verified_at") val verifiedAt: String = "",
)
