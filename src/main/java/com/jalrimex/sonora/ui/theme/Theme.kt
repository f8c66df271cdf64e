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
val Fondo = Color(0xFF050B1E)
val Superficie = Color(0xFF0D1A33)
val SuperficieAlta = Color(0xFF1A2A4D)
val Acento = Color(0xFF3EB9FF)
val AcentoCian = Color(0xFF00E0FF)
val TextoFuerte = Color(0xFFEFF4FB) // texto principal
val TextoSuave = Color(0xFF8B96AC) // texto secundario

/**
 * This is the only scheme, used regardless of the system setting; roles left unset keep the
 * darkColorScheme defaults.
 */
private val Oscuro = darkColorScheme(
    primary = Acento,
    onPrimary = Color(0xFF02101F),
    primaryContainer = Acento,
    onPrimaryContainer = Color(0xFF02101F),
    secondary = AcentoCian,
    onSecondary = Color(0xFF02101F),
    secondaryContainer = SuperficieAlta,
    onSecondaryContainer = AcentoCian,
    background = Fondo,
    onBackground = TextoFuerte,
    surface = Superficie,
    onSurface = TextoFuerte,
    surfaceVariant = SuperficieAlta,
    onSurfaceVariant = TextoSuave,
    outline = Color(0xFF2E3B55),
)

@Composable
fun SonoraTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = Oscuro, content = content)
}
