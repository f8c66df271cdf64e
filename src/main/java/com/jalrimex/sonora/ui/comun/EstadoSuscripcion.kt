package com.jalrimex.sonora.ui.comun

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.HourglassBottom
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.jalrimex.sonora.data.auth.SesionUsuario
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.textoFuerte
import kotlinx.coroutines.delay

/**
 * Estado de suscripción del dispositivo.
 */
enum class EstadoSuscripcion { Premium, Prueba, Bloqueado }

/*
 * Sorts a session into blocked, trial or premium by how many milliseconds remain until its
 * subscription end, and shows the result as a small pill badge or a full-width call-to-action
 * banner. Both composables first call the private clock so they recompose once a minute during the
 * final day. They then classify with calcularEstado, which reads the system clock itself on each
 * recomposition. The badge also turns the remaining time into a day or hour label, while the
 * banner draws nothing for premium users. Colors, icons and wording all follow the same three-way
 * state.
 */
/**
 * A null end date counts as blocked. Exactly one day left (86,400,000 ms) still counts as trial,
 * one millisecond more is premium, and exactly zero is blocked.
 */
fun calcularEstado(usuario: SesionUsuario): EstadoSuscripcion {
    val restante = (usuario.suscripcionHasta ?: return EstadoSuscripcion.Bloqueado) -
        System.currentTimeMillis()
    return when {
        restante <= 0L -> EstadoSuscripcion.Bloqueado
        restante <= MilisegundosDia -> EstadoSuscripcion.Prueba
        else -> EstadoSuscripcion.Premium
    }
}

// Refreshes the current time every minute while the subscription is in its last day.
@Composable
private fun relojSuscripcion(usuario: SesionUsuario): Long {
    // Holds the time of the last tick; writing it triggers recomposition of the calling
    // composable.
    var ahora by remember { mutableStateOf(System.currentTimeMillis()) }
    // Keying on the end date restarts the loop whenever the subscription end changes.
    LaunchedEffect(usuario.suscripcionHasta) {
        while (true) {
            val restante = (usuario.suscripcionHasta ?: 0L) - System.currentTimeMillis()
            // With more than a day left, or none, the loop ends at once and ahora keeps its
            // first-composition value. The check runs again after each update, so the tick that
            // crosses expiry still writes ahora once and the caller recomposes into the blocked
            // state before the loop stops.
            if (restante <= 0L || restante > MilisegundosDia) break
            delay(60_000L)
            ahora = System.currentTimeMillis()
        }
    }
    return ahora
}

@Composable
fun BadgeSuscripcion(usuario: SesionUsuario, modifier: Modifier = Modifier) {
    // The hour count below uses this tick time, while calcularEstado reads the clock afresh.
    val ahora = relojSuscripcion(usuario)
    val estado = calcularEstado(usuario)
    // A null end date gives zero here, and a past end date is clamped to zero.
    val restante = ((usuario.suscripcionHasta ?: ahora) - ahora).coerceAtLeast(0L)
    // Rounds up to whole hours: 90 minutes (5,400,000 ms) gives 1 + 1 = 2 h, and exactly 3,600,000
    // ms gives 1 h. The trial label therefore shows 24 h at its start and 1 h during its last
    // hour.
    val horas = restante / MilisegundosHora + if (restante % MilisegundosHora > 0L) 1L else 0L

    val color = when (estado) {
        EstadoSuscripcion.Premium -> acento
        EstadoSuscripcion.Prueba -> AmarilloSuscripcion
        EstadoSuscripcion.Bloqueado -> RojoSuscripcion
    }
    val icono = when (estado) {
        EstadoSuscripcion.Premium -> Icons.Filled.Star
        EstadoSuscripcion.Prueba -> Icons.Filled.HourglassBottom
        EstadoSuscripcion.Bloqueado -> Icons.Filled.Lock
    }
    val texto = when (estado) {
        EstadoSuscripcion.Premium -> "Premium · ${usuario.diasRestantes} dias"
        EstadoSuscripcion.Prueba -> "Prueba · $horas h"
        EstadoSuscripcion.Bloqueado -> "Bloqueado"
    }

    // Fully rounded pill with a faint tint of the state color behind content drawn in the full
    // color.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(50),
        color = color.copy(alpha = 0.14f),
        contentColor = color,
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Icon(
                imageVector = icono,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = if (estado == EstadoSuscripcion.Premium) AmarilloSuscripcion else color,
            )
            Text(texto, style = MaterialTheme.typography.labelMedium)
        }
    }
}

@Composable
fun BannerSuscripcion(
    usuario: SesionUsuario,
    onComprar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The returned time is unused; the call makes minute ticks recompose this banner so
    // calcularEstado can move it from trial to blocked.
    relojSuscripcion(usuario)
    val estado = calcularEstado(usuario)
    // Premium users get no banner and take no layout space.
    if (estado == EstadoSuscripcion.Premium) return

    val color = if (estado == EstadoSuscripcion.Prueba) AmarilloSuscripcion else RojoSuscripcion
    val mensaje = if (estado == EstadoSuscripcion.Prueba) {
        "Estas en tu dia de prueba. Compra DigitalMusic para no perder tu musica."
    } else {
        "Tu suscripcion esta vencida. Renueva para seguir escuchando."
    }

    Surface(
        modifier = modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = superficie,
    ) {
        // The translucent tint sits on the opaque superficie, so the area behind the text is that
        // surface blended with the state color.
        Surface(color = color.copy(alpha = 0.12f)) {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    Icon(
                        imageVector = if (estado == EstadoSuscripcion.Prueba) {
                            Icons.Filled.HourglassBottom
                        } else {
                            Icons.Filled.Lock
                        },
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = color,
                    )
                    Text(
                        text = mensaje,
                        modifier = Modifier.weight(1f),
                        color = textoFuerte,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }
                // The button only reports the click; buying or renewing is left to the caller's
                // onComprar.
                Button(
                    onClick = onComprar,
                    modifier = Modifier.align(Alignment.End),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = color,
                        contentColor = fondo,
                    ),
                ) {
                    Text(if (estado == EstadoSuscripcion.Prueba) "Comprar" else "Renovar")
                }
            }
        }
    }
}

/**
 * 86,400,000 ms, the trial threshold used by calcularEstado and by the clock loop.
 */
private const val MilisegundosDia = 24 * 60 * 60 * 1000L
/**
 * 3,600,000 ms, the unit for rounding the badge's hour count.
 */
private const val MilisegundosHora = 60 * 60 * 1000L

private val AmarilloSuscripcion = Color(0xFFFFB300)
private val RojoSuscripcion = Color(0xFFFF4B91)
