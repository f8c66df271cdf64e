/*
 * Drives the sign-in and registration form and the password recovery steps. A successful sign-in
 * or registration hands the user's id to Sesion, which moves Raiz on to the user's session.
 */
package com.jalrimex.sonora.ui.auth

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jalrimex.sonora.data.auth.AuthRemoto
import com.jalrimex.sonora.data.auth.AuthService
import com.jalrimex.sonora.data.auth.ResultadoAuth
import com.jalrimex.sonora.data.auth.Sesion
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Estado del formulario: modo registro o entrada, petición en curso y último error. */
data class EstadoAuth(
    val registrando: Boolean = false,
    val cargando: Boolean = false,
    val error: String? = null,
)

/**
 * The sign-in and registration path works with any AuthService, but both recovery functions cast
 * auth to AuthRemoto, so they need that implementation.
 */
class AuthViewModel(private val auth: AuthService, private val sesion: Sesion) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoAuth())
    val estado: StateFlow<EstadoAuth> = _estado.asStateFlow()

    /**
     * Builds a fresh EstadoAuth, so switching modes also clears any error and the loading flag: an
     * error shown at sign-in is gone after moving to registration.
     */
    fun cambiarModo() {
        _estado.value = EstadoAuth(registrando = !_estado.value.registrando)
    }

    fun enviar(correo: String, nombre: String, clave: String) {
        val registrando = _estado.value.registrando
        // The name is required only when registering; a blank field sets the error and sends no
        // request.
        if (correo.isBlank() || clave.isBlank() || (registrando && nombre.isBlank())) {
            _estado.value = _estado.value.copy(error = "Completa todos los campos")
            return
        }
        // The mode was read before the launch, so switching modes during the request does not
        // change which call was made; cargando is cleared in both result branches.
        _estado.value = _estado.value.copy(cargando = true, error = null)
        viewModelScope.launch {
            val r = if (registrando) auth.registrar(correo, nombre, clave) else auth.entrar(correo, clave)
            when (r) {
                is ResultadoAuth.Ok -> {
                    // The form is reset before iniciar publishes the user id, which moves Raiz
                    // away from this screen.
                    _estado.value = EstadoAuth()
                    sesion.iniciar(r.sesion.id)
                }
                is ResultadoAuth.Error -> _estado.value = _estado.value.copy(cargando = false, error = r.mensaje)
            }
        }
    }

    /**
     * Runs in the caller's coroutine, not viewModelScope, and returns the outcome rather than
     * writing it to estado.
     */
    suspend fun solicitarCodigoRecuperacion(correo: String): AuthResultado =
        aResultado((auth as AuthRemoto).solicitarReset(correo), "Te enviamos un codigo a $correo")

    suspend fun recuperarContrasena(correo: String, codigo: String, nueva: String): AuthResultado =
        aResultado((auth as AuthRemoto).confirmarReset(correo, codigo, nueva), "Contrasena actualizada")

    /**
     * Maps the backend result to the text the recovery screen shows; on success the given text
     * replaces any payload.
     */
    private fun aResultado(r: ResultadoAuth, exito: String) = when (r) {
        is ResultadoAuth.Ok -> AuthResultado.Exito(exito)
        is ResultadoAuth.Error -> AuthResultado.Error(r.mensaje)
    }

    companion object {
        /**
         * The factory ignores modelClass and always builds an AuthViewModel with the same auth and
         * sesion.
         */
        fun factory(auth: AuthService, sesion: Sesion): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = AuthViewModel(auth, sesion) as T
        }
    }
}
