/*
 * Result of an auth call: a session on success, or a message to show.
 */
package com.jalrimex.sonora.data.auth

sealed interface ResultadoAuth {
    data class Ok(val sesion: SesionUsuario) : ResultadoAuth
    data class Error(val mensaje: String) : ResultadoAuth
}
