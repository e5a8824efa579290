/*
 * Keeps the browse selection (search text, chosen reciter, chosen style) in mutable state flows
 * and derives the reciter, style and track lists from DAO flows keyed on it. flatMapLatest drops
 * the previous style or track query whenever a selection changes, so only rows for the newest
 * selection arrive. Each derived list keeps its upstream alive for five seconds after the last
 * collector leaves, which covers brief gaps such as a configuration change. Callers open a reciter
 * before choosing a style, and opening or closing a reciter clears the style.
 */
package com.evlalix.qurra

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evlalix.qurra.data.QurraDao
import com.evlalix.qurra.data.ReciterRow
import com.evlalix.qurra.data.StyleRow
import com.evlalix.qurra.data.TrackEntity
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * Browse state read from Room: reciters, the selected reciter's styles,
 * and the selected style's tracks. Each level is a Flow that re-emits when
 * the underlying data changes.
 */
class LibraryViewModel(private val dao: QurraDao) : ViewModel() {

    /**
     * Starts empty, so reciters first emits the unfiltered list.
     */
    private val _query = MutableStateFlow("")
    val query: StateFlow<String> = _query.asStateFlow()

    private val _selected = MutableStateFlow<SelectedReciter?>(null)
    val selected: StateFlow<SelectedReciter?> = _selected.asStateFlow()

    private val _styleId = MutableStateFlow<String?>(null)
    val styleId: StateFlow<String?> = _styleId.asStateFlow()

    /** Level 1: reciters, filtered by the search query on either name. */
    val reciters: StateFlow<List<ReciterRow>> =
        combine(dao.observeReciters(), _query) { list, q ->
            if (q.isBlank()) list
            else list.filter {
                // A case-insensitive substring test on either name, so a query of "ab" keeps a row
                // whose English name contains "AB".
                it.nameAr.contains(q, ignoreCase = true) ||
                    it.nameEn.contains(q, ignoreCase = true)
            }
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Level 2: the selected reciter's styles. */
    val styles: StateFlow<List<StyleRow>> =
        selected.flatMapLatest { r ->
            if (r == null) flowOf(emptyList()) else dao.observeStyles(r.reciterId)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Level 3: one style's tracks. */
    val tracks: StateFlow<List<TrackEntity>> =
        styleId.flatMapLatest { s ->
            if (s == null) flowOf(emptyList()) else dao.observeTracks(s)
        }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyList())

    /** Surah names by number, for labelling. */
    val surahNames: StateFlow<Map<Int, String>> =
        dao.observeSurahs()
            .map { list -> list.associate { it.n to it.name } }
            .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), emptyMap())

    fun setQuery(value: String) { _query.value = value }

    fun open(reciter: ReciterRow) {
        // Clearing the style here stops tracks from showing a style from the previous reciter, and
        // tracks stays empty until selectStyle runs.
        _selected.value = SelectedReciter(reciter.id, reciter.nameAr)
        _styleId.value = null
    }

    fun close() {
        _selected.value = null
        _styleId.value = null
    }

    /**
     * Only the track level changes; the selected reciter and its styles list are left as they are.
     */
    fun selectStyle(id: String) { _styleId.value = id }
}
