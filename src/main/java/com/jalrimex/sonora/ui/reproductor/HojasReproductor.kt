/*
 * Builds three modal bottom sheets for the player: a queue list, a sleep-timer picker and a lyrics
 * viewer. Each sheet opens at full height and reports the user's choices through callbacks without
 * touching playback itself. The caller owns the queue, the timer deadline and the lyrics lookup,
 * and it decides when each sheet is shown or removed. The queue sheet draws one private row
 * composable per track and passes list positions, not tracks, back to the caller. The lyrics sheet
 * is the only one with its own state: it runs the supplied suspend lookup and switches between
 * loading, not-found and lyrics views.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalrimex.sonora.playback.Pista
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave
import kotlinx.coroutines.CancellationException

/**
 * Bottom sheet de la cola de reproducción. Lista las pistas encoladas con
 * portada, título y artista. Tocar una pista la elige; el botón de la fila la quita.
 */
@Composable
fun ColaBottomSheet(
    cola: List<Pista>,
    indiceActual: Int,
    onElegir: (Int) -> Unit,
    onQuitar: (Int) -> Unit,
    onCerrar: () -> Unit,
) {
    // skipPartiallyExpanded = true makes the sheet open straight to full height instead of
    // stopping half open; the other two sheets make the same choice.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // A swipe down or a tap on the scrim only calls onCerrar, so the caller must stop composing
    // this sheet for it to go away.
    ModalBottomSheet(
        onDismissRequest = onCerrar,
        sheetState = sheetState,
        containerColor = superficie,
    ) {
        Column(Modifier.fillMaxWidth().padding(bottom = 10.dp)) {
            Row(
                Modifier.fillMaxWidth().padding(20.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(Icons.AutoMirrored.Filled.QueueMusic, null, tint = acento)
                Text("Cola de reproducción", color = textoFuerte, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.weight(1f))
                Text("${cola.size} pistas", color = textoSuave, fontSize = 12.sp)
            }
            // An empty queue shows a centred message instead of the list, and indiceActual is not
            // read at all.
            if (cola.isEmpty()) {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    Text("La cola está vacía", color = textoSuave, fontSize = 13.sp)
                }
            } else {
                // The list has a fixed 500dp height whatever its length, so a long queue scrolls
                // inside the sheet.
                LazyColumn(
                    Modifier.fillMaxWidth().height(500.dp)
                ) {
                    // Keys are track ids, which keeps each row tied to its track when tracks are
                    // removed or reordered; LazyColumn throws on duplicate keys, so each id may
                    // appear only once in the queue. Callbacks send the position: with
                    // indiceActual = 2 the third row is highlighted, and tapping the first row
                    // calls onElegir(0).
                    itemsIndexed(cola, key = { _, p -> p.id }) { i, pista ->
                        FilaCola(
                            pista = pista,
                            esActual = i == indiceActual,
                            onClick = { onElegir(i) },
                            onQuitar = { onQuitar(i) }
                        )
                    }
                }
            }
        }
    }
}

/**
 * Draws one queue row with a cover, the title and the artist, then either a remove button or a
 * playing indicator. The whole row is clickable, but the IconButton handles its own taps, so
 * pressing remove does not also choose the track.
 */
@Composable
private fun FilaCola(
    pista: Pista,
    esActual: Boolean,
    onClick: () -> Unit,
    onQuitar: () -> Unit,
) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Portada mini
        if (!pista.portadaUrl.isNullOrBlank()) {
            // The image is loaded only when the URL is neither null nor blank; otherwise the
            // same-sized placeholder box below is drawn, so every row keeps its layout.
            AsyncImage(
                model = pista.portadaUrl,
                contentDescription = null,
                modifier = Modifier.size(42.dp).clip(RoundedCornerShape(6.dp)),
                contentScale = ContentScale.Crop
            )
        } else {
            Box(
                Modifier.size(42.dp).clip(RoundedCornerShape(6.dp)).background(superficieAlta),
                contentAlignment = Alignment.Center
            ) { Icon(Icons.Default.MusicNote, null, Modifier.size(20.dp), tint = textoSuave) }
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the text column all remaining width, which keeps the trailing button at
        // the right edge, and maxLines = 1 keeps every row one line per text.
        Column(Modifier.weight(1f)) {
            Text(
                pista.titulo,
                color = if (esActual) acento else textoFuerte,
                fontSize = 13.sp,
                fontWeight = if (esActual) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 1
            )
            Text(pista.artista, color = textoSuave, fontSize = 11.sp, maxLines = 1)
        }
        // Quitar (solo si no es la actual)
        if (!esActual) {
            // This button is not shown for the current track, so that track cannot be removed from
            // this sheet.
            IconButton(onClick = onQuitar, modifier = Modifier.size(32.dp)) {
                Icon(Icons.Default.Close, null, tint = textoSuave)
            }
        } else {
            // On the current row, EqualizerEnCuadrado takes the place of the remove button, drawn
            // at 16dp in the accent colour.
            EqualizerEnCuadrado(true, Modifier.size(16.dp), acento)
        }
    }
}

/**
 * activoHasta is a deadline in epoch milliseconds, compared against System.currentTimeMillis();
 * null means no timer is running. The sheet only sends a duration in minutes to onElegir, and the
 * caller turns it into a deadline.
 */
@Composable
fun TemporizadorBottomSheet(
    activoHasta: Long?,
    onElegir: (Int) -> Unit,
    onCancelar: () -> Unit,
    onCerrar: () -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    ModalBottomSheet(
        onDismissRequest = onCerrar,
        sheetState = sheetState,
        containerColor = superficie,
    ) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(Icons.Default.Bedtime, null, tint = acento)
                Text("Temporizador de sueño", color = textoFuerte, fontSize = 17.sp, fontWeight = FontWeight.Bold)
            }
            Spacer(Modifier.height(4.dp))
            // The remaining time is computed only when the sheet recomposes, with no ticking state
            // behind it. Integer division truncates: 150,000 ms left gives 2, so it reads "2 min",
            // and any time under a minute reads "0 min".
            Text(
                if (activoHasta != null) {
                    // Minutos restantes hasta la pausa, nunca negativos
                    val min = ((activoHasta - System.currentTimeMillis()) / 60_000L).coerceAtLeast(0L)
                    "La música se pausará en $min min"
                } else {
                    "Pausa automática después de un tiempo"
                },
                color = textoSuave,
                fontSize = 12.sp
            )
            Spacer(Modifier.height(18.dp))
            // Fixed choices in minutes. Each one calls onElegir with that number and then
            // onCerrar, so the caller records the timer before the sheet is dismissed.
            listOf(5, 15, 30, 45, 60, 90).forEach { min ->
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(superficieAlta.copy(alpha = 0.4f))
                        .clickable {
                            onElegir(min)
                            onCerrar()
                        }
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text("$min minutos", color = textoFuerte, fontSize = 14.sp, fontWeight = FontWeight.SemiBold)
                }
                Spacer(Modifier.height(6.dp))
            }
            // The cancel option appears only while a deadline exists. It calls onCancelar and then
            // closes the sheet.
            if (activoHasta != null) {
                Spacer(Modifier.height(10.dp))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(10.dp))
                        .background(Color(0xFF3A1024))
                        .clickable {
                            onCancelar()
                            onCerrar()
                        }
                        .padding(horizontal = 16.dp, vertical = 14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Center
                ) {
                    Text(
                        "Cancelar temporizador",
                        color = Color(0xFFFF4B91),
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
            Spacer(Modifier.height(10.dp))
        }
    }
}

/**
 * Shows lyrics for one song. A local state pair tracks loading and the result, a keyed effect
 * fills it by calling buscar, and the body picks one of three views from that state.
 */
@Composable
fun LetrasBottomSheet(
    artista: String,
    titulo: String,
    buscar: suspend (String, String) -> String?,
    onCerrar: () -> Unit,
) {
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // Starts as true so the first frame shows the loading text before the effect has run. These
    // values survive recomposition but are reset when the sheet leaves composition and returns.
    var cargando by remember { mutableStateOf(true) }
    var letra by remember { mutableStateOf<String?>(null) }
    // Keyed on artist and title: changing either cancels the running lookup and starts a new one
    // with cargando set back to true. buscar is not a key, so passing a new lambda for the same
    // song does not search again.
    LaunchedEffect(artista, titulo) {
        cargando = true
        // Un fallo en la búsqueda se trata como letra no encontrada; la cancelación no, así la
        // búsqueda vieja no borra la letra mientras corre la nueva
        letra = runCatching { buscar(artista, titulo) }
            .onFailure { if (it is CancellationException) throw it }.getOrNull()
        cargando = false
    }
    // The sheet is shown at once while the lookup is still running.
    ModalBottomSheet(
        onDismissRequest = onCerrar,
        sheetState = sheetState,
        containerColor = superficie,
    ) {
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                Icon(Icons.Default.Lyrics, null, tint = acento)
                Column(Modifier.weight(1f)) {
                    Text("Letras", color = textoFuerte, fontSize = 17.sp, fontWeight = FontWeight.Bold)
                    // Title and artist share one line and are cut off when too long.
                    Text("$titulo · $artista", color = textoSuave, fontSize = 11.sp, maxLines = 1)
                }
            }
            Spacer(Modifier.height(18.dp))
            // The fixed 400dp box keeps the sheet the same height across the loading, not-found
            // and lyrics states.
            Box(Modifier.fillMaxWidth().height(400.dp)) {
                if (cargando) {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                        Text("Buscando letra...", color = textoSuave, fontSize = 13.sp)
                    }
                } else if (letra == null) {
                    Box(Modifier.fillMaxWidth(), contentAlignment = Alignment.TopCenter) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text("No encontramos la letra de esta canción", color = textoSuave, fontSize = 13.sp)
                            Spacer(Modifier.height(6.dp))
                            Text("Fuente: lyrics.ovh", color = textoSuave.copy(alpha = 0.6f), fontSize = 10.sp)
                        }
                    }
                } else {
                    // fillMaxHeight inside the 400dp box plus verticalScroll lets long lyrics
                    // scroll within that fixed area.
                    Column(Modifier.fillMaxHeight().verticalScroll(rememberScrollState())) {
                        // letra is a delegated var, so Kotlin cannot smart-cast it after the null
                        // check above; the non-null assertion relies on that check in the same
                        // recomposition.
                        Text(letra!!, color = textoFuerte, fontSize = 14.sp, lineHeight = 22.sp)
                        Spacer(Modifier.height(10.dp))
                        Text(
                            "Letra provista por lyrics.ovh",
                            color = textoSuave.copy(alpha = 0.6f),
                            fontSize = 10.sp
                        )
                    }
                }
            }
        }
    }
}
