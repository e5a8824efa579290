package com.evlalix.qurra.data

import androidx.room.Entity
import androidx.room.PrimaryKey

/** The last played position of a track. */
@Entity(tableName = "history")
data class HistoryEntity(
    @PrimaryKey val id: String,
    val styleId: String,
    val surah: Int,
    val positionMs: Long,
    val playedAt: Long,
)
