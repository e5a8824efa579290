/*
 * Holds one recitation style record as immutable values, compared by value across every field.
 */
package com.evlalix.qurra.data

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "styles")
data class StyleEntity(
    @PrimaryKey val id: String,
    val reciterId: String,
    val label: String,
    val riwayah: String,
    val kind: String,
    val base: String,
    val template: String,
    val complete: Boolean,
    val minutes: Int,
    val licence: String,
    val verifiedAt: String,
)
