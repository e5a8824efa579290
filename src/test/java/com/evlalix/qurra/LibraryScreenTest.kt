/*
 * Drives MainActivity's reciter library through Compose semantics, finding rows by their text and
 * comparing each row's texts joined by " | ". Every test first waits for the three bundled
 * reciters. importTwoReciters then swaps in a two-reciter catalogue through loadInto and waits for
 * the list to follow, so what gets checked is how the screen reacts to the database.
 */
package com.evlalix.qurra

import androidx.compose.ui.test.SemanticsNodeInteractionsProvider
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.semantics.SemanticsProperties
import com.evlalix.qurra.data.Catalogue
import com.evlalix.qurra.data.CatalogueImport
import com.evlalix.qurra.data.ReciterDto
import com.evlalix.qurra.data.ReciterEntity
import com.evlalix.qurra.data.StyleDto
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The texts of each node that holds [text], in screen order, joined by " | ". */
fun SemanticsNodeInteractionsProvider.rows(text: String) =
    onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes()
        .map { n -> n.config[SemanticsProperties.Text].joinToString(" | ") }

/** Waits until the list shows the three reciters of the bundled catalogue. */
fun ComposeTestRule.awaitBundledReciters() = waitUntil(10_000) { rows("نوع تلاوة").size == 3 }

@RunWith(RobolectricTestRunner::class)
class LibraryScreenTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    /** Waits for the bundled catalogue, then replaces it with one of two reciters. */
    private fun importTwoReciters() {
        rule.awaitBundledReciters()
        // A style's label is its id, so a test can tap a style by a text such as x2.
        fun style(id: String, surahs: List<Int>, complete: Boolean = false, excluded: List<Int> = emptyList()) =
            StyleDto(id, "حفص", "murattal", id, "file:///q/$id", surahs = surahs, excluded = excluded, complete = complete)
        // x2 covers surahs 2 to 4 with 4 excluded, and x1 covers 1 to 3 and is marked complete.
        val x = listOf(style("x2", listOf(2, 3, 4), excluded = listOf(4)), style("x1", listOf(1, 2, 3), complete = true))
        val catalogue = Catalogue(
            1,
            reciters = listOf(
                ReciterDto("y", nameAr = "ياسر", nameEn = "Yasser", styles = listOf(style("y1", listOf(1)))),
                ReciterDto("x", nameAr = "خالد", nameEn = "Khalid", styles = x),
            ),
        )
        runBlocking { CatalogueImport.loadInto(QurraApp.from(rule.activity).dao, catalogue) }
        // Two rows instead of three shows loadInto dropped the bundled reciters.
        rule.waitUntil(10_000) { rule.rows("نوع تلاوة").size == 2 }
    }

    @Test fun listShowsTheBundledReciterCountsInOrder() {
        rule.awaitBundledReciters()
        rule.onNodeWithText("مكتبة القراء").assertExists()
        // Each row reads initial, name, counts, chevron. The complete-copy count appears only when
        // it is nonzero, as the third row shows.
        assertEquals(
            listOf(
                "ع | عبد الباسط عبد الصمد | 2 نوع تلاوة · 114 سورة · 1 مصحف كامل | ‹",
                "م | مشاري راشد العفاسي | 1 نوع تلاوة · 114 سورة · 1 مصحف كامل | ‹",
                "م | محمود خليل الحصري | 1 نوع تلاوة · 38 سورة | ‹",
            ),
            rule.rows("نوع تلاوة"),
        )
    }

    @Test fun importedCountsTakeDistinctSurahsAndABioComesFirst() {
        importTwoReciters()
        // Khalid counts 4 surahs, the union of 2, 3, 4 and 1, 2, 3 taken once each, with the
        // excluded 4 still counted. drop and take keep only the name and counts.
        assertEquals(
            listOf("خالد | 2 نوع تلاوة · 4 سورة · 1 مصحف كامل", "ياسر | 1 نوع تلاوة · 1 سورة"),
            rule.rows("نوع تلاوة").map { it.split(" | ").drop(1).take(2).joinToString(" | ") },
        )
        // The same id, now with a bio, must move Yasser above Khalid.
        val withBio = ReciterEntity("y", "", "ياسر", "Yasser", null, bioAr = "سيرة")
        runBlocking { QurraApp.from(rule.activity).dao.insertReciters(listOf(withBio)) }
        rule.waitUntil(10_000) { rule.rows("نوع تلاوة").first().contains("ياسر") }
    }

    @Test fun searchNarrowsByEitherNameIgnoringCase() {
        rule.awaitBundledReciters()
        val field = rule.onNode(hasSetTextAction())
        // Mixed case that matches none of the Arabic names checks that search also reads the
        // English name and ignores case.
        field.performTextReplacement("afASY")
        rule.waitUntil(5_000) { rule.rows("نوع تلاوة").size == 1 }
        assertEquals("مشاري راشد العفاسي", rule.rows("نوع تلاوة").single().split(" | ")[1])
        field.performTextReplacement("الحصري")
        rule.waitUntil(5_000) { rule.rows("نوع تلاوة").singleOrNull()?.contains("محمود خليل الحصري") == true }
        // A query of spaces alone brings back all three reciters, as an empty one would.
        field.performTextReplacement("  ")
        rule.waitUntil(5_000) { rule.rows("نوع تلاوة").size == 3 }
    }

    @Test fun openingAReciterShowsItsStylesAndBackClosesIt() {
        rule.awaitBundledReciters()
        rule.onNodeWithText("عبد الباسط عبد الصمد").performClick()
        rule.waitUntil(5_000) { rule.rows("مجود").isNotEmpty() }
        // The name now sits in exactly one node, so the list rows are gone.
        assertEquals(listOf("عبد الباسط عبد الصمد"), rule.rows("عبد الباسط"))
        // Only nodes whose whole text is a style label are kept, and they must come in this order.
        assertEquals(listOf("مجود", "مرتل"), rule.rows("م").filter { it == "مجود" || it == "مرتل" })
        rule.onNodeWithText("اختر نوع التلاوة").assertExists()
        rule.onNodeWithContentDescription("عودة").performClick()
        rule.waitUntil(5_000) { rule.rows("نوع تلاوة").size == 3 }
        rule.onNodeWithText("مكتبة القراء").assertExists()
    }

    @Test fun choosingAStyleListsItsPlayableSurahsInOrder() {
        importTwoReciters()
        rule.onNodeWithText("خالد").performClick()
        rule.waitUntil(5_000) { rule.rows("x2").isNotEmpty() }
        rule.onNodeWithText("x2").performClick()
        rule.waitUntil(5_000) { rule.rows("تشغيل").isNotEmpty() }
        // Surah 4 is left out because x2 excludes it. Numbers show in Arabic-Indic digits.
        assertEquals(listOf("٢ | البقرة | تشغيل", "٣ | آل عمران | تشغيل"), rule.rows("تشغيل"))
    }
}
