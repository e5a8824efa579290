/*
 * Owns the app's one playback chain: an ExoPlayer in a MediaSession, both made on the application
 * context the first time something is played, and a MediaController connected to that session.
 * controller stays null until that controller has connected; the mini player watches it.
 */
package com.evlalix.qurra.player

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.session.MediaController
import androidx.media3.session.MediaSession
import com.evlalix.qurra.arabicDigits
import com.evlalix.qurra.data.TrackEntity
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

object PlayerHub {
    private val _controller = MutableStateFlow<MediaController?>(null)
    val controller: StateFlow<MediaController?> = _controller.asStateFlow()

    private var future: ListenableFuture<MediaController>? = null

    /** Plays every track in order from index, once the controller has connected. */
    fun playTracks(
        context: Context,
        tracks: List<TrackEntity>,
        index: Int,
        reciterName: String,
        styleLabel: String,
    ) {
        val items = tracks.map { t ->
            val metadata = MediaMetadata.Builder()
                .setTitle("سورة ${arabicDigits(t.surah)}")
                .setArtist(reciterName)
                .setAlbumTitle(styleLabel)
                .build()
            MediaItem.Builder().setUri(t.url).setMediaId(t.id).setMediaMetadata(metadata).build()
        }
        val app = context.applicationContext
        // The first call builds the session and starts connecting; later calls reuse that future.
        val f = future ?: run {
            val session = MediaSession.Builder(app, ExoPlayer.Builder(app).build()).build()
            MediaController.Builder(app, session.token).buildAsync().also { future = it }
        }
        f.addListener({
            val c = f.get()
            _controller.value = c
            c.setMediaItems(items, index, 0L)
            c.prepare()
            c.play()
        }, ContextCompat.getMainExecutor(app))
    }
}
