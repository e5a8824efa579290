/*
 * Holds one immutable track record, compared by value across all fields.
 */
package com.evlalix.qurra.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tracks")
data class TrackEntity(
    @PrimaryKey val id: String,
    val styleId: String,
    val surah: Int,
    val url: String,
    val excluded: Boolean,
)
