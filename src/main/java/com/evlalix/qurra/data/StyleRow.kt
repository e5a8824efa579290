/*
 * Holds a smaller style record that adds an integer available count.
 */
package com.evlalix.qurra.data

data class StyleRow(
    val id: String,
    val label: String,
    val riwayah: String,
    val kind: String,
    val complete: Boolean,
    val minutes: Int,
    val available: Int,
)
