/*
 * Immutable four-field record with value-based equality from the data class.
 */
package com.evlalix.qurra.data

data class FavoriteEntity(
    val id: String,
    val kind: String,
    val ref: String,
    val createdAt: Long
)
