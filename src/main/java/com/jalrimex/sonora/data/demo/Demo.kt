/*
 * Holds fixed in-memory demo content: albums, radio stations and artists, each with an image URL
 * built from a seed and a square size. It also holds one playable Pista per album. The tracks are
 * derived from the album list, so they share its order, ids, titles, artists and covers.
 */
package com.jalrimex.sonora.data.demo

import com.jalrimex.sonora.playback.Pista

/**
 * Datos locales de demostración: álbumes, emisoras, artistas y pistas de prueba.
 */
object Demo {

    /**
     * Base prefix joined to an audio file name for each demo track. Albums at even indices (a1,
     * a3, a5) get Jazz_In_Paris.mp3, and odd ones (a2, a4, a6) get play.mp3.
     */
    private const val AUDIO =
        "https://storage.googleapis.com/exoplayer-test-media-0/"

    /**
     * The same seed and size always give the same URL, for example arte("art1", 300) ends in
     * seed/art1/300/300, so each image stays stable between runs.
     */
    private fun arte(semilla: String, px: Int = 500) =
        "https://picsum.photos/seed/$semilla/$px/$px"

    data class Album(
        val id: String,
        val titulo: String,
        val artista: String,
        val portadaUrl: String,
        val etiqueta: String = "Álbum",
    )

    data class Emisora(
        val id: String,
        val nombre: String,
        val descripcion: String,
        val imagenUrl: String,
        val color: Long,
    )

    data class Artista(
        val id: String,
        val nombre: String,
        val imagenUrl: String,
    )

    /**
     * These album ids are reused as the ids of the derived tracks.
     */
    val albumes = listOf(
        Album("a1", "Noches de ciudad", "Luna Vera", arte("alb1")),
        Album("a2", "Verano interior", "Los Cometas", arte("alb2")),
        Album("a3", "Ruido blanco", "Mateo Sol", arte("alb3"), "Sencillo"),
        Album("a4", "Cumbia del norte", "Grupo Aurora", arte("alb4")),
        Album("a5", "Tardes largas", "Camila Ruiz", arte("alb5")),
        Album("a6", "Alta montaña", "Trío Páramo", arte("alb6"), "Sencillo"),
    )

    /**
     * Station colors are 32-bit ARGB literals with alpha 0xFF, and they are typed Long because
     * they exceed the Int range.
     */
    val emisoras = listOf(
        Emisora("r1", "Salsa brava", "Grandes de la salsa y el son", arte("rad1"), 0xFF9BE8B4),
        Emisora("r2", "Reggaeton", "Lo más sonado del género urbano", arte("rad2"), 0xFFD8B4FE),
        Emisora("r3", "Vallenato", "Acordeón de todos los tiempos", arte("rad3"), 0xFFF9A8D4),
        Emisora("r4", "Rock en español", "Clásicos y nuevas bandas", arte("rad4"), 0xFFFBBF77),
    )

    /**
     * Artists are linked to albums only by matching names; Trío Páramo has no entry here.
     */
    val artistas = listOf(
        Artista("ar1", "Luna Vera", arte("art1", 300)),
        Artista("ar2", "Los Cometas", arte("art2", 300)),
        Artista("ar3", "Mateo Sol", arte("art3", 300)),
        Artista("ar4", "Grupo Aurora", arte("art4", 300)),
        Artista("ar5", "Camila Ruiz", arte("art5", 300)),
    )

    /** Una pista por álbum, alternando dos audios de prueba. */
    val pistas: List<Pista> = albumes.mapIndexed { i, a ->
        Pista(a.id, a.titulo, a.artista, a.portadaUrl, AUDIO + if (i % 2 == 0) "Jazz_In_Paris.mp3" else "play.mp3")
    }
}
