package com.evlalix.qurra.data

import kotlinx.serialization.Serializable

/** Provenance block; every field optional and defaults to an empty string. */
@Serializable
data class SourceDto(val name: String = "", val api: String = "", val licence: String = "", val note: String = "")
