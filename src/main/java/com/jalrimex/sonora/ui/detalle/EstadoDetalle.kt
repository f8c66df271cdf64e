/*
 * Models the detail screen as exactly one of three states: loading, loaded with its track list, or
 * error.
 */
package com.jalrimex.sonora.ui.detalle

import com.jalrimex.sonora.data.catalogo.ItemCatalogo

/** Estado de la pantalla de detalle. */
sealed interface EstadoDetalle {
    object Cargando : EstadoDetalle
    data class Cargado(val pistas: List<ItemCatalogo>) : EstadoDetalle
    object Error : EstadoDetalle
}
