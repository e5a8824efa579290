/*
 * Carries surah data through kotlinx serialization.
 */
package com.evlalix.qurra.data

import kotlinx.serialization.Serializable

/**
 * Input without a makkia key decodes it as false.
 */
@Serializable
data class SurahDto(val n: Int, val name: String, val ayahs: Int, val makkia: Boolean = false)
