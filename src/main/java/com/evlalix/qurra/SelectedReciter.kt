/*
 * Holds a reciter id and name as one value, compared by both fields.
 */
package com.evlalix.qurra

data class SelectedReciter(val reciterId: String, val name: String)
