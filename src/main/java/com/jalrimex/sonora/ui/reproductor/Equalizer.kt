/*
 * Draws a small animated equalizer of three thin vertical bars, each rising and falling on its own
 * loop while playback is on. BarritasEqualizer lines up three Barrita calls with different
 * durations and height ranges, so the bars drift out of step. EqualizerEnCuadrado centers that row
 * inside a box, sized to a share of the space it is given.
 */
package com.jalrimex.sonora.ui.reproductor

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalrimex.sonora.ui.theme.acento

/**
 * Equaliser de 3 barras que pulsa de forma independiente.
 *
 * @param reproduciendo Cuando `false`, las barras quedan estáticas (a su altura mínima).
 * @param color Color de las barras — por defecto [acento].
 */
@Composable
fun BarritasEqualizer(
    reproduciendo: Boolean,
    color: Color = acento,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(2.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The durations 500, 650 and 420 ms differ, so the bars seldom move together; min and max
        // are fractions of the row height, e.g. this bar swings between 30% and 100%.
        Barrita(reproduciendo = reproduciendo, color = color, duracionMs = 500, min = 0.30f, max = 1f)
        Barrita(reproduciendo = reproduciendo, color = color, duracionMs = 650, min = 0.50f, max = 0.90f)
        Barrita(reproduciendo = reproduciendo, color = color, duracionMs = 420, min = 0.40f, max = 1f)
    }
}

@Composable
private fun Barrita(
    reproduciendo: Boolean,
    color: Color,
    duracionMs: Int,
    min: Float,
    max: Float,
) {
    // The transition keeps running even when reproduciendo is false; only the drawn height ignores
    // it.
    val transicion = rememberInfiniteTransition(label = "barrita")
    // RepeatMode.Reverse sends the value from min to max over duracionMs and back again, so one
    // full pulse takes twice duracionMs, e.g. 1000 ms for the first bar.
    val altura by transicion.animateFloat(
        initialValue = min,
        targetValue = max,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = duracionMs, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Reverse,
        ),
        label = "altura",
    )
    // When paused the bar jumps to its min instead of freezing mid-swing, e.g. the second bar
    // rests at 50% height.
    val fraccion = if (reproduciendo) altura else min
    Box(
        modifier = Modifier
            .width(3.dp)
            .fillMaxHeight(fraccion)
            .background(color, RoundedCornerShape(1.5.dp)),
    )
}

/**
 * Centra [BarritasEqualizer] dentro de [modifier], ocupando el 55 % del ancho
 * y del alto disponibles.
 */
@Composable
fun EqualizerEnCuadrado(
    reproduciendo: Boolean,
    modifier: Modifier = Modifier,
    color: Color = acento,
) {
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The 55% sizing and the centered Box leave an even margin around the bars on every side.
        BarritasEqualizer(
            reproduciendo = reproduciendo,
            color = color,
            modifier = Modifier.fillMaxWidth(0.55f).fillMaxHeight(0.55f),
        )
    }
}
