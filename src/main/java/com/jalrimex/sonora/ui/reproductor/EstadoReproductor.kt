/*
 * Immutable snapshot of playback state for the player screen, with a progress fraction and a
 * combined loading flag derived from its fields.
 */
package com.jalrimex.sonora.ui.reproductor

import com.jalrimex.sonora.playback.Pista

/** Estado de reproducción que la pantalla del reproductor necesita para pintarse. */
data class EstadoReproductor(
    val pista: Pista? = null,
    val reproduciendo: Boolean = false,
    val posicionMs: Long = 0L,
    val duracionMs: Long = 0L,
    val aleatorio: Boolean = false,
    val repetir: Boolean = false,
    // id de la pista que se está cargando
    val cargandoId: String? = null,
    // el reproductor está en buffering
    val buffereando: Boolean = false,
) {
    /**
     * Played fraction clamped to 0..1; 30000 of 120000 ms gives 0.25, and a zero duration gives 0
     * without dividing.
     */
    val progreso: Float
        get() = if (duracionMs > 0) (posicionMs.toFloat() / duracionMs).coerceIn(0f, 1f) else 0f

    // Verdad si hay una pista cargándose o el reproductor está en buffering
    val cargandoAlgo: Boolean get() = cargandoId != null || buffereando
}
