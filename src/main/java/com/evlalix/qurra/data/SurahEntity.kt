/*
 * Mirrors SurahDto's fields, but makkia here has no default value.
 */
package com.evlalix.qurra.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "surahs")
data class SurahEntity(
    @PrimaryKey val n: Int,
    val name: String,
    val ayahs: Int,
    val makkia: Boolean,
)
