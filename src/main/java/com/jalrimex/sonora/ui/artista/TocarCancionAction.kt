/*
 * Zero-argument callback that plays song c with the list in cancionesState, read when clicked
 * rather than when the action was built.
 */
package com.jalrimex.sonora.ui.artista

import androidx.compose.runtime.MutableState
import com.jalrimex.sonora.data.catalogo.ItemCatalogo

internal class TocarCancionAction(
    private val onTocarCancion: (ItemCatalogo, List<ItemCatalogo>) -> Unit,
    private val c: ItemCatalogo,
    private val cancionesState: MutableState<List<ItemCatalogo>>,
) : () -> Unit {
    override fun invoke() {
        onTocarCancion(c, cancionesState.value)
    }
}
