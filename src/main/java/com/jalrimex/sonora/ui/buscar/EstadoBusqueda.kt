/*
 * Immutable snapshot of the search screen state. It is replaced through copy on every update.
 */
package com.jalrimex.sonora.ui.buscar

import com.jalrimex.sonora.data.catalogo.ItemCatalogo

data class EstadoBusqueda(
    val texto: String = "",
    val resultados: List<ItemCatalogo> = emptyList(),
    val buscando: Boolean = false,
    val sinResultados: Boolean = false
)
