/*
 * Flat reciter summary row in which styles is an Int rather than the DTO's list.
 */
package com.evlalix.qurra.data

data class ReciterRow(
    val id: String,
    val nameAr: String,
    val nameEn: String,
    val country: String?,
    val styles: Int,
    val completeStyles: Int,
    val surahsAvailable: Int,
)
