package com.evlalix.qurra

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.text.AnnotatedString
import com.evlalix.qurra.data.Catalogue
import com.evlalix.qurra.data.CatalogueImport
import com.evlalix.qurra.data.ReciterDto
import com.evlalix.qurra.data.StyleDto
import com.evlalix.qurra.player.PlayerHub
import java.io.File
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val dir = TemporaryFolder()

    /**
     * About 18 hours of 8 kHz 16-bit mono silence as a WAV file, its zeros left to setLength. Robolectric's
     * audio track takes audio as fast as it is read, so a track must be long to stay playing.
     */
    private fun wav(file: File) {
        val data = 1 shl 30
        val b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        RandomAccessFile(file, "rw").use { it.write(b.array()); it.setLength(44L + data) }
    }

    /** Waits for [condition] while the clock moves on, so that the player's timed work runs. */
    private fun until(condition: () -> Boolean) =
        rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS); condition() }

    private fun label(text: String) =
        SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(text)))
    private fun button(text: String) = rule.onNode(label(text))
    private fun shows(text: String) = rule.onAllNodes(label(text)).fetchSemanticsNodes().isNotEmpty()

    @Test fun tappingASurahPlaysTheStyleFromThereUnderTheMiniPlayer() {
        (1..3).forEach { wav(File(dir.root, "00$it.wav")) }
        rule.awaitBundledReciters()
        val base = dir.root.toURI().toString()
        val style = StyleDto("w", "حفص", "murattal", "مرتل", base, "{surah:03d}.wav", listOf(1, 2, 3))
        val catalogue = Catalogue(1, reciters = listOf(ReciterDto("r", nameAr = "القارئ", styles = listOf(style))))
        runBlocking { CatalogueImport.loadInto(QurraApp.from(rule.activity).dao, catalogue) }
        rule.waitUntil(10_000) { rule.rows("نوع تلاوة").size == 1 }
        rule.onNodeWithText("القارئ").performClick()
        rule.waitUntil(5_000) { rule.rows("مرتل").isNotEmpty() }
        rule.onNodeWithText("مرتل").performClick()
        rule.waitUntil(5_000) { rule.rows("البقرة").isNotEmpty() }
        rule.onNodeWithText("البقرة").performClick()

        rule.waitUntil(10_000) { rule.rows("سورة ٢").isNotEmpty() }
        assertEquals(2, rule.rows("القارئ").size) // the header and the mini player
        val c = PlayerHub.controller.value!!
        assertEquals(listOf("w_1", "w_2", "w_3"), (0 until c.mediaItemCount).map { c.getMediaItemAt(it).mediaId })
        assertEquals(1, c.currentMediaItemIndex)
        until { shows("إيقاف") }
        assertTrue(c.isPlaying)
        // Buffering can turn the label back for a moment, so the tap is tried until the controller pauses.
        until { runCatching { button("إيقاف").performClick() }; !c.playWhenReady }
        rule.waitUntil(5_000) { shows("تشغيل") }
        button("تشغيل").performClick()
        rule.waitUntil(5_000) { c.playWhenReady }
        button("»").performClick()
        rule.waitUntil(5_000) { c.currentMediaItemIndex == 2 }
    }
}
