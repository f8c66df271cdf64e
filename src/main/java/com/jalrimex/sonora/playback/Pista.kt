package com.jalrimex.sonora.playback

import android.net.Uri

import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata

import com.jalrimex.sonora.data.local.Cancion

/**
 * Pista reproducible: la unidad de datos que se entrega a la cola del reproductor.
 */
data class Pista(
    val id: String,
    val titulo: String,
    val artista: String,
    val portadaUrl: String? = null,
    val uri: String,
) {
    /** Representación de dominio de la pista. */
    fun aCancion(): Cancion = Cancion(id = id, titulo = titulo, artista = artista, portadaUrl = portadaUrl)

    /** Item listo para colocarse en la cola del servicio de reproducción. */
    fun aMediaItem(): MediaItem = MediaItem.Builder()
        .setMediaId(id)
        .setUri(uri)
        .setMediaMetadata(
            MediaMetadata.Builder()
                .setTitle(titulo)
                .setArtist(artista)
                .setArtworkUri(portadaUrl?.let(Uri::parse))
                .build()
        )
        .build()
}
