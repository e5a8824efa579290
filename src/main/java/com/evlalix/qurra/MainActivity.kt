/*
 * Single entry activity that turns on edge-to-edge drawing and hands its whole UI to
 * QurraAppContent.
 *
 * Renders the reciter library: a searchable list of reciters, a detail view of one reciter's
 * recitation styles and surah tracks, and a mini player bar pinned under both. LibraryScreen reads
 * its list and selection state from LibraryViewModel flows and sends user actions back through
 * that model's methods (setQuery, open, close, selectStyle), so the screen keeps no navigation
 * state of its own. Playback runs the other way through PlayerHub: tapping a surah hands the track
 * list to PlayerHub.playTracks, and MiniPlayer watches the MediaController that
 * PlayerHub.controller exposes. The bar takes no space until that controller exists and has a
 * current item.
 */
package com.evlalix.qurra

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import com.evlalix.qurra.data.ReciterRow
import com.evlalix.qurra.player.PlayerHub
import com.evlalix.qurra.ui.theme.QurraColors

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars.
        enableEdgeToEdge()
        setContent { QurraAppContent() }
    }
}

/** The app's theme around LibraryScreen, on ivory, kept clear of the system bars. */
@Composable
fun QurraAppContent() {
    MaterialTheme {
        Box(modifier = Modifier.fillMaxSize().background(QurraColors.Ivory).systemBarsPadding()) {
            LibraryScreen()
        }
    }
}

@Composable
internal fun LibraryScreen() {
    val ctx = LocalContext.current
    val app = QurraApp.from(ctx)
    // The factory runs only when no LibraryViewModel is cached for this owner yet. So app.dao is
    // captured once, and the same instance survives recomposition and configuration changes.
    val vm: LibraryViewModel = viewModel(factory = object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            return LibraryViewModel(app.dao) as T
        }
    })

    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so these
    // values hold their last state while the screen is in the background.
    val reciters by vm.reciters.collectAsStateWithLifecycle()
    val query by vm.query.collectAsStateWithLifecycle()
    val selected by vm.selected.collectAsStateWithLifecycle()
    // The controller is null until PlayerHub has a connection. It is passed to both ReciterDetail
    // and MiniPlayer, and MiniPlayer renders nothing while it is null.
    val controller by PlayerHub.controller.collectAsStateWithLifecycle()

    Column(modifier = Modifier.fillMaxSize()) {
        // With a reciter selected, the header shows that reciter's name and a back button that
        // calls vm.close(). Otherwise it shows the library title and no button.
        Header(
            title = selected?.name ?: "مكتبة القراء",
            onBack = if (selected != null) ({ vm.close() }) else null,
        )

        // weight(1f) gives this area all the height left after the header and the mini player,
        // which keeps the player pinned at the bottom.
        Box(modifier = Modifier.weight(1f)) {
            // The selection picks the content. Null shows the search field and the reciter list.
            // Any selected reciter shows ReciterDetail, with the name falling back to empty text.
            when {
                selected == null -> Column(modifier = Modifier.fillMaxSize()) {
                    OutlinedTextField(
                        value = query,
                        onValueChange = vm::setQuery,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                        singleLine = true,
                        placeholder = { Text("ابحث عن قارئ") },
                    )
                    // Any empty reciter list is shown as the spinner, with the search field kept
                    // above it.
                    if (reciters.isEmpty()) {
                        Loading()
                    } else {
                        LazyColumn(modifier = Modifier.fillMaxWidth().weight(1f)) {
                            // Rows are keyed by reciter id. Ids must be unique in the list or
                            // LazyColumn throws, and stable keys let rows keep their identity as
                            // the query changes the list.
                            items(reciters, key = { it.id }) { r ->
                                ReciterRowItem(r) { vm.open(r) }
                            }
                        }
                    }
                }
                else -> ReciterDetail(vm, controller, selected?.name ?: "", ctx)
            }
        }

        MiniPlayer(controller = controller)
    }
}

@Composable
private fun MiniPlayer(controller: MediaController?) {
    controller ?: return
    // These mirror controller fields as Compose state, because MediaController properties are not
    // observable by Compose. The listener below and sync() write into them.
    var playing by remember { mutableStateOf(false) }
    var title by remember { mutableStateOf("") }
    var artist by remember { mutableStateOf("") }
    var hasItem by remember { mutableStateOf(false) }

    // Copies the controller's current item and play state into the UI state.
    fun sync() {
        title = controller.mediaMetadata.title?.toString().orEmpty()
        artist = controller.mediaMetadata.artist?.toString().orEmpty()
        hasItem = controller.currentMediaItem != null
        playing = controller.isPlaying
    }

    // Keyed on controller, so a new controller gets its own listener and onDispose detaches the
    // old one. Without removeListener, callbacks would keep writing into state of a composition
    // that has left.
    DisposableEffect(controller) {
        val listener = object : Player.Listener {
            // Play/pause changes update only playing. Title, artist and hasItem are re-read only
            // on a media item transition, through sync().
            override fun onIsPlayingChanged(isPlaying: Boolean) { playing = isPlaying }
            override fun onMediaItemTransition(item: MediaItem?, reason: Int) {
                sync()
            }
        }
        controller.addListener(listener)
        // initial snapshot
        sync()
        onDispose { controller.removeListener(listener) }
    }

    // With no current item the bar is hidden entirely, for example before any track has been
    // played.
    if (!hasItem) return

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(QurraColors.IvoryDeep)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(
                title,
                color = QurraColors.Ink,
                style = MaterialTheme.typography.titleMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                artist,
                color = QurraColors.InkSoft,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The toggle and its label both follow the mirrored playing flag, so the button always
        // offers the opposite of the current state.
        TextButton(onClick = {
            if (playing) controller.pause() else controller.play()
        }) {
            Text(if (playing) "إيقاف" else "تشغيل", color = QurraColors.Navy, fontWeight = FontWeight.SemiBold)
        }
        // Moves to the next item in the controller's playlist. At the last item with no repeat
        // mode there is no next item, and the call does nothing.
        TextButton(onClick = { controller.seekToNextMediaItem() }) {
            Text("»")
        }
    }
}

@Composable
private fun Header(title: String, onBack: (() -> Unit)?) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(QurraColors.Navy)
            .padding(horizontal = 16.dp, vertical = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The back button and its spacer appear only when a callback is given, so without one the
        // title starts flush at the edge.
        if (onBack != null) {
            TextButton(onClick = onBack) {
                Icon(
                    Icons.AutoMirrored.Default.ArrowBack,
                    contentDescription = "عودة",
                    tint = QurraColors.Ivory,
                )
            }
            Spacer(modifier = Modifier.width(8.dp))
        }
        Text(
            title,
            color = QurraColors.Ivory,
            fontWeight = FontWeight.SemiBold,
            fontSize = 20.sp,
        )
    }
}

@Composable
private fun Loading() {
    // Fills all the space it is given and centres the spinner. Both the reciter list and the style
    // list use it while empty.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = QurraColors.Gold)
    }
}

@Composable
private fun ReciterRowItem(row: ReciterRow, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(44.dp)
                .clip(CircleShape)
                .background(QurraColors.IvoryDeep),
            contentAlignment = Alignment.Center,
        ) {
            // The first character of the Arabic name serves as the avatar initial. An empty name
            // leaves the circle blank.
            Text(
                row.nameAr.take(1),
                color = QurraColors.Gold,
                fontWeight = FontWeight.Bold,
            )
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(row.nameAr, color = QurraColors.Ink, style = MaterialTheme.typography.titleMedium)
            Text(
                buildString {
                    append("${row.styles} نوع تلاوة · ")
                    append("${row.surahsAvailable} سورة")
                    // The complete-copy segment is added only when the count is positive. With
                    // completeStyles 0, the same reciter shows just the first two segments.
                    if (row.completeStyles > 0) {
                        append(" · ${row.completeStyles} مصحف كامل")
                    }
                },
                color = QurraColors.InkSoft,
                style = MaterialTheme.typography.bodySmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        Text("‹", color = QurraColors.InkSoft, fontSize = 20.sp)
    }
}

@Composable
private fun ReciterDetail(
    vm: LibraryViewModel,
    controller: MediaController?,
    reciterName: String,
    ctx: Context,
) {
    // Each of these four flows is collected separately, so any one of them changing recomposes the
    // detail view.
    val styles by vm.styles.collectAsStateWithLifecycle()
    val styleId by vm.styleId.collectAsStateWithLifecycle()
    val tracks by vm.tracks.collectAsStateWithLifecycle()
    val surahNames by vm.surahNames.collectAsStateWithLifecycle()

    Column(modifier = Modifier.fillMaxSize()) {
        // While styles is empty there is nothing to pick, so the spinner replaces the whole
        // detail. return@Column skips the chips and the track list.
        if (styles.isEmpty()) {
            Loading()
            return@Column
        }
        LazyRow(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 8.dp),
            contentPadding = PaddingValues(horizontal = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            items(styles, key = { it.id }) { s ->
                val active = s.id == styleId
                // The chip whose id matches styleId is drawn bold in navy. Tapping any chip passes
                // its id to vm.selectStyle.
                TextButton(onClick = { vm.selectStyle(s.id) }) {
                    Text(
                        s.label,
                        color = if (active) QurraColors.Navy else QurraColors.InkSoft,
                        fontWeight = if (active) FontWeight.SemiBold else FontWeight.Normal,
                    )
                }
            }
        }

        // With no style chosen yet, a prompt fills the area instead of the track list.
        if (styleId == null) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text("اختر نوع التلاوة", color = QurraColors.InkSoft)
            }
            return@Column
        }

        // The label of the chosen style, or empty if the id is not in styles or has no label. It
        // is passed to playback along with the reciter name.
        val styleLabel = styles.firstOrNull { it.id == styleId }?.label.orEmpty()
        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // itemsIndexed supplies the tapped position. onClick passes the whole tracks list from
            // this composition plus that index, and the surah name falls back to empty when
            // surahNames has no entry.
            itemsIndexed(tracks, key = { _, t -> t.id }) { index, t ->
                SurahRow(
                    number = t.surah,
                    name = surahNames[t.surah].orEmpty(),
                    excluded = t.excluded,
                    onClick = { PlayerHub.playTracks(ctx, tracks, index, reciterName, styleLabel) },
                )
            }
        }
    }
}

/**
 * Excluded tracks are drawn muted, cannot be clicked, and show an unavailable note instead of the
 * play label.
 */
@Composable
private fun SurahRow(number: Int, name: String, excluded: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !excluded, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 36dp centred column keeps names aligned whether the number has one, two or
        // three digits.
        Text(
            arabicDigits(number),
            color = if (excluded) QurraColors.InkSoft else QurraColors.Gold,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            modifier = Modifier.width(36.dp),
        )
        Spacer(Modifier.width(8.dp))
        Text(
            name,
            color = if (excluded) QurraColors.InkSoft else QurraColors.Ink,
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.weight(1f),
        )
        if (excluded) {
            Text(
                "غير متاح حاليًا",
                color = QurraColors.Danger,
                style = MaterialTheme.typography.bodySmall,
            )
        } else {
            Text(
                "تشغيل",
                color = QurraColors.Navy,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * Maps each decimal digit to its Arabic-Indic form by indexing the table with the character's
 * offset from '0'. For 114, the characters '1', '1' and '4' give indices 1, 1 and 4, and the
 * result is "١١٤".
 */
fun arabicDigits(value: Int): String {
    val digits = "٠١٢٣٤٥٦٧٨٩".toCharArray()
    return value.toString().map { digits[it - '0'] }.joinToString("")
}
