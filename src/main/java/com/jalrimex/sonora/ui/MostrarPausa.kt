/*
 * Shows a snackbar announcing a pause in `min` minutes and suspends until the snackbar is
 * dismissed.
 */
package com.jalrimex.sonora.ui

import androidx.compose.material3.SnackbarHostState

/**
 * Avisa que la reproducción se pausará dentro de `min` minutos.
 */
internal suspend fun mostrarPausa(snackbar: SnackbarHostState, min: Int) {
    snackbar.showSnackbar("Se pausará en $min min")
}
