package com.jalrimex.sonora.ui.inicio

import com.jalrimex.sonora.data.catalogo.ItemCatalogo

/** Acceso directo: una etiqueta y el elemento del catalogo al que lleva. */
data class Atajo(val etiqueta: String, val item: ItemCatalogo)
