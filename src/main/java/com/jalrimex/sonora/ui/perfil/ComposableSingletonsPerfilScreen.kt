/*
 * Holds one composable lambda, stored once in a val so that every caller shares the same instance,
 * which draws a back-arrow icon.
 */
package com.jalrimex.sonora.ui.perfil

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

import com.jalrimex.sonora.ui.theme.textoFuerte

object ComposableSingletonsPerfilScreen {
    /**
     * The AutoMirrored icon flips for right-to-left layouts, takes textoFuerte as its tint and
     * gives screen readers the description Atras.
     */
    internal val lambdaAtras: @Composable () -> Unit = {
        Icon(imageVector = Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Atras", tint = textoFuerte)
    }
}
