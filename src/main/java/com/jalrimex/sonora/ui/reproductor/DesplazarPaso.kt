/*
 * Applies one drag step at once so the panel tracks the finger; offset 40 with delta -15 snaps to
 * 25.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/** Desplaza el panel sumando delta al desplazamiento actual, sin animación. */
suspend fun desplazarPaso(
    desplazamiento: Animatable<Float, AnimationVector1D>,
    delta: Float,
) {
    desplazamiento.snapTo(desplazamiento.value + delta)
}
