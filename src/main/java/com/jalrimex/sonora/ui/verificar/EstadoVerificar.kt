/*
 * Immutable verification screen state; defaults mean idle, no messages, unverified.
 */
package com.jalrimex.sonora.ui.verificar

data class EstadoVerificar(
    val cargando: Boolean = false,
    val aviso: String? = null,
    val error: String? = null,
    val verificado: Boolean = false,
)
