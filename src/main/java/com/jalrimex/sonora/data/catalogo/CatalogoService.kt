/*
 * Declares a suspending catalogue contract for trending, genre and free-text listings and audio
 * URLs. Implementers supply every member except pistasDe, whose default builds an artist list by
 * reusing buscar.
 */
package com.jalrimex.sonora.data.catalogo

/**
 * Abstracción del catálogo (contenido público listo para reproducir).
 */
interface CatalogoService {

    /** Lo más reproducido / nuevo. */
    suspend fun tendencias(limite: Int = 20): List<ItemCatalogo>

    /** Pistas filtradas por un género. */
    suspend fun porGenero(genero: String, limite: Int = 20): List<ItemCatalogo>

    /** Búsqueda libre por texto. */
    suspend fun buscar(texto: String, limite: Int = 25): List<ItemCatalogo>

    /**
     * Pistas del mismo artista que [item], con [item] al principio.
     * Por defecto busca por nombre de artista y descarta la propia pista; si la búsqueda
     * falla, devuelve solo [item].
     */
    suspend fun pistasDe(item: ItemCatalogo, limite: Int = 20): List<ItemCatalogo> {
        // Requests one fewer than limite because item takes the first slot; any exception from the
        // search becomes an empty list.
        val delArtista = runCatching { buscar(item.artista, limite - 1) }.getOrDefault(emptyList())
            .filter { it.id != item.id }
        // distinctBy keeps first occurrences, so item stays in front; take caps the size, e.g.
        // limite 3 keeps item plus two hits.
        return (listOf(item) + delArtista)
            .distinctBy { it.id }
            .take(limite)
    }

    /** URL de audio reproducible. */
    suspend fun urlDeAudio(id: String): String
}
