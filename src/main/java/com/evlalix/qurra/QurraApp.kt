/*
 * Builds the Room database once per process and exposes it and its DAO through the application
 * object, which from() reaches from any context. Seeding runs on an IO coroutine after onCreate
 * returns, so early readers may see an empty catalogue until the import finishes.
 */
package com.evlalix.qurra

import android.app.Application
import android.content.Context
import androidx.room.Room
import com.evlalix.qurra.data.CatalogueImport
import com.evlalix.qurra.data.QurraDao
import com.evlalix.qurra.data.QurraDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Application class that owns the single Room database and its DAO,
 * plus an IO scope for background work.
 */
class QurraApp : Application() {

    lateinit var db: QurraDatabase
        private set
    lateinit var dao: QurraDao
        private set

    /**
     * SupervisorJob keeps one failed launch from cancelling the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    override fun onCreate() {
        super.onCreate()
        db = Room.databaseBuilder(this, QurraDatabase::class.java, "qurra.db")
            // Schema changes wipe the database instead of migrating it.
            .fallbackToDestructiveMigration()
            .build()
        dao = db.dao()

        // Seed the catalogue from the bundled asset when no reciters are stored yet.
        scope.launch {
            // The count check means the asset is imported on first run, or again after a
            // destructive migration empties the tables.
            if (dao.reciterCount() == 0) {
                CatalogueImport.loadInto(dao, CatalogueImport.readAsset(this@QurraApp))
            }
        }
    }

    companion object {
        /** Returns the application instance from any context. */
        fun from(context: Context): QurraApp = context.applicationContext as QurraApp
    }
}
