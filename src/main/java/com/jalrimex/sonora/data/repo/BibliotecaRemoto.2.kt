/*
 * Converts a catalog item into a local Cancion by copying id, title, artist, duration and cover
 * URL unchanged.
 */
package com.jalrimex.sonora.data.repo

import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.Cancion

fun ItemCatalogo.aCancionLocal() = Cancion(
    id = id,
    titulo = titulo,
    artista = artista,
    duracionSeg = duracionSeg,
    portadaUrl = portadaUrl
)
