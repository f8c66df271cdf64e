/*
 * Displays the error's mensaje unchanged in a snackbar and suspends until it is dismissed; the
 * body is the same as in mostrarErrorCola.
 */
package com.jalrimex.sonora.ui

import androidx.compose.material3.SnackbarHostState

import com.jalrimex.sonora.ui.reproductor.ResultadoResolucion

internal suspend fun mostrarErrorUno(snackbar: SnackbarHostState, resolucion: ResultadoResolucion.Error) {
    snackbar.showSnackbar(resolucion.mensaje)
}
