/*
 * Builds the account screen from a single `SesionUsuario`, top to bottom. It shows a header with a
 * back action, then an avatar with name, email and badge. Below that come a subscription card,
 * option rows, a logout row and a static app-info card. The screen holds no state of its own apart
 * from the scroll position. Every user action is passed out through the three callbacks supplied
 * by the caller. `onContactar` is shared by the help row and the subscription card's purchase
 * button, so both lead to the same handler.
 */
package com.jalrimex.sonora.ui.perfil

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Help
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material.icons.filled.NotificationsNone
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material.icons.filled.WorkspacePremium
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.jalrimex.sonora.data.auth.SesionUsuario
import com.jalrimex.sonora.ui.comun.BadgeSuscripcion
import com.jalrimex.sonora.ui.comun.EstadoSuscripcion
import com.jalrimex.sonora.ui.comun.calcularEstado
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.acentoCian
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

/**
 * Pantalla de perfil con cuenta + estado de suscripción.
 * Muestra datos del usuario, su suscripción y botones para renovar.
 */
@Composable
fun PerfilScreen(
    usuario: SesionUsuario,
    onCerrar: () -> Unit,
    onCerrarSesion: () -> Unit,
    onContactar: () -> Unit,
) {
    // Remembered so the scroll offset survives recompositions of this screen; it is consumed only
    // by the `verticalScroll` modifier below.
    val scrollState = rememberScrollState()

    // Modifier order matters here. The gradient is applied before `verticalScroll`, so it is sized
    // to the viewport and stays fixed while the content moves. `statusBarsPadding` comes after the
    // scroll, so the status-bar inset sits inside the scrolled content and scrolls away with the
    // header.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to Color(0xFF0A1A3A),
                    0.5f to fondo,
                    1f to fondo,
                ),
            )
            .verticalScroll(scrollState)
            .statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(8.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back control is a text glyph inside an `IconButton`, so it gets the button's
            // touch target and ripple and invokes `onCerrar` directly.
            IconButton(onClick = onCerrar) { Text("\u2039", color = textoFuerte, fontSize = 32.sp) }
            Spacer(Modifier.width(4.dp))
            Text(
                "Tu cuenta",
                color = textoFuerte,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold,
            )
        }

        Spacer(Modifier.height(16.dp))

        // Avatar + nombre + email
        Column(
            modifier = Modifier.fillMaxWidth().padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Circular avatar filled with a two-colour gradient from the theme accents; the same
            // gradient is reused by the logo tile in `CardVersion`.
            Box(
                modifier = Modifier
                    .size(100.dp)
                    .clip(CircleShape)
                    .background(
                        Brush.linearGradient(listOf(acentoCian, acento)),
                    ),
                contentAlignment = Alignment.Center,
            ) {
                // Shows the first character of the name in upper case, e.g. "maria" gives "M". For
                // an empty name, `take(1)` yields an empty string and the circle shows only the
                // gradient.
                Text(
                    usuario.nombre.take(1).uppercase(),
                    color = Color(0xFF02101F),
                    fontSize = 42.sp,
                    fontWeight = FontWeight.Black,
                )
            }
            Spacer(Modifier.height(14.dp))
            Text(
                usuario.nombre,
                color = textoFuerte,
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The email is limited to one line and ellipsised, so a long address cannot push
                // the verification icon out of the row.
                Text(
                    usuario.correo,
                    color = textoSuave,
                    fontSize = 13.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The verification icon appears only when `emailVerificado` is true; otherwise the
                // email stands alone with no placeholder.
                if (usuario.emailVerificado) {
                    Icon(
                        Icons.Default.MarkEmailRead,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = acento,
                    )
                }
            }

            Spacer(Modifier.height(10.dp))
            // The badge receives the whole session object rather than a precomputed state, so it
            // derives its own display from `usuario`.
            BadgeSuscripcion(usuario = usuario)
        }

        Spacer(Modifier.height(28.dp))

        // Card de suscripción
        CardSuscripcion(usuario = usuario, onContactar = onContactar)

        Spacer(Modifier.height(18.dp))

        // Lista de opciones (correo, contraseña, notificaciones, ayuda)
        CardOpciones {
            // The email row repeats `usuario.correo` as its subtitle, with the same one-line
            // ellipsis applied inside `ItemPerfil`.
            ItemPerfil(
                icono = Icons.Default.Email,
                titulo = "Correo",
                subtitulo = usuario.correo,
                enClick = {},
            )
            ItemPerfil(
                icono = Icons.Default.Lock,
                titulo = "Cambiar contrasena",
                subtitulo = "Pronto",
                enClick = {},
            )
            ItemPerfil(
                icono = Icons.Default.NotificationsNone,
                titulo = "Notificaciones",
                subtitulo = "Activadas",
                enClick = {},
            )
            // The help row forwards `onContactar`, the same callback used by the purchase button
            // in `CardSuscripcion`.
            ItemPerfil(
                icono = Icons.Default.Help,
                titulo = "Ayuda y soporte",
                subtitulo = "Contactanos",
                enClick = onContactar,
            )
        }

        Spacer(Modifier.height(18.dp))

        // Logout
        CardOpciones {
            // Logout sits in its own card and has no subtitle. It takes the theme's error colour
            // for both icon and title, overriding `ItemPerfil`'s defaults.
            ItemPerfil(
                icono = Icons.AutoMirrored.Filled.Logout,
                titulo = "Cerrar sesion",
                tinteIcono = MaterialTheme.colorScheme.error,
                tinteTexto = MaterialTheme.colorScheme.error,
                enClick = onCerrarSesion,
            )
        }

        Spacer(Modifier.height(18.dp))
        CardVersion()
        Spacer(Modifier.height(32.dp))
    }
}

/**
 * Static information card with no parameters and no click handling. Its texts are fixed literals,
 * so changing them means editing this function.
 */
@Composable
private fun CardVersion() {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(superficie)
            .padding(16.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(42.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.linearGradient(listOf(acentoCian, acento))),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                "DM",
                color = Color(0xFF02101F),
                fontSize = 14.sp,
                fontWeight = FontWeight.Black,
            )
        }
        // `weight(1f)` gives the title column all width left over after the tile and spacing. This
        // pushes the build pill to the trailing edge.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "DigitalMusic",
                color = textoFuerte,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "Version 0.2.0",
                color = textoSuave,
                fontSize = 12.sp,
            )
        }
        // `RoundedCornerShape(50)` takes a percentage, so 50 rounds the corners into a full pill
        // whatever the label's size.
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(50))
                .background(acento.copy(alpha = 0.14f))
                .padding(horizontal = 10.dp, vertical = 6.dp),
            contentAlignment = Alignment.TopStart,
        ) {
            Text(
                "build 2",
                color = acento,
                fontSize = 11.sp,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

/**
 * The status is read once per composition through `calcularEstado(usuario)`. The remaining days come from
 * `diasRestantes`, which may be null. Both values drive the colour, texts, icon and optional
 * button below.
 */
@Composable
private fun CardSuscripcion(usuario: SesionUsuario, onContactar: () -> Unit) {
    val estado = calcularEstado(usuario)
    val dias = usuario.diasRestantes

    // The `when` covers the three `EstadoSuscripcion` cases and destructures a `Triple` of colour,
    // title and detail text. For example, Premium with `dias = 5` gives "Vence en 5 dias.", and
    // Premium with `dias = null` gives "Activa.". `dias` is used only in the Premium branch.
    val (color, titulo, detalle) = when (estado) {
        EstadoSuscripcion.Premium -> Triple(
            acento,
            "Suscripcion Premium",
            if (dias != null) "Vence en $dias dias." else "Activa.",
        )
        EstadoSuscripcion.Prueba -> Triple(
            Color(0xFFFFB300),
            "Prueba gratuita",
            "Queda menos de 1 dia. Compra para no quedarte sin musica.",
        )
        EstadoSuscripcion.Bloqueado -> Triple(
            Color(0xFFFF4B91),
            "Suscripcion vencida",
            "Renueva por WhatsApp para seguir escuchando.",
        )
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(superficie)
            .padding(20.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The icon background is the state colour at 15% alpha, so it tints along with the
            // title.
            Box(
                modifier = Modifier
                    .size(44.dp)
                    .clip(CircleShape)
                    .background(color.copy(alpha = 0.15f)),
                contentAlignment = Alignment.Center,
            ) {
                // The warning icon appears only for Bloqueado; Premium and Prueba share the
                // premium icon and differ only in colour.
                Icon(
                    if (estado == EstadoSuscripcion.Bloqueado) Icons.Default.Warning
                    else Icons.Default.WorkspacePremium,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp),
                    tint = color,
                )
            }
            Spacer(Modifier.width(14.dp))
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    titulo,
                    color = color,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
                Text(
                    detalle,
                    color = textoSuave,
                    fontSize = 12.sp,
                    lineHeight = 16.sp,
                )
            }
        }
        // The action button exists only outside Premium. Prueba shows "Comprar por WhatsApp" and
        // Bloqueado shows "Renovar por WhatsApp", and both call `onContactar`.
        if (estado != EstadoSuscripcion.Premium) {
            Spacer(Modifier.height(12.dp))
            // `clip` precedes `background` and `clickable`, so both the fill and the ripple follow
            // the rounded corners. The vertical padding comes after `clickable`, so the whole
            // padded area accepts taps.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(color)
                    .clickable { onContactar() }
                    .padding(vertical = 12.dp),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    if (estado == EstadoSuscripcion.Bloqueado)
                        "Renovar por WhatsApp"
                    else
                        "Comprar por WhatsApp",
                    color = Color(0xFF02101F),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Wraps its content in a full-width rounded surface with a 16dp side margin. Children stack
 * vertically with no dividers, and the clip keeps each row's ripple inside the card's corners.
 */
@Composable
private fun CardOpciones(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(superficie),
    ) {
        content()
    }
}

/**
 * A single tappable option row. When `subtitulo` is null the row shows only the title; tints
 * default to `textoFuerte` unless the caller overrides them, as the logout row does.
 */
@Composable
private fun ItemPerfil(
    icono: ImageVector,
    titulo: String,
    subtitulo: String? = null,
    tinteIcono: Color = textoFuerte,
    tinteTexto: Color = textoFuerte,
    enClick: () -> Unit,
) {
    // `clickable` comes before `padding`, so the touch target spans the full row width including
    // its 20dp and 14dp insets.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { enClick() }
            .padding(horizontal = 20.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(superficieAlta),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                icono,
                contentDescription = null,
                modifier = Modifier.size(20.dp),
                tint = tinteIcono,
            )
        }
        // The weighted column fills the space beside the icon tile, which lets a long subtitle
        // ellipsise instead of overflowing the row.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                titulo,
                color = tinteTexto,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The subtitle is drawn only when one is given, so rows without it are shorter but
            // keep the same icon tile and spacing.
            if (subtitulo != null) {
                Text(
                    subtitulo,
                    color = textoSuave,
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
