/*
 * Holds the search screen's composable lambdas as object-level values: placeholder text, a search
 * icon and two close icons. None of them captures state, so each single instance can be reused
 * across recompositions.
 */
package com.jalrimex.sonora.ui.buscar

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.jalrimex.sonora.ui.theme.textoSuave

internal object ComposableSingletonsBuscarScreen {
    val lambdaPlaceholder: @Composable () -> Unit = {
        Text("Qué quieres escuchar")
    }

    val lambdaBuscar: @Composable () -> Unit = {
        Icon(Icons.Default.Search, null)
    }

    /**
     * Unlike the "Limpiar" icon, this one is shrunk to 16 dp and tinted with the theme's soft text
     * color.
     */
    val lambdaQuitar: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Quitar", Modifier.size(16.dp), tint = textoSuave)
    }

    val lambdaLimpiar: @Composable () -> Unit = {
        Icon(Icons.Default.Close, "Limpiar")
    }
}
