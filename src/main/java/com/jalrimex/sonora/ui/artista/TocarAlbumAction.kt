/*
 * Zero-argument callback that passes album a to onTocarAlbum when invoked.
 */
package com.jalrimex.sonora.ui.artista

import com.jalrimex.sonora.data.catalogo.ItemCatalogo

internal class TocarAlbumAction(
    private val onTocarAlbum: (ItemCatalogo) -> Unit,
    private val a: ItemCatalogo,
) : () -> Unit {
    override fun invoke() {
        onTocarAlbum(a)
    }
}
