/*
 * Declares the Room database over the catalogue and history tables at schema version 5, reached
 * through one DAO.
 */
package com.evlalix.qurra.data

import androidx.room.Database
import androidx.room.RoomDatabase

@Database(
    entities = [
        ReciterEntity::class, StyleEntity::class, TrackEntity::class, SurahEntity::class,
        HistoryEntity::class,
    ],
    version = 5,
    exportSchema = true,
)
abstract class QurraDatabase : RoomDatabase() {
    abstract fun dao(): QurraDao
}
