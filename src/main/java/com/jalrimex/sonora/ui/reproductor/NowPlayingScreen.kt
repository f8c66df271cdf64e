/*
 * Shows a full-screen now-playing view for the track in an EstadoReproductor. Each user action
 * goes to a callback from the caller; the screen never changes playback itself. NowPlayingScreen
 * stacks a top bar, square cover art, title with action chips, a seek slider with time labels,
 * transport controls and a bottom row. It reuses two button shapes, BotonChip and BotonInferior,
 * and reloj turns milliseconds into the time labels. The only local state belongs to the slider
 * drag: while the user drags, the slider and elapsed time show the dragged value instead of the
 * player's progress, and the seek is sent once, when the drag ends.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Bedtime
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.Lyrics
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Repeat
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Slider
import androidx.compose.material3.SliderDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

/** Pantalla "Reproduciendo" estilo Now Playing moderno. */
@Composable
fun NowPlayingScreen(
    estado: EstadoReproductor,
    meGusta: Boolean,
    onCerrar: () -> Unit,
    onPlay: () -> Unit,
    onSiguiente: () -> Unit,
    onAnterior: () -> Unit,
    onBuscar: (Float) -> Unit,
    onMeGusta: () -> Unit,
    onAleatorio: () -> Unit,
    onRepetir: () -> Unit,
    onAgregarALista: () -> Unit = {},
    onCompartir: () -> Unit = {},
    onCola: () -> Unit = {},
    onLetras: () -> Unit = {},
    onTemporizador: () -> Unit = {},
    fuente: String? = null,
) {
    // With no track in the state the composable returns before emitting anything, so the screen
    // stays blank instead of showing empty fields; from here on pista is non-null.
    val pista = estado.pista ?: return
    // True only between the slider's first onValueChange and its onValueChangeFinished; remember
    // keeps it across recompositions for as long as the screen stays composed.
    var arrastrando by remember { mutableStateOf(false) }
    // The dragged fraction, on the slider's default 0..1 range; the same number is sent to
    // onBuscar and multiplied by duracionMs for the elapsed-time label.
    var valorArrastre by remember { mutableFloatStateOf(0f) }

    // Only the cover box below has a weight, so it takes all the height left after the
    // fixed-height rows and spacers are measured; on a short screen the cover shrinks instead of
    // pushing the controls off.
    Column(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(listOf(superficieAlta, fondo, fondo))
            )
            .systemBarsPadding()
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top bar: cerrar + título de fuente
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Uses the chip's default 40 dp size and default tint.
            BotonChip(Icons.Default.ExpandMore, "Cerrar", onClick = onCerrar)
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    "Reproduciendo ahora",
                    color = textoFuerte,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Bold,
                )
                // isNullOrBlank smart-casts fuente to String for the Text below; a null, empty or
                // whitespace-only source hides this second line completely.
                if (!fuente.isNullOrBlank()) {
                    Text(
                        fuente,
                        color = textoSuave,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Medium,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
            // placeholder para simetría con el botón cerrar
            Spacer(Modifier.size(44.dp))
        }

        Spacer(Modifier.height(18.dp))

        // Portada
        Box(
            Modifier
                .fillMaxWidth()
                .weight(1f),
            contentAlignment = Alignment.Center
        ) {
            // Portada cuadrada ajustada a la altura disponible
            Box(
                Modifier
                    .fillMaxHeight()
                    .aspectRatio(1f)
                    .clip(RoundedCornerShape(14.dp)),
                contentAlignment = Alignment.TopStart
            ) {
                // Drawn first inside the clipped square so the gradient box after it lies on top
                // and darkens only the lower part of the image.
                Caratula(pista.portadaUrl, Modifier.fillMaxSize())
                // Sutil oscurecido cinematográfico en la parte baja
                Box(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                colorStops = arrayOf(
                                    0f to Color.Transparent,
                                    1f to Color.Black.copy(alpha = 0.15f)
                                )
                            )
                        )
                )
            }
        }

        Spacer(Modifier.height(18.dp))

        // Fila Principal: Info de Pista (Izquierda) + Acciones (Derecha)
        Row(
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // 1. INFO (IZQUIERDA)
            Column(
                Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Title and artist are each held to one ellipsized line so a long name cannot
                // widen the column and squeeze the action chips beside it.
                Text(
                    pista.titulo,
                    color = textoFuerte,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.ExtraBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(2.dp))
                Text(
                    pista.artista,
                    color = textoSuave,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // 2. BOTONES DE ACCIÓN (DERECHA)
            Row(
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Top
            ) {
                BotonChip(Icons.Default.Share, "Compartir", onClick = onCompartir)
                // Both icon and tint follow the meGusta parameter, which this screen never
                // changes, so the heart only flips when the caller updates meGusta in response to
                // onMeGusta.
                BotonChip(
                    if (meGusta) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                    "Me gusta",
                    tinte = if (meGusta) Color(0xFFFF4B91) else textoFuerte,
                    onClick = onMeGusta,
                )
                BotonChip(Icons.AutoMirrored.Filled.PlaylistAdd, "Agregar a lista", onClick = onAgregarALista)
            }
        }

        Spacer(Modifier.height(12.dp))

        // Barra de progreso
        val progresoMostrar = if (arrastrando) valorArrastre else estado.progreso
        // While dragging, the slider shows valorArrastre instead of estado.progreso, so progress
        // updates from the player cannot pull the thumb back mid-gesture. The seek is sent only in
        // onValueChangeFinished, once per gesture: releasing at 0.5 calls onBuscar(0.5f) and then
        // clears arrastrando, so later frames go back to the player's progress.
        Slider(
            value = progresoMostrar,
            onValueChange = {
                arrastrando = true
                valorArrastre = it
            },
            colors = SliderDefaults.colors(
                thumbColor = Color.White,
                activeTrackColor = Color.White,
                inactiveTrackColor = Color.White.copy(alpha = 0.22f)
            ),
            onValueChangeFinished = {
                onBuscar(valorArrastre)
                arrastrando = false
            },
        )


        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 2.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            // During a drag the label previews the target position. For example, duracionMs 200000
            // with the thumb at 0.25 gives 50000 ms, shown as "0:50"; toLong truncates any
            // fraction of a millisecond.
            val posMostrar = if (arrastrando) (estado.duracionMs * valorArrastre).toLong() else estado.posicionMs
            Text(
                reloj(posMostrar),
                color = textoSuave,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The total duration does not depend on the drag state; a zero or unknown duration
            // shows "0:00" through reloj.
            Text(
                reloj(estado.duracionMs),
                color = textoSuave,
                fontSize = 11.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }


        Spacer(Modifier.height(14.dp))

        // Controles de transporte
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Shuffle and repeat only show the flags from the state, tinted with acento when on;
            // toggling them is left to onAleatorio and onRepetir.
            BotonChip(
                Icons.Default.Shuffle, "Aleatorio",
                tinte = if (estado.aleatorio) acento else textoFuerte,
                tamano = 44.dp, onClick = onAleatorio,
            )
            BotonChip(
                Icons.Default.SkipPrevious, "Anterior",
                tamano = 52.dp, tamanoIcono = 30.dp, onClick = onAnterior,
            )
            // Play grande
            Box(
                Modifier
                    .size(78.dp)
                    .clip(RoundedCornerShape(26.dp))
                    .background(Color.White)
                    .clickable(enabled = !estado.cargandoAlgo) { onPlay() },
                contentAlignment = Alignment.Center,
            ) {
                // While something is loading, a spinner replaces the icon and the clickable above
                // is disabled, so onPlay cannot fire until loading ends.
                if (estado.cargandoAlgo) {
                    CircularProgressIndicator(Modifier.size(32.dp), color = fondo, strokeWidth = 3.dp)
                } else {
                    // The icon and its description follow reproduciendo, but both states call the
                    // same onPlay, so the caller decides whether a tap plays or pauses.
                    Icon(
                        if (estado.reproduciendo) Icons.Default.Pause else Icons.Default.PlayArrow,
                        if (estado.reproduciendo) "Pausar" else "Reproducir",
                        Modifier.size(38.dp), tint = fondo,
                    )
                }
            }
            BotonChip(
                Icons.Default.SkipNext, "Siguiente",
                tamano = 52.dp, tamanoIcono = 30.dp, onClick = onSiguiente,
            )
            BotonChip(
                Icons.Default.Repeat, "Repetir",
                tinte = if (estado.repetir) acento else textoFuerte,
                tamano = 44.dp, onClick = onRepetir,
            )
        }

        Spacer(Modifier.height(8.dp))

        // Fila inferior: cola, temporizador y letras
        Row(
            Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 20.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The two labelled buttons split the remaining width equally through weight, while the
            // timer chip between them keeps a fixed 44 dp.
            BotonInferior(Icons.AutoMirrored.Filled.QueueMusic, "Cola", onCola, Modifier.weight(1f))
            Spacer(Modifier.size(8.dp))
            BotonChip(Icons.Default.Bedtime, "Temporizador", tamano = 44.dp, onClick = onTemporizador)
            Spacer(Modifier.size(8.dp))
            BotonInferior(Icons.Default.Lyrics, "Letras", onLetras, Modifier.weight(1f))
        }
    }
}

/** Botón redondeado pequeño (chip). */
@Composable
private fun BotonChip(
    icono: ImageVector,
    descripcion: String,
    tinte: Color = textoFuerte,
    tamano: Dp = 40.dp,
    tamanoIcono: Dp = 22.dp,
    onClick: () -> Unit,
) {
    // clip comes before background and clickable, so both the fill and the press ripple follow the
    // rounded 14 dp corners; with the order swapped they would draw as a plain square.
    Box(
        Modifier
            .size(tamano)
            .clip(RoundedCornerShape(14.dp))
            .background(superficie)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        Icon(icono, descripcion, Modifier.size(tamanoIcono), tint = tinte)
    }
}

/**
 * Wide labelled button for the bottom row. The caller's modifier is applied first, so a weight
 * given by the caller sizes the whole button, padding included, and the inner padding only insets
 * the icon and label.
 */
@Composable
private fun BotonInferior(
    icono: ImageVector,
    etiqueta: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .clip(RoundedCornerShape(14.dp))
            .background(superficie)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The content description is null because the Text label beside the icon already names the
        // button.
        Icon(icono, null, Modifier.size(18.dp), tint = textoFuerte)
        Spacer(Modifier.size(8.dp))
        Text(etiqueta, color = textoFuerte, fontSize = 13.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Formats milliseconds as minutes and seconds, dropping any partial second, and never splits out
 * hours, so 3725000 ms gives "62:05"; zero or negative input returns "0:00".
 */
private fun reloj(ms: Long): String {
    if (ms <= 0) return "0:00"
    val s = ms / 1000
    val m = s / 60
    val r = s % 60
    // Seconds below 10 get a leading zero. For example, 65000 ms gives s 65, m 1, r 5, returned as
    // "1:05".
    return "$m:${if (r < 10) "0$r" else "$r"}"
}
