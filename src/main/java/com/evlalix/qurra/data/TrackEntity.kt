/*
 * Holds one immutable track record, compared by value across all fields.
 */
package com.evlalix.qurra.data

data class TrackEntity(
    val id: String,
    val styleId: String,
    val surah: Int,
    val url: String,
    val excluded: Boolean,
)
