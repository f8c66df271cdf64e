/*
 * Turns a catalogue item into a playable Pista, preferring a local file over the catalogue's audio
 * URL.
 */
@file:JvmName("CatalogoServiceKt")

package com.jalrimex.sonora.data.catalogo

import com.jalrimex.sonora.playback.Pista

/** Convierte el ítem en una [Pista] reproducible. */
suspend fun ItemCatalogo.aPista(
    catalogo: CatalogoService,
    /** Ruta local del audio para un id, o null si no hay copia local; entonces se usa [CatalogoService.urlDeAudio]. */
    rutaLocal: ((String) -> String?)? = null,
): Pista {
    val local = rutaLocal?.invoke(id)
    val uri = if (local != null) "file://$local" else catalogo.urlDeAudio(id)
    return Pista(
        id = id,
        titulo = titulo,
        artista = artista,
        portadaUrl = portadaUrl,
        uri = uri,
    )
}
