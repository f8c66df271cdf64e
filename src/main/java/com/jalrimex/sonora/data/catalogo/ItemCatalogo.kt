package com.jalrimex.sonora.data.catalogo

/** Ítem neutro de catálogo (sin tipos de la librería). */
data class ItemCatalogo(
    val id: String,
    val titulo: String,
    val artista: String,
    val portadaUrl: String?,
    /** Duración opcional en segundos. 0 si la fuente no la informa. */
    val duracionSeg: Int = 0,
    /** Género si la fuente lo informa. */
    val genero: String? = null,
)
