/*
 * Draws a compact bottom player bar for the track in EstadoReproductor, with its cover, title and
 * artist, three quick-action buttons, a play/pause button and a thin progress strip. The bar is
 * coloured with a tint taken from the cover by recordarTinte. One Animatable offset is read by the
 * offset and alpha modifiers and written by the drag callbacks. Dragging the bar left past a
 * threshold slides it off screen and calls onCerrar; a shorter drag springs it back. BotonAccion
 * draws the small action icons, oscurecer darkens colours for the background gradient, and
 * Caratula is a standalone cover with the same music-note fallback.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalrimex.sonora.ui.comun.urlHD
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave
import kotlinx.coroutines.launch
import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Barra inferior de "mini reproductor".
 *
 * Adopta el tinte de la portada de la pista actual.
 */
@Composable
fun MiniReproductor(
    estado: EstadoReproductor,
    onAbrir: () -> Unit,
    onPlay: () -> Unit,
    /** Deslizar hacia la izquierda descarta el mini reproductor. */
    onCerrar: () -> Unit = {},
    /** Acciones rápidas sin tener que abrir el "Ahora suena". */
    onVerArtista: () -> Unit = {},
    meGusta: Boolean = false,
    onMeGusta: () -> Unit = {},
    onAgregarALista: () -> Unit = {},
    modifier: Modifier = Modifier
) {
    // With no current track the composable returns at once, so nothing is drawn and none of the
    // state below is created.
    val pista = estado.pista ?: return
    // Tinte de la portada, con la superficie alta como color por defecto.
    val tinte = recordarTinte(pista.portadaUrl, superficieAlta)

    // Arrastre horizontal para descartar. El contenedor se mueve con el dedo y, si el
    // desplazamiento pasa el umbral, se anima fuera de pantalla y se llama [onCerrar];
    // si no, vuelve a su sitio.
    val offsetPx = remember { Animatable(0f) }
    // Animatable's animateTo and snapTo are suspend functions, but the gesture callbacks are plain
    // lambdas, so every offset change is launched in this scope, which belongs to the composition.
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // The dismiss threshold is 120 dp in pixels. At density 3 that is 360 px.
    val umbralPx = with(density) { 120.dp.toPx() }
    // Serves both as the off-screen target for the exit animation and as the denominator of the
    // fade. At density 2 it is 1000 px, so an offset of -500 px gives alpha 1 - 500/1000 = 0.5.
    val fuera = with(density) { 500.dp.toPx() }
    // Mientras se desliza, el contenedor se desvanece para dar la sensación de salir.
    val transparencia = (1f - (abs(offsetPx.value) / fuera)).coerceIn(0f, 1f)

    // One shape is shared by shadow, clip and border so that the three outlines match.
    val forma = RoundedCornerShape(18.dp)
    // Gradiente horizontal con el tinte como color principal, más oscuro en los extremos.
    val gradiente: Brush = Brush.horizontalGradient(
        listOf(
            tinte.copy(alpha = 0.92f).oscurecer(0.25f),
            tinte.copy(alpha = 0.95f),
            tinte.oscurecer(0.10f)
        )
    )

    // Alpha and offset come before padding and clip, so the whole padded card fades and moves as
    // one. The drag detector sits before clickable, and each drag step consumes its change.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .alpha(transparencia)
            .offset { IntOffset(offsetPx.value.roundToInt(), 0) }
            .pointerInput(Unit) {
                // Because pointerInput is keyed on Unit, this gesture block is not restarted when
                // the bar recomposes.
                detectHorizontalDragGestures(
                    onDragEnd = {
                        scope.launch {
                            // The offset is clamped to zero or below while dragging, so its
                            // absolute value is the distance dragged left. At density 2 the
                            // threshold is 240 px, so releasing at -300 px dismisses the bar and
                            // releasing at -200 px returns it.
                            val cruza = abs(offsetPx.value) > umbralPx
                            if (cruza) {
                                // Sale deslizándose hacia la izquierda y avisa al contenedor.
                                offsetPx.animateTo(-fuera, tween(220))
                                onCerrar()
                                // Resets the offset after dismissal so the bar is back in place,
                                // fully opaque, if it is shown again.
                                offsetPx.snapTo(0f)
                            } else {
                                // The release fell short of the threshold, so the bar animates
                                // back to its resting position.
                                offsetPx.animateTo(0f, tween(200))
                            }
                        }
                    },
                    onDragCancel = {
                        scope.launch { offsetPx.animateTo(0f, tween(200)) }
                    },
                    onHorizontalDrag = { change, drag ->
                        change.consume()
                        scope.launch {
                            // Solo se permite deslizar hacia la izquierda (descarte); a la
                            // derecha se queda en 0 para no arrastrar la barra visiblemente.
                            val nuevo = (offsetPx.value + drag).coerceAtMost(0f)
                            // Each drag delta is added to the current value and applied
                            // immediately. From -40 px, a +60 px delta gives 20, which is clamped
                            // to 0, so the bar never moves right.
                            offsetPx.snapTo(nuevo)
                        }
                    }
                )
            }
            .padding(horizontal = 10.dp, vertical = 6.dp)
            .shadow(12.dp, forma, ambientColor = tinte, spotColor = tinte)
            .clip(forma)
            .background(gradiente)
            .border(1.dp, Color.White.copy(alpha = 0.10f), forma)
            .clickable(onClick = onAbrir),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The main row holds, from left to right, the cover, the text, a divider, the three
        // actions and play/pause.
        Row(
            Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Portada con sombra.
            Box(
                Modifier
                    .size(46.dp)
                    .shadow(6.dp, RoundedCornerShape(10.dp))
                    .clip(RoundedCornerShape(10.dp))
                    .background(fondo),
                contentAlignment = Alignment.TopStart
            ) {
                // A null or blank URL shows a music-note icon on the fondo background. Otherwise
                // the cover is loaded through urlHD and cropped to fill the 46 dp square.
                pista.portadaUrl.let { url ->
                    if (url.isNullOrBlank()) {
                        Box(Modifier.size(46.dp), contentAlignment = Alignment.Center) {
                            Icon(
                                Icons.Default.MusicNote,
                                contentDescription = null,
                                tint = Color.White.copy(alpha = 0.6f)
                            )
                        }
                    } else {
                        AsyncImage(
                            model = urlHD(url),
                            contentDescription = null,
                            contentScale = ContentScale.Crop,
                            modifier = Modifier.size(46.dp)
                        )
                    }
                }
                // Veladura leve para que la portada se funda con el resto del tinte.
                Box(
                    Modifier
                        .size(46.dp)
                        .background(
                            Brush.verticalGradient(
                                0f to Color.Transparent,
                                1f to Color.Black.copy(alpha = 0.25f)
                            )
                        )
                )
            }

            Spacer(Modifier.width(10.dp))

            // weight(1f) gives the text column whatever width the fixed-size items leave, so a
            // long title ends in an ellipsis instead of pushing the buttons out.
            Column(Modifier.weight(1f)) {
                // Título y artista, cada uno en una sola línea.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The equalizer glyph and its 5 dp gap appear only while a track is playing.
                    // When paused, the title starts flush left.
                    if (estado.reproduciendo) {
                        EqualizerEnCuadrado(
                            reproduciendo = true,
                            modifier = Modifier.size(12.dp),
                            color = Color.White
                        )
                        Spacer(Modifier.width(5.dp))
                    }
                    Text(
                        pista.titulo,
                        color = textoFuerte,
                        fontSize = 13.sp,
                        fontWeight = FontWeight.ExtraBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
                // The artist line is limited to one line, like the title, so the bar's height does
                // not change with text length.
                Text(
                    pista.artista,
                    color = textoSuave,
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            Spacer(Modifier.width(2.dp))

            // Separador fino entre la info y las acciones.
            Box(
                Modifier
                    .height(26.dp)
                    .width(1.dp)
                    .background(Color.White.copy(alpha = 0.12f))
            )

            // Acciones rápidas: ver artista, me gusta, agregar a lista.
            BotonAccion(Icons.Default.Person, "Ver artista", Color.White.copy(alpha = 0.9f), false, onVerArtista)
            // When meGusta is true the button switches to a filled heart in pink and receives the
            // highlighted circle background through activo.
            BotonAccion(
                if (meGusta) Icons.Default.Favorite else Icons.Default.FavoriteBorder,
                "Me gusta",
                if (meGusta) Color(0xFFFF4B91) else Color.White.copy(alpha = 0.9f),
                meGusta,
                onMeGusta
            )
            BotonAccion(Icons.AutoMirrored.Filled.PlaylistAdd, "Agregar a lista", Color.White.copy(alpha = 0.9f), false, onAgregarALista)

            Spacer(Modifier.width(4.dp))

            // Botón play/pause con sombra para que destaque sobre el tinte.
            // Mientras carga muestra un spinner del color del tinte sobre el mismo
            // círculo blanco, y el click se deshabilita.
            Box(
                Modifier
                    .size(40.dp)
                    .shadow(6.dp, CircleShape)
                    .clip(CircleShape)
                    .background(Color.White)
                    .then(if (estado.cargandoAlgo) Modifier else Modifier.clickable(onClick = onPlay)),
                contentAlignment = Alignment.Center
            ) {
                // The same cargandoAlgo check that drops the click handler also swaps the icon for
                // a spinner in the tint colour, so the circle cannot be tapped while loading.
                if (estado.cargandoAlgo) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(22.dp),
                        color = tinte,
                        strokeWidth = 2.5.dp
                    )
                } else {
                    // The icon and its content description name the action a tap performs: Pause
                    // while playing, Play otherwise.
                    Icon(
                        if (estado.reproduciendo) Icons.Default.Pause else Icons.Default.PlayArrow,
                        contentDescription = if (estado.reproduciendo) "Pausar" else "Reproducir",
                        tint = Color.Black,
                        modifier = Modifier.size(24.dp)
                    )
                }
            }
        }

        // Barra de progreso con gradiente blanco.
        Box(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 10.dp, vertical = 2.dp)
                .height(3.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Color.Black.copy(alpha = 0.28f)),
            contentAlignment = Alignment.TopStart
        ) {
            // The filled part takes estado.progreso as a fraction of the track's width. For
            // example, 0.4 fills 40% of the strip inside its 10 dp side padding.
            Box(
                Modifier
                    .fillMaxWidth(estado.progreso)
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(
                        Brush.horizontalGradient(
                            listOf(
                                Color.White,
                                Color.White.copy(alpha = 0.7f)
                            )
                        )
                    )
            )
        }
        // Adds bottom spacing below the progress strip inside the card.
        Spacer(Modifier.height(4.dp))
    }
}

/** Botón circular de acción de la mini barra (tamaño compacto). */
@Composable
private fun BotonAccion(
    icono: ImageVector,
    descripcion: String,
    tint: Color,
    activo: Boolean,
    onClick: () -> Unit
) {
    // Draws a 32 dp clickable circle around an 18 dp icon. The faint white background appears only
    // when activo is true, and the mini bar passes true only for a liked track.
    Box(
        Modifier
            .size(32.dp)
            .clip(CircleShape)
            .background(if (activo) Color.White.copy(alpha = 0.14f) else Color.Transparent)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) {
        Icon(icono, contentDescription = descripcion, tint = tint, modifier = Modifier.size(18.dp))
    }
}

/** Oscurece el color hacia negro manteniendo la tonalidad (factor 0→1). */
private fun Color.oscurecer(factor: Float): Color {
    // Multiplies each RGB channel by 1 - factor and keeps alpha unchanged. Factor 0.25 gives f =
    // 0.75, so a red of 0.8 becomes 0.6 and an alpha of 0.92 stays 0.92. A factor of 1 or more
    // gives black, and a negative factor is clamped to f = 1, which leaves the colour unchanged.
    val f = (1f - factor).coerceIn(0f, 1f)
    return Color(red * f, green * f, blue * f, alpha)
}

/** Portada cuadrada reutilizable con fallback de ícono. */
@Composable
fun Caratula(url: String?, modifier: Modifier = Modifier) {
    // Size and shape come entirely from the caller's modifier. The placeholder box uses
    // superficieAlta instead of the fondo used in the mini bar.
    if (url.isNullOrBlank()) {
        Box(modifier.background(superficieAlta), contentAlignment = Alignment.Center) {
            Icon(Icons.Default.MusicNote, null, tint = Color.White.copy(alpha = 0.6f))
        }
    } else {
        // Loads the cover through urlHD and crops it, exactly as the mini bar cover does.
        AsyncImage(
            model = urlHD(url),
            contentDescription = null,
            contentScale = ContentScale.Crop,
            modifier = modifier
        )
    }
}
