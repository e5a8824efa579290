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
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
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

    /** Two seconds of 8 kHz 16-bit mono silence as a WAV file. */
    private fun wav(file: File) {
        val data = 8000 * 2 * 2
        val b = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
        b.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
            .putShort(1).putShort(1).putInt(8000).putInt(16000).putShort(2).putShort(16)
            .put("data".toByteArray()).putInt(data)
        file.writeBytes(b.array())
    }

    /** Waits for [condition] while the clock moves on, so that the player's timed work runs. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); condition() }

    private fun button(label: String) = rule.onNode(SemanticsMatcher.expectValue(SemanticsProperties.Text, listOf(AnnotatedString(label))))

    @Test fun tappingASurahPlaysTheStyleFromThereUnderTheMiniPlayer() {
        (1..3).forEach { wav(File(dir.root, "00$it.wav")) }
        rule.waitUntil(10_000) { rule.rows("نوع تلاوة").size == 3 }
        val style = StyleDto("w", "حفص", "murattal", "مرتل", dir.root.toURI().toString(), "{surah:03d}.wav", listOf(1, 2, 3))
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
        until { c.isPlaying }
        button("إيقاف").performClick()
        until { !c.isPlaying }
        button("تشغيل").assertExists()
        button("تشغيل").performClick()
        until { c.isPlaying }
        button("إيقاف").assertExists()
        button("»").performClick()
        until { rule.rows("سورة ٣").isNotEmpty() }
        assertEquals(2, c.currentMediaItemIndex)
    }
}
