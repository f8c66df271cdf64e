/*
 * Suspends until the panel offset has animated back to zero, its resting position.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Devuelve el panel a su posición con animación. */
suspend fun animarRetorno(desplazamiento: Animatable<Float, AnimationVector1D>) {
    desplazamiento.animateTo(0f)
}
