/*
 * Models a resolution's outcome as either the singleton Ok or an Error carrying a message.
 */
package com.jalrimex.sonora.ui.reproductor

/**
 * Resultado de una resolución: [Ok] si todo salió bien, o [Error] con su [Error.mensaje].
 */
sealed interface ResultadoResolucion {
    object Ok : ResultadoResolucion
    data class Error(val mensaje: String) : ResultadoResolucion
}
