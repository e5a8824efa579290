/*
 * Reads and rewrites a local catalogue of reciters, their styles, tracks and surahs in Room.
 * Observe queries return Flows that re-emit when their tables change, while replaceCatalogue swaps
 * the whole catalogue inside one transaction so observers never see it half cleared.
 */
package com.evlalix.qurra.data

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import kotlinx.coroutines.flow.Flow

@Dao
interface QurraDao {

    /**
     * Reciters with a bio come first, then those covering more surahs, then by name. styles counts
     * a reciter's styles and completeStyles those marked complete. surahsAvailable counts distinct
     * surahs over all of a reciter's styles, including excluded tracks, so two styles that both
     * cover surah 1 add only one.
     */
    @Query(
        """
        SELECT r.*,
               (SELECT COUNT(*) FROM styles s WHERE s.reciterId = r.id) AS styles,
               (SELECT COUNT(*) FROM styles s WHERE s.reciterId = r.id AND s.complete = 1) AS completeStyles,
               (SELECT COUNT(DISTINCT t.surah) FROM tracks t JOIN styles s ON s.id = t.styleId
                 WHERE s.reciterId = r.id) AS surahsAvailable
        FROM reciters r
        ORDER BY r.bioAr IS NULL ASC, surahsAvailable DESC, r.nameAr ASC
        """
    )
    fun observeReciters(): Flow<List<ReciterRow>>

    /** available counts the style's tracks that are not excluded. */
    @Query(
        """
        SELECT s.*, (SELECT COUNT(*) FROM tracks t WHERE t.styleId = s.id AND t.excluded = 0) AS available
        FROM styles s WHERE s.reciterId = :reciterId ORDER BY s.label ASC
        """
    )
    fun observeStyles(reciterId: String): Flow<List<StyleRow>>

    /**
     * The join adds each track's style label and reciter id, and excluded tracks are left out.
     */
    @Query(
        """
        SELECT t.*, s.label AS styleLabel, s.reciterId AS reciterId
        FROM tracks t JOIN styles s ON s.id = t.styleId
        WHERE t.styleId = :styleId AND t.excluded = 0 ORDER BY t.surah
        """
    )
    fun observeTracks(styleId: String): Flow<List<TrackEntity>>

    // One-shot read of the same rows as observeTracks.
    @Query(
        """
        SELECT t.*, s.label AS styleLabel, s.reciterId AS reciterId
        FROM tracks t JOIN styles s ON s.id = t.styleId
        WHERE t.styleId = :styleId AND t.excluded = 0 ORDER BY t.surah
        """
    )
    suspend fun playableTracks(styleId: String): List<TrackEntity>

    @Query("SELECT * FROM surahs ORDER BY n")
    fun observeSurahs(): Flow<List<SurahEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertReciters(items: List<ReciterEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertStyles(items: List<StyleEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTracks(items: List<TrackEntity>)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSurahs(items: List<SurahEntity>)

    @Query("DELETE FROM reciters")
    suspend fun clearReciters()

    @Query("DELETE FROM styles")
    suspend fun clearStyles()

    @Query("DELETE FROM tracks")
    suspend fun clearTracks()

    @Transaction
    suspend fun replaceCatalogue(
        reciters: List<ReciterEntity>,
        styles: List<StyleEntity>,
        tracks: List<TrackEntity>,
        surahs: List<SurahEntity>,
    ) {
        // Surahs are never cleared, only upserted by id, so surah rows missing from the new list
        // stay.
        clearCatalogue()
        insertSurahs(surahs)
        insertReciters(reciters)
        insertStyles(styles)
        insertTracks(tracks)
    }

    @Transaction
    suspend fun clearCatalogue() {
        // Tracks go before styles and styles before reciters, so child rows are removed before
        // their parents.
        clearTracks()
        clearStyles()
        clearReciters()
    }

    @Query("SELECT r.* FROM reciters r WHERE r.id = :id")
    fun observeReciter(id: String): Flow<ReciterEntity?>

    @Query("SELECT COUNT(*) FROM reciters")
    suspend fun reciterCount(): Int
}
