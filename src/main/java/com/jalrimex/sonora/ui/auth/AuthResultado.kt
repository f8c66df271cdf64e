/*
 * Outcome of a recovery step for OlvidoScreen: the text to show on success, or the error message.
 */
package com.jalrimex.sonora.ui.auth

sealed interface AuthResultado {
    data class Exito(val valor: String) : AuthResultado
    data class Error(val mensaje: String) : AuthResultado
}
