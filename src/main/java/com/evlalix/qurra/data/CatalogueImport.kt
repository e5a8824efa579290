/*
 * Import runs as two steps: readAsset decodes the asset into a Catalogue, and loadInto flattens
 * its nested reciters and styles into entity lists before a single dao call replaces the stored
 * catalogue.
 */
package com.evlalix.qurra.data

import android.content.Context
import kotlinx.serialization.json.Json

/**
 * Reads the bundled catalogue asset, builds track URLs from a style's base
 * and file name template, and loads the catalogue into the database.
 */
object CatalogueImport {
    /**
     * Unknown keys are ignored so that fields in the asset with no matching DTO property don't
     * fail decoding.
     */
    private val json = Json { ignoreUnknownKeys = true }

    fun readAsset(context: Context): Catalogue {
        val text = context.assets.open("catalogue.json").bufferedReader().use { it.readText() }
        return json.decodeFromString(text)
    }

    fun trackUrl(base: String, template: String, surah: Int): String {
        // Only the exact token {surah:03d} is replaced, zero-padded to three digits; for example,
        // with base .../a/ and template {surah:03d}.mp3, surah 7 gives .../a/007.mp3.
        val name = template.replace("{surah:03d}", surah.toString().padStart(3, '0'))
        return base.trimEnd('/') + "/" + name
    }

    /** Loads the catalogue into the database. Returns (reciters, styles, tracks). */
    suspend fun loadInto(dao: QurraDao, catalogue: Catalogue): Triple<Int, Int, Int> {
        val reciters = arrayListOf<ReciterEntity>()
        val styles = arrayListOf<StyleEntity>()
        val tracks = arrayListOf<TrackEntity>()

        catalogue.reciters.forEach { r ->
            reciters += ReciterEntity(r.id, r.slug, r.nameAr, r.nameEn, r.country)
            r.styles.forEach { s ->
                styles += StyleEntity(
                    s.id,
                    r.id,
                    s.label,
                    s.riwayah,
                    s.kind,
                    s.base,
                    s.template,
                    s.complete,
                    s.minutes,
                    s.licence,
                    s.verifiedAt
                )
                // Excluded surahs still get a track; they are only flagged, and the set makes each
                // membership check cheap.
                val excluded = s.excluded.toSet()
                // Repeated surah numbers are dropped so each track id, style id plus surah, is
                // unique within a style.
                s.surahs.distinct().forEach { n ->
                    tracks += TrackEntity(
                        "${s.id}_$n",
                        s.id,
                        n,
                        trackUrl(s.base, s.template, n),
                        n in excluded
                    )
                }
            }
        }

        val surahs = catalogue.surahs.map { SurahEntity(it.n, it.name, it.ayahs, it.makkia) }
        // The returned counts come from the built lists, not from what the dao stores.
        dao.replaceCatalogue(reciters, styles, tracks, surahs)
        return Triple(reciters.size, styles.size, tracks.size)
    }
}
