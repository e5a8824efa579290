/*
 * Plain reciter record that holds no styles; bioAr is null unless supplied.
 */
package com.evlalix.qurra.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "reciters")
data class ReciterEntity(
    @PrimaryKey val id: String,
    val slug: String,
    val nameAr: String,
    val nameEn: String,
    val country: String?,
    val bioAr: String? = null,
)
