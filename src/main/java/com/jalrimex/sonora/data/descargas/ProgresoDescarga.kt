/*
 * Holds one song's download state and derives how much of it has completed from byte counts.
 */
package com.jalrimex.sonora.data.descargas

import com.jalrimex.sonora.data.local.Cancion

/**
 * Progreso de una descarga: qué canción va bajando y qué fracción lleva.
 * Sin un `total` positivo la fracción es 0.
 */
data class ProgresoDescarga(
    val cancion: Cancion,
    val bytes: Long,
    val total: Long,
    /** La descarga falló. */
    val fallida: Boolean = false,
) {
    /**
     * For example, 50 of 200 bytes gives 0.25, and a byte count above total is clamped to 1.
     */
    val fraccion: Float
        get() = if (total > 0L) (bytes.toFloat() / total).coerceIn(0f, 1f) else 0f
}
