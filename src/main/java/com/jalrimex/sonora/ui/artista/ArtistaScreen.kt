/*
 * Shows an artist's detail page built from a name: songs, albums and a wiki biography are loaded
 * in parallel, then drawn as a header photo, an expandable bio, play and shuffle buttons, a song
 * list and an album carousel. ArtistaScreen holds all loaded data in remembered state that a
 * LaunchedEffect keyed on the name fills in, and the loading flag drops only after all three loads
 * return. The private helpers below draw single pieces and report taps through the lambdas they
 * receive; playback itself is left to the onTocarCancion and onTocarAlbum callbacks.
 */
package com.jalrimex.sonora.ui.artista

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
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalrimex.sonora.SonoraApp
import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.wiki.BioArtista
import com.jalrimex.sonora.data.wiki.WikipediaService
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

/**
 * Página de detalle del artista: foto, biografía, botones "Reproducir"/"Aleatorio",
 * canciones y álbumes.
 */
@Composable
fun ArtistaScreen(
    nombre: String,
    catalogo: CatalogoService,
    onCerrar: () -> Unit,
    onTocarCancion: (ItemCatalogo, List<ItemCatalogo>) -> Unit,
    onTocarAlbum: (ItemCatalogo) -> Unit,
) {
    val ctx = LocalContext.current
    // The application context is cast to SonoraApp to reach its container, so this screen requires
    // that application class or the cast throws ClassCastException; remember keeps the same
    // service instance across recompositions.
    val wiki: WikipediaService = remember { (ctx.applicationContext as SonoraApp).contenedor.wikipedia }

    // Starts true so the first frames, before the effect runs, show the spinner rather than the
    // initial-letter placeholder.
    var cargando by remember { mutableStateOf(true) }
    val cancionesState = remember { mutableStateOf<List<ItemCatalogo>>(emptyList()) }
    val albumesState = remember { mutableStateOf<List<ItemCatalogo>>(emptyList()) }
    val bioState = remember { mutableStateOf<BioArtista?>(null) }
    val canciones by cancionesState; val albumes by albumesState; var bio by bioState

    // Keyed on nombre: a new name cancels the running effect and starts a fresh load. Only bio is
    // reset here, so the previous song and album lists stay on screen until the new ones are
    // assigned.
    LaunchedEffect(nombre) {
        cargando = true
        bio = null
        // cargarDatosArtista suspends until its three lookups finish, so cargando becomes false
        // only after the slowest of the songs, albums and bio loads.
        cargarDatosArtista(nombre, wiki, catalogo, cancionesState, albumesState, bioState)
        cargando = false
    }

    // Photo fallback chain: a non-blank bio photo wins, then the first song with a non-blank
    // cover, then the first album with one, else null. Example: bio photo is blank and the songs
    // are [no cover, cover "x"], so fotoUrl is "x" even if albums have covers.
    val fotoUrl = bio?.fotoUrl
        ?.takeIf { it.isNotBlank() }
        ?: canciones.firstOrNull { !it.portadaUrl.isNullOrBlank() }?.portadaUrl
        ?: albumes.firstOrNull { !it.portadaUrl.isNullOrBlank() }?.portadaUrl

    // With three colors the stops are spread evenly, so superficieAlta fades into fondo by
    // mid-height and the lower half is solid fondo.
    Column(
        Modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(superficieAlta, fondo, fondo)))
            .systemBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Barra superior
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 4.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onCerrar) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null) }
            Spacer(Modifier.size(4.dp))
            Text(nombre, color = textoFuerte, fontSize = 17.sp, fontWeight = FontWeight.Bold, maxLines = 1)
        }

        // The header, buttons and sections are all items of this one list, so the whole page below
        // the top bar scrolls together.
        LazyColumn(Modifier.fillMaxSize()) {
            // Cabecera: foto circular grande + nombre + tipo
            item {
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(vertical = 10.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // Foto con AsyncImage de Coil
                    Box(
                        modifier = Modifier
                            .size(180.dp)
                            .clip(CircleShape)
                            .background(superficieAlta),
                        contentAlignment = Alignment.Center,
                    ) {
                        // A known photo URL is shown even while loads are still running; the
                        // spinner appears only with no URL and loading in progress; otherwise the
                        // name's first character is uppercased, e.g. "zeta" gives "Z", and an
                        // empty name shows "?".
                        if (fotoUrl != null) {
                            AsyncImage(
                                model = fotoUrl,
                                contentDescription = null,
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Crop,
                            )
                        } else if (cargando) {
                            CircularProgressIndicator(color = acento, strokeWidth = 2.dp)
                        } else {
                            Text(
                                text = nombre.firstOrNull()?.toString()?.uppercase() ?: "?",
                                color = textoFuerte,
                                fontSize = 60.sp,
                                fontWeight = FontWeight.Black,
                            )
                        }
                    }
                    Spacer(Modifier.height(16.dp))
                    Text(nombre, color = textoFuerte, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
                    Spacer(Modifier.height(4.dp))
                    Text("Artista", color = textoSuave, fontSize = 12.sp)

                    // Biografía desde Wiki
                    bio?.resumen?.let { resumen ->
                        var expandido by remember(nombre) { mutableStateOf(false) }
                        Spacer(Modifier.height(14.dp))
                        Column(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // expandido lives inside the bio block and is remembered per nombre,
                            // so switching artists brings the summary back collapsed. Collapsed it
                            // shows at most three lines with an ellipsis; expanded it uses
                            // Int.MAX_VALUE as an unlimited line count.
                            Text(
                                text = resumen,
                                color = textoFuerte,
                                fontSize = 13.sp,
                                lineHeight = 18.sp,
                                textAlign = TextAlign.Center,
                                overflow = TextOverflow.Ellipsis,
                                maxLines = if (expandido) Int.MAX_VALUE else 3,
                            )
                            // Sólo mostramos el toggle si el resumen es largo.
                            if (resumen.length > 150) {
                                // The toggle threshold is measured in characters, not rendered
                                // lines; a 151-character summary gets the "Más"/"Menos" link, a
                                // 150-character one does not.
                                Spacer(Modifier.height(4.dp))
                                Text(
                                    text = if (expandido) "Menos" else "Más",
                                    color = textoSuave,
                                    fontSize = 12.sp,
                                    fontWeight = FontWeight.Bold,
                                    modifier = Modifier.clickable { expandido = !expandido },
                                )
                            }
                        }
                    }
                }
            }

            // Botones de acción: Reproducir + Aleatorio
            item {
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both buttons are disabled while canciones is empty, and each onClick checks
                    // again because first() throws on an empty list. Play starts at the first song
                    // and passes the whole list as the queue.
                    BotonAccion(
                        etiqueta = "Reproducir",
                        icono = Icons.Filled.PlayArrow,
                        habilitado = canciones.isNotEmpty(),
                        principal = true,
                        onClick = {
                            if (canciones.isNotEmpty()) onTocarCancion(canciones.first(), canciones)
                        },
                    )
                    // shuffled() returns a new list, so the displayed song order is unchanged; the
                    // shuffled copy is both the queue and the source of the starting song.
                    BotonAccion(
                        etiqueta = "Aleatorio",
                        icono = Icons.Filled.Shuffle,
                        habilitado = canciones.isNotEmpty(),
                        principal = false,
                        onClick = {
                            if (canciones.isNotEmpty()) {
                                // Mezclamos la cola completa.
                                val mezcla = canciones.shuffled()
                                onTocarCancion(mezcla.first(), mezcla)
                            }
                        },
                    )
                }
            }

            // Sección: Canciones
            if (canciones.isEmpty() && cargando) {
                // While loading with no songs yet, only the "Canciones" title shows as a
                // placeholder, and the album section is not emitted in this branch even if albums
                // have already arrived.
                item { TituloSeccion("Canciones") }
            } else {
                if (canciones.isNotEmpty()) {
                    item { TituloSeccion("Canciones") }
                    // Only ten rows are shown, but a tap passes the full list as the queue: with
                    // 25 songs, tapping the third row queues all 25. Keys must be unique within
                    // the list, so the first ten songs need distinct ids.
                    items(canciones.take(10), key = { "c-" + it.id }) { cancion ->
                        FilaCancion(cancion, onClick = TocarCancionAction(onTocarCancion, cancion, cancionesState))
                    }
                }

                // Sección: Álbumes (carrusel horizontal)
                if (albumes.isNotEmpty()) {
                    item { TituloSeccion("Álbumes") }
                    item {
                        // The horizontal row scrolls on the other axis from the enclosing
                        // LazyColumn, which is why it can sit inside a single item; every album is
                        // placed in the carousel, with no ten-item limit.
                        LazyRow(
                            modifier = Modifier
                                .fillMaxWidth()
                                .padding(vertical = 4.dp),
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            items(albumes, key = { "a-" + it.id }) { album ->
                                TarjetaAlbum(album, onClick = TocarAlbumAction(onTocarAlbum, album))
                            }
                        }
                    }
                }
            }

            // Sección: Relacionados
            item { TituloSeccion("Relacionados") }
        }
    }
}

/**
 * Pill-shaped action button whose look depends on two flags. Disabled takes precedence over
 * principal: principal=true, habilitado=false gives background superficieAlta and tint
 * textoFuerte; only enabled principal buttons get acento with fondo-tinted content.
 */
@Composable
private fun BotonAccion(
    etiqueta: String,
    icono: ImageVector,
    habilitado: Boolean,
    principal: Boolean,
    onClick: () -> Unit,
) {
    val bg = when {
        !habilitado -> superficieAlta
        principal -> acento
        else -> superficie
    }
    val tinte = if (principal && habilitado) fondo else textoFuerte

    // Clip comes before background so the fill is round, and padding comes after clickable so the
    // padded area also receives taps; enabled=habilitado makes a disabled button ignore taps.
    Row(
        Modifier
            .clip(CircleShape)
            .background(bg)
            .clickable(enabled = habilitado, onClick = onClick)
            .padding(horizontal = 18.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icono, null, Modifier.size(20.dp), tint = tinte)
        Spacer(Modifier.size(8.dp))
        Text(etiqueta, color = tinte, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/**
 * Shared section heading, so every section title uses the same padding and type size.
 */
@Composable
private fun TituloSeccion(texto: String) {
    Text(
        text = texto,
        modifier = Modifier.padding(horizontal = 16.dp, vertical = 10.dp),
        color = textoFuerte,
        fontSize = 17.sp,
        fontWeight = FontWeight.Bold,
    )
}

/**
 * The whole row is clickable. The cover and its placeholder box share the 48dp size and rounded
 * clip, so titles line up whether or not a song has a cover.
 */
@Composable
private fun FilaCancion(cancion: ItemCatalogo, onClick: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Miniatura centralizada (AsyncImage de Coil) o icono si no hay URL
        if (!cancion.portadaUrl.isNullOrBlank()) {
            AsyncImage(
                model = cancion.portadaUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp)),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                Modifier
                    .size(48.dp)
                    .clip(RoundedCornerShape(8.dp))
                    .background(superficieAlta),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.MusicNote, null, tint = textoSuave) }
        }
        Spacer(Modifier.size(12.dp))
        // weight(1f) gives the text column the width left after the thumbnail, and maxLines = 1
        // keeps every row at a single line per text.
        Column(Modifier.weight(1f)) {
            Text(cancion.titulo, color = textoFuerte, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            Text(cancion.artista, color = textoSuave, fontSize = 12.sp, maxLines = 1)
        }
    }
}

/**
 * A fixed 130×170dp card keeps carousel items uniform. The 130dp square cover plus a 6dp spacer
 * leaves 34dp for a title of up to two lines, and the card-wide clickable opens the album through
 * onClick.
 */
@Composable
private fun TarjetaAlbum(album: ItemCatalogo, onClick: () -> Unit) {
    Column(
        Modifier
            .size(width = 130.dp, height = 170.dp)
            .clickable(onClick = onClick),
        horizontalAlignment = Alignment.Start,
    ) {
        // Portada del álbum centralizada con AsyncImage (fallback: icono)
        if (!album.portadaUrl.isNullOrBlank()) {
            AsyncImage(
                model = album.portadaUrl,
                contentDescription = null,
                modifier = Modifier
                    .size(130.dp)
                    .clip(RoundedCornerShape(10.dp)),
                contentScale = ContentScale.Crop,
            )
        } else {
            Box(
                Modifier
                    .size(130.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(superficieAlta),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Filled.MusicNote, null, tint = textoSuave) }
        }
        Spacer(Modifier.height(6.dp))
        Text(album.titulo, color = textoFuerte, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 2)
    }
}
