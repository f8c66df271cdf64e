/*
 * Shows a fixed snackbar confirming the song was added and suspends until it is dismissed.
 */
package com.jalrimex.sonora.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun mostrarAgregada(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Agregada a la lista")
}
