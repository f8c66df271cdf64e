/*
 * Keeps the verification screen state in a private mutable flow exposed read-only. Both actions
 * set cargando, clear old messages and launch a call in viewModelScope. When that call ends they
 * clear cargando and set either a notice or the returned error message. The companion factory
 * builds the view model around a given AuthRemoto.
 */
package com.jalrimex.sonora.ui.verificar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jalrimex.sonora.data.auth.AuthRemoto
import com.jalrimex.sonora.data.auth.ResultadoAuth
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/** Verifica el código de 6 dígitos y permite reenviarlo. */
class VerificarViewModel(private val auth: AuthRemoto) : ViewModel() {

    private val _estado = MutableStateFlow(EstadoVerificar())
    val estado: StateFlow<EstadoVerificar> = _estado.asStateFlow()

    fun verificar(codigo: String) {
        // Anything other than exactly six digits, such as "12345" or "12a456", is rejected without
        // a remote call, and cargando and any earlier aviso are left unchanged.
        if (codigo.length != 6 || !codigo.all { it.isDigit() }) {
            _estado.value = _estado.value.copy(error = "Escribe los 6 dígitos del código")
            return
        }
        // Clearing both messages first means only this request's outcome is shown.
        _estado.value = _estado.value.copy(cargando = true, aviso = null, error = null)
        viewModelScope.launch {
            // Success also sets verificado, which stays true afterwards.
            when (val r = auth.verificar(codigo)) {
                is ResultadoAuth.Ok -> _estado.value =
                    _estado.value.copy(cargando = false, verificado = true, aviso = "Cuenta verificada")
                is ResultadoAuth.Error -> _estado.value =
                    _estado.value.copy(cargando = false, error = r.mensaje)
            }
        }
    }

    fun reenviar() {
        // No validation here; a resend can run while another call is pending.
        _estado.value = _estado.value.copy(cargando = true, aviso = null, error = null)
        viewModelScope.launch {
            when (val r = auth.reenviarCodigo()) {
                is ResultadoAuth.Ok ->
                    _estado.value = _estado.value.copy(cargando = false, aviso = "Te mandamos un código nuevo")
                is ResultadoAuth.Error ->
                    _estado.value = _estado.value.copy(cargando = false, error = r.mensaje)
            }
        }
    }

    companion object {
        /**
         * The cast is unchecked, so every requested class receives a VerificarViewModel.
         */
        fun factory(auth: AuthRemoto): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = VerificarViewModel(auth) as T
        }
    }
}
