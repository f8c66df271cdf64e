/*
 * The signed-in user as the screens see it, with the whole days left on the subscription.
 */
package com.jalrimex.sonora.data.auth

data class SesionUsuario(
    val id: Long,
    val correo: String,
    val nombre: String,
    // Fin de la suscripción en milisegundos (null = sin plan).
    val suscripcionHasta: Long?,
    val emailVerificado: Boolean = true,
) {
    /** Días completos que quedan de suscripción, o null sin plan. */
    val diasRestantes: Long?
        get() = suscripcionHasta?.let { ((it - System.currentTimeMillis()) / 86_400_000L).coerceAtLeast(0L) }
}
