/*
 * Picks a background tint for the player from a remote image. recordarTinte keeps a state that
 * starts at the default colour, and a keyed effect downloads and decodes the image on the IO
 * dispatcher. Palette then chooses a swatch, which is darkened and written back to that state. The
 * returned colour is animated, so each change fades in rather than jumping.
 */
package com.jalrimex.sonora.ui.reproductor

import android.graphics.BitmapFactory
import androidx.compose.animation.animateColorAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.palette.graphics.Palette
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Color de fondo para el reproductor, derivado de la imagen en url.
// Es a prueba de fallos: cualquier carga que no salga bien
// vuelve al color por defecto. Se cachea
// por URL dentro de la composicion.
@Composable
fun recordarTinte(url: String?, porDefecto: Color): Color {
    // Keyed on url, so a new url restarts from porDefecto before the effect replaces it.
    val crudo = remember(url) { mutableStateOf(porDefecto) }
    LaunchedEffect(url) {
        if (url.isNullOrBlank()) {
            crudo.value = porDefecto
            return@LaunchedEffect
        }
        val extraido = withContext(Dispatchers.IO) {
            // Any exception from opening, decoding or palette generation becomes null, as does a
            // stream BitmapFactory cannot decode.
            runCatching {
                URL(url).openStream().use { flujo ->
                    BitmapFactory.decodeStream(flujo)
                }?.let { mapa ->
                    val pal = Palette.from(mapa).maximumColorCount(16).generate()
                    // Tries dark vibrant, then dark muted, then dominant; with none of them the
                    // default is used.
                    val muestra = pal.darkVibrantSwatch
                        ?: pal.darkMutedSwatch
                        ?: pal.dominantSwatch
                    muestra?.let { Color(it.rgb) }
                }
            }.getOrNull()
        }
        // With factor 0.55, a channel of 1.0 becomes 0.55.
        crudo.value = extraido?.oscurecer() ?: porDefecto
    }
    return animateColorAsState(crudo.value, label = "tinte").value
}

// Atenua un color multiplicando sus canales RGB por factor, con alfa opaco.
private fun Color.oscurecer(factor: Float = 0.55f): Color =
    Color(red * factor, green * factor, blue * factor, 1f)
