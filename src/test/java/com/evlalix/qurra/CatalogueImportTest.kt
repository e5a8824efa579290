/*
 * Checks the catalogue import twice over: once through the Robolectric QurraApp's own start-up
 * seeding, and once against a fresh in-memory database. Because the seeding is not awaited
 * directly, awaitSeed polls the reciter count before any comparison. Rows are read with raw SQL,
 * so the checks do not lean on the DAO's own queries.
 */
package com.evlalix.qurra

import androidx.room.Room
import com.evlalix.qurra.data.Catalogue
import com.evlalix.qurra.data.CatalogueImport
import com.evlalix.qurra.data.QurraDatabase
import com.evlalix.qurra.data.ReciterDto
import com.evlalix.qurra.data.StyleDto
import com.evlalix.qurra.data.SurahDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CatalogueImportTest {
    private val app = RuntimeEnvironment.getApplication() as QurraApp

    /** Each row of [sql] as its columns joined by ",". */
    private fun QurraDatabase.rows(sql: String) = query(sql, null).use { c ->
        generateSequence {
            if (c.moveToNext()) (0 until c.columnCount).joinToString(",") { c.getString(it) } else null
        }.toList()
    }

    /**
     * Row counts of reciters, styles and tracks, in the same order as the file sizes and
     * loadInto's triple they are compared with.
     */
    private fun counts(db: QurraDatabase) =
        listOf("reciters", "styles", "tracks").map { db.rows("SELECT COUNT(*) FROM $it").single().toInt() }

    /**
     * Polls every 50 ms for up to 10 s. On timeout it returns without failing, so the next
     * assertion reports the mismatch.
     */
    private fun awaitSeed(count: Int) {
        val end = System.currentTimeMillis() + 10_000
        while (runBlocking { app.dao.reciterCount() } != count && System.currentTimeMillis() < end) Thread.sleep(50)
    }

    @Test fun firstStartImportsTheBundledCatalogue() {
        val file = CatalogueImport.readAsset(app)
        val styles = file.reciters.flatMap { it.styles }
        val inFile = listOf(file.reciters.size, styles.size, styles.sumOf { it.surahs.size })
        assertEquals(listOf(3, 4, 311), inFile)
        awaitSeed(3)
        assertEquals(inFile, counts(app.db))
        assertEquals(114, app.db.rows("SELECT COUNT(*) FROM surahs").single().toInt())
        // Loading the same file again returns the same counts, so loadInto reports what it stored,
        // not what it added.
        assertEquals(inFile, runBlocking { CatalogueImport.loadInto(app.dao, file) }.toList())
    }

    @Test fun aSecondStartWithRecitersStoredImportsNothing() {
        awaitSeed(3)
        runBlocking { app.dao.clearTracks() }
        app.onCreate()
        // Tracks staying at zero for two seconds shows the restart skipped the import, because a
        // new import would have brought the tracks back.
        repeat(20) { Thread.sleep(100); assertEquals(listOf(3, 4, 0), counts(app.db)) }
    }

    @Test fun loadIntoReplacesTheCatalogueAndUpsertsSurahs() {
        val db = Room.inMemoryDatabaseBuilder(app, QurraDatabase::class.java).build()
        fun catalogue(id: String, base: String, surahs: List<SurahDto>, excluded: List<Int> = emptyList()): Catalogue {
            // Surah 2 is listed twice, yet each load stores two tracks, so a duplicate becomes one
            // track.
            val style = StyleDto("s$id", "حفص", "murattal", "مرتل", base, surahs = listOf(1, 2, 2), excluded = excluded)
            return Catalogue(1, surahs = surahs, reciters = listOf(ReciterDto(id, nameAr = id, styles = listOf(style))))
        }
        val tracks = "SELECT styleId, url, excluded FROM tracks ORDER BY surah"
        runBlocking {
            val surahs = listOf(SurahDto(1, "الفاتحة", 7), SurahDto(2, "البقرة", 286))
            CatalogueImport.loadInto(db.dao(), catalogue("a", "https://h/a", surahs, excluded = listOf(2)))
            // Base a has no trailing slash and base b has one, yet both give a single slash before
            // the three-digit number. The excluded surah 2 is stored as 1.
            assertEquals(listOf("sa,https://h/a/001.mp3,0", "sa,https://h/a/002.mp3,1"), db.rows(tracks))
            val b = catalogue("b", "https://h/b/", listOf(SurahDto(2, "سورة البقرة", 286)))
            assertEquals(Triple(1, 1, 2), CatalogueImport.loadInto(db.dao(), b))
        }
        assertEquals(listOf("b"), db.rows("SELECT id FROM reciters"))
        assertEquals(listOf("sb"), db.rows("SELECT id FROM styles"))
        assertEquals(listOf("sb,https://h/b/001.mp3,0", "sb,https://h/b/002.mp3,0"), db.rows(tracks))
        // Surah 1 survives though b omits it, while surah 2 takes b's name, so surahs are
        // upserted, not replaced.
        assertEquals(listOf("1,الفاتحة", "2,سورة البقرة"), db.rows("SELECT n, name FROM surahs ORDER BY n"))
    }
}
