/*
 * Shows a sign-in and sign-up form whose mode, loading flag and server error come from
 * AuthViewModel's estado flow, while the typed values live in local saveable state. AuthScreen
 * picks which fields to show from estado.registrando. On submit it either sets a local mismatch
 * message or hands email, name and password to vm.enviar. A local olvido flag swaps the whole form
 * for OlvidoScreen, whose callback clears the flag again. CampoAuth is the styled text field used
 * for all four inputs, and Logo draws the round gradient badge.
 */
package com.jalrimex.sonora.ui.auth

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.acentoCian
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

@Composable
fun AuthScreen(vm: AuthViewModel) {
    // collectAsStateWithLifecycle only collects while the lifecycle is at least STARTED, and each
    // new estado value recomposes the screen.
    val estado by vm.estado.collectAsStateWithLifecycle()
    // rememberSaveable keeps the typed text across configuration changes such as rotation, so the
    // form is not wiped.
    var correo by rememberSaveable { mutableStateOf("") }
    var nombre by rememberSaveable { mutableStateOf("") }
    var clave by rememberSaveable { mutableStateOf("") }
    var claveRepetida by rememberSaveable { mutableStateOf("") }
    var mostrarClave by rememberSaveable { mutableStateOf(false) }
    // Plain remember, unlike the fields above, so a local error message is dropped on rotation
    // while the typed values survive.
    var errorLocal by remember { mutableStateOf<String?>(null) }
    var olvido by rememberSaveable { mutableStateOf(false) }

    // Recuperación de contraseña en una vista aparte.
    if (olvido) {
        // The saveable states are declared above this branch, so they stay in composition while
        // the recovery view shows. When the callback sets olvido back to false, the form returns
        // with its values intact.
        OlvidoScreen(vm) { olvido = false }
        // The early return means nothing below is composed while recovery is active.
        return
    }

    // The gradient runs from a fixed dark blue at the top to fondo at the midpoint and stays flat
    // fondo for the lower half.
    Box(
        Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to Color(0xFF0A1A3A),
                    0.5f to fondo,
                    1f to fondo,
                ),
            ),
    ) {
        // Vertical scrolling lets the form be reached when it is taller than the available space,
        // for example with the keyboard open.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(32.dp))
            Logo()
            Spacer(Modifier.height(12.dp))
            Text("DigitalMusic", color = textoFuerte, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold)
            Text("Tu musica. Tu mundo.", color = textoSuave, fontSize = 13.sp)
            Spacer(Modifier.height(36.dp))

            // Keyed on registrando, so the title cross-fades whenever the mode flips.
            AnimatedContent(
                targetState = estado.registrando,
                transitionSpec = { fadeIn() togetherWith fadeOut() },
                label = "modo",
            ) { registrando ->
                Text(
                    if (registrando) "Crear cuenta" else "Iniciar sesion",
                    color = textoFuerte, fontSize = 20.sp, fontWeight = FontWeight.Bold,
                )
            }

            Spacer(Modifier.height(24.dp))
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(superficie)
                    .padding(20.dp),
            ) {
                // The name field only shows in registration mode. Because nombre is saveable, it
                // keeps its value after switching back to login and is still passed to vm.enviar.
                if (estado.registrando) {
                    CampoAuth(
                        valor = nombre, etiqueta = "Nombre", icono = Icons.Default.Person,
                        onCambio = { nombre = it; errorLocal = null },
                        tipo = KeyboardType.Text, accion = ImeAction.Next,
                    )
                    Spacer(Modifier.height(12.dp))
                }
                CampoAuth(
                    valor = correo, etiqueta = "Correo", icono = Icons.Default.Email,
                    onCambio = { correo = it; errorLocal = null },
                    tipo = KeyboardType.Email, accion = ImeAction.Next,
                )
                Spacer(Modifier.height(12.dp))
                // The password field is the last one in login mode, so its IME action is Done
                // there; in registration the confirmation field follows, so it is Next.
                CampoAuth(
                    valor = clave, etiqueta = "Contrasena", icono = Icons.Default.Lock,
                    onCambio = { clave = it; errorLocal = null },
                    tipo = KeyboardType.Password,
                    accion = if (estado.registrando) ImeAction.Next else ImeAction.Done,
                    ocultar = !mostrarClave,
                    accionTrailing = {
                        IconButton(onClick = { mostrarClave = !mostrarClave }) {
                            // A single mostrarClave flag controls masking for both password
                            // fields, and this icon toggles it.
                            Icon(
                                if (mostrarClave) Icons.Default.VisibilityOff else Icons.Default.Visibility,
                                contentDescription = null, tint = textoSuave,
                            )
                        }
                    },
                )
                // Confirmación de contraseña solo en modo registro.
                if (estado.registrando) {
                    Spacer(Modifier.height(12.dp))
                    // The error outline shows only once something has been typed and it differs.
                    // With clave "abc", "ab" is flagged, but an empty confirmation is not.
                    CampoAuth(
                        valor = claveRepetida, etiqueta = "Repetir contrasena",
                        icono = Icons.Default.Lock,
                        onCambio = { claveRepetida = it; errorLocal = null },
                        tipo = KeyboardType.Password, accion = ImeAction.Done,
                        ocultar = !mostrarClave,
                        esError = claveRepetida.isNotEmpty() && claveRepetida != clave,
                    )
                }

                (errorLocal ?: estado.error)?.let { msg ->
                    Spacer(Modifier.height(12.dp))
                    // A local error takes precedence over estado.error. When both are null, no
                    // message row or spacer is composed.
                    Text(
                        msg, color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                Spacer(Modifier.height(20.dp))
                // The button is disabled while estado.cargando is true, so a second submit cannot
                // start while a request is running.
                Button(
                    onClick = {
                        // Valida la confirmación antes de enviar.
                        if (estado.registrando && clave != claveRepetida) {
                            // The mismatch check runs only in registration mode, so a mismatching
                            // pair never reaches the view model.
                            errorLocal = "Las contrasenas no coinciden"
                        } else {
                            // No empty-field check is made here; correo, nombre and clave go to
                            // the view model exactly as typed, including in login mode.
                            vm.enviar(correo, nombre, clave)
                        }
                    },
                    enabled = !estado.cargando,
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = acento,
                        contentColor = Color(0xFF02101F),
                    ),
                ) {
                    // The spinner replaces the label during loading. The fixed 52dp button height
                    // keeps the layout from jumping.
                    if (estado.cargando) {
                        CircularProgressIndicator(
                            Modifier.size(22.dp), color = Color(0xFF02101F), strokeWidth = 2.5.dp,
                        )
                    } else {
                        Text(
                            if (estado.registrando) "Crear cuenta" else "Entrar",
                            fontSize = 15.sp, fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            Spacer(Modifier.height(10.dp))
            // Password recovery is offered only in login mode.
            if (!estado.registrando) {
                // Clearing errorLocal keeps a stale mismatch message from reappearing when the
                // user comes back from recovery.
                TextButton(onClick = { olvido = true; errorLocal = null }) {
                    Text("Recuperar contrasena", color = acentoCian, fontSize = 13.sp)
                }
            }
            // Switching mode clears the confirmation and the local error but keeps correo, nombre
            // and clave. Returning to registration therefore needs the password repeated again.
            TextButton(onClick = { vm.cambiarModo(); claveRepetida = ""; errorLocal = null }) {
                Text(
                    if (estado.registrando) "Ya tengo cuenta" else "No tengo cuenta, crear una",
                    color = acentoCian, fontSize = 13.sp,
                )
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

@Composable
private fun Logo() {
    // An 84dp circle filled with a cyan-to-accent linear gradient. Its note icon uses the same
    // dark tint as the submit button's content.
    Box(
        Modifier
            .size(84.dp)
            .clip(CircleShape)
            .background(Brush.linearGradient(listOf(acentoCian, acento))),
        contentAlignment = Alignment.Center,
    ) {
        Icon(
            Icons.Default.MusicNote, contentDescription = null,
            modifier = Modifier.size(42.dp), tint = Color(0xFF02101F),
        )
    }
}

/**
 * The shared field wrapper. ocultar switches masking on, esError turns on the error styling, and a
 * null accionTrailing leaves the trailing slot empty.
 */
@Composable
private fun CampoAuth(
    valor: String,
    etiqueta: String,
    icono: ImageVector,
    onCambio: (String) -> Unit,
    tipo: KeyboardType,
    accion: ImeAction,
    ocultar: Boolean = false,
    esError: Boolean = false,
    accionTrailing: (@Composable () -> Unit)? = null,
) {
    // singleLine keeps Enter from inserting a newline, so the keyboard shows the Next or Done
    // action passed in. The unfocused border is transparent, so only the focused field draws an
    // accent outline.
    OutlinedTextField(
        value = valor,
        onValueChange = onCambio,
        label = { Text(etiqueta) },
        leadingIcon = { Icon(icono, contentDescription = null, tint = textoSuave) },
        trailingIcon = accionTrailing,
        singleLine = true,
        isError = esError,
        visualTransformation = if (ocultar) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = tipo, imeAction = accion),
        shape = RoundedCornerShape(12.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textoFuerte,
            unfocusedTextColor = textoFuerte,
            focusedContainerColor = superficieAlta,
            unfocusedContainerColor = superficieAlta,
            cursorColor = acento,
            focusedBorderColor = acento,
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = acento,
            unfocusedLabelColor = textoSuave,
        ),
        modifier = Modifier.fillMaxWidth(),
    )
}
