/*
 * Defines the app's dark palette as shared colour constants and maps them onto a Material 3 dark
 * colour scheme. SonoraTheme wraps content in that scheme.
 */
package com.jalrimex.sonora.ui.theme

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

// Paleta Sonora: oscura, alto contraste, con acentos azul y cian.
val fondo = Color(0xFF050B1E)
val superficie = Color(0xFF0D1A33)
val superficieAlta = Color(0xFF1A2A4D)
val acento = Color(0xFF3EB9FF)
val acentoCian = Color(0xFF00E0FF)
val textoFuerte = Color(0xFFEFF4FB) // texto principal
val textoSuave = Color(0xFF8B96AC) // texto secundario

/**
 * This is the only scheme, used regardless of the system setting; roles left unset keep the
 * darkColorScheme defaults.
 */
private val Oscuro = darkColorScheme(
    primary = acento,
    onPrimary = Color(0xFF02101F),
    primaryContainer = acento,
    onPrimaryContainer = Color(0xFF02101F),
    secondary = acentoCian,
    onSecondary = Color(0xFF02101F),
    secondaryContainer = superficieAlta,
    onSecondaryContainer = acentoCian,
    background = fondo,
    onBackground = textoFuerte,
    surface = superficie,
    onSurface = textoFuerte,
    surfaceVariant = superficieAlta,
    onSurfaceVariant = textoSuave,
    outline = Color(0xFF2E3B55),
)

@Composable
fun SonoraTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = Oscuro, content = content)
}
