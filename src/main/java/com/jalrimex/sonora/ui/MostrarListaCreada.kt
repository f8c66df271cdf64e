/*
 * Shows a fixed snackbar confirming a list was created with the song and suspends until it is
 * dismissed.
 */
package com.jalrimex.sonora.ui

import androidx.compose.material3.SnackbarHostState

internal suspend fun mostrarListaCreada(snackbar: SnackbarHostState) {
    snackbar.showSnackbar("Lista creada con la canción")
}
