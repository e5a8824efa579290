/*
 * Mirrors SurahDto's fields, but makkia here has no default value.
 */
package com.evlalix.qurra.data

data class SurahEntity(
    val n: Int,
    val name: String,
    val ayahs: Int,
    val makkia: Boolean,
)
