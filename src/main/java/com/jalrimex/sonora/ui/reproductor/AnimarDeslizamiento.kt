/*
 * Settles a released drag on a shared Animatable offset, either dismissing the panel or springing
 * it back, so callers must suspend until it finishes.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import kotlin.math.abs

/**
 * Al soltar el dedo: si se arrastró más allá del umbral el panel se anima
 * fuera de pantalla y, cuando terminó, se cierra; si no, vuelve a su sitio.
 */
suspend fun animarDeslizamiento(
    desplazamiento: Animatable<Float, AnimationVector1D>,
    umbralPx: Float,
    fueraPx: Float,
    onCerrar: () -> Unit,
) {
    if (abs(desplazamiento.value) > umbralPx) {
        // The exit side follows the drag sign: an offset of -150 with threshold 100 animates to
        // -fueraPx.
        val objetivo = if (desplazamiento.value < 0f) -fueraPx else fueraPx
        desplazamiento.animateTo(objetivo)
        onCerrar()
        desplazamiento.snapTo(0f) // vuelve a la posición inicial sin animación
    } else {
        desplazamiento.animateTo(0f)
    }
}
