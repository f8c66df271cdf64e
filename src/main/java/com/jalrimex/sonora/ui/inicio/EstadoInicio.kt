/*
 * Home content is loading, offline with a message to show, or loaded with its shortcuts and
 * sections.
 */
package com.jalrimex.sonora.ui.inicio

/** Estado de carga del contenido del Inicio. */
sealed interface EstadoInicio {
    object Cargando : EstadoInicio
    data class SinRed(val mensaje: String) : EstadoInicio
    data class Cargado(val atajos: List<Atajo>, val secciones: List<Seccion>) : EstadoInicio
}
