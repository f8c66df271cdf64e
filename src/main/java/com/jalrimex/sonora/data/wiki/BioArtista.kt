package com.jalrimex.sonora.data.wiki

/**
 * Biografía corta de un artista, sacada de Wikipedia.
 */
data class BioArtista(
    /** Resumen (extract) de la página. */
    val resumen: String,
    /** URL de la imagen (miniatura, o originalimage si no hay miniatura). */
    val fotoUrl: String?,
    /** URL desktop de la página del artista. */
    val urlPagina: String?,
)
