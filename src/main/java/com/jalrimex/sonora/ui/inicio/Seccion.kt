package com.jalrimex.sonora.ui.inicio

import com.jalrimex.sonora.data.catalogo.ItemCatalogo

/** Seccion del Inicio: titulo, subtitulo opcional y sus elementos. */
data class Seccion(
    val titulo: String,
    val subtitulo: String? = null,
    val items: List<ItemCatalogo>,
)
