/*
 * Shows the mensaje of a ResultadoResolucion.Error unchanged as a snackbar and suspends until the
 * snackbar is dismissed.
 */
package com.jalrimex.sonora.ui

import androidx.compose.material3.SnackbarHostState

import com.jalrimex.sonora.ui.reproductor.ResultadoResolucion

internal suspend fun mostrarErrorCola(snackbar: SnackbarHostState, resolucion: ResultadoResolucion.Error) {
    snackbar.showSnackbar(resolucion.mensaje)
}
