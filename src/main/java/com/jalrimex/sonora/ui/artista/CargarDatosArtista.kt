/*
 * Runs the three lookups in parallel and turns any failure into null or an empty list, so one
 * failing source never cancels the others. Songs and albums are published together, and the bio is
 * published last, after its own await.
 */
package com.jalrimex.sonora.ui.artista

import androidx.compose.runtime.MutableState
import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.wiki.BioArtista
import com.jalrimex.sonora.data.wiki.WikipediaService
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

internal suspend fun cargarDatosArtista(
    nombre: String,
    wiki: WikipediaService,
    catalogo: CatalogoService,
    cancionesState: MutableState<List<ItemCatalogo>>,
    albumesState: MutableState<List<ItemCatalogo>>,
    bioState: MutableState<BioArtista?>,
) = coroutineScope {
    val bioDef = async { runCatching { wiki.bio(nombre) }.getOrNull() }
    val cancionesDef = async {
        runCatching {
            catalogo.buscar("$nombre exitos", 25)
        }.getOrElse { emptyList() }
    }
    val albumesDef = async {
        runCatching {
            catalogo.buscar("$nombre album", 15)
        }.getOrElse { emptyList() }
    }

    // Filtrar por artista (case-insensitive) y deduplicar albumes por titulo
    val canciones = cancionesDef.await().filter {
        // Keeps a song when its artist name contains the searched name, ignoring case, e.g. "Ana
        // Lía" matches a search for "ana".
        it.artista.equals(nombre, true) || it.artista.contains(nombre, true)
    }
    val albumes = albumesDef.await()
    cancionesState.value = canciones
    // Albums whose first 30 characters match, ignoring case, collapse to the first one seen, and
    // at most 10 remain.
    albumesState.value = albumes
        .distinctBy { it.titulo.take(30).lowercase() }
        .take(10)
    bioState.value = bioDef.await()
}
