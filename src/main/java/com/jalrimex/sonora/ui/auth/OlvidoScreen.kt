/*
 * Drives a password recovery form in Compose. Local state holds the current step, the form fields
 * and the loading, error and success flags, and the nested avanzar function checks that state
 * before calling the view model. In step 1 only the email goes to solicitarCodigoRecuperacion, and
 * success moves the form to step 2. In step 2 the same email, the code and the new password go to
 * recuperarContrasena, and success ends with onCerrar. The cargando flag is read by avanzar, the
 * main button and the resend link, so only one request runs at a time, and CampoRecup gives every
 * field the same look and keyboard setup.
 */
package com.jalrimex.sonora.ui.auth

import androidx.compose.foundation.background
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.LockReset
import androidx.compose.material.icons.filled.Pin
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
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
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.acentoCian
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave
import kotlinx.coroutines.launch

/**
 * Pantalla de "Olvide mi contrasena". Dos pasos en un mismo screen sin
 * navegacion aparte: primero pide solo el correo y envia un codigo;
 * despues aparecen codigo, nueva contrasena y su repeticion para cambiarla.
 */
@Composable
fun OlvidoScreen(
    vm: AuthViewModel,
    onCerrar: () -> Unit,
) {
    // avanzar treats any value other than 1 as the second step, while the layout checks for
    // exactly 2; only 1 and 2 are ever assigned here.
    var paso by rememberSaveable { mutableStateOf(1) }
    // The step and these typed values use rememberSaveable, so they survive activity recreation
    // such as rotation. The three flags below use plain remember and start again as not loading,
    // with no messages.
    var correo by rememberSaveable { mutableStateOf("") }
    var codigo by rememberSaveable { mutableStateOf("") }
    var nueva by rememberSaveable { mutableStateOf("") }
    var nuevaRepetida by rememberSaveable { mutableStateOf("") }
    var ver by rememberSaveable { mutableStateOf(false) }
    // Set to true just before each request and back to false when it returns. While it is true,
    // avanzar returns early, the button is disabled and the resend link does nothing.
    var cargando by remember { mutableStateOf(false) }
    // Both messages are cleared at the start of every avanzar call. Typing in a field clears only
    // error, so a success message stays visible while step 2 is filled in.
    var error by remember { mutableStateOf<String?>(null) }
    var mensaje by remember { mutableStateOf<String?>(null) }
    // Coroutines launched here belong to the composition and are cancelled if the screen leaves
    // it, which also skips the reset of cargando.
    val scope = rememberCoroutineScope()

    // When a check fails, error is set and the function returns before cargando is touched, so no
    // request starts and the button stays enabled.
    fun avanzar() {
        if (cargando) return
        error = null; mensaje = null
        when (paso) {
            1 -> {
                // This is only a loose check: "a@" passes because it is non-blank and contains
                // '@', while "ana.example.com" fails.
                if (correo.isBlank() || !correo.contains("@")) { error = "Ingresa un correo valido"; return }
                cargando = true
                scope.launch {
                    // Exito carries the text to show in valor and Error carries it in mensaje; in
                    // either case cargando is reset afterwards.
                    when (val r = vm.solicitarCodigoRecuperacion(correo)) {
                        is AuthResultado.Exito -> { mensaje = r.valor; paso = 2 }
                        is AuthResultado.Error -> error = r.mensaje
                    }
                    cargando = false
                }
            }
            else -> {
                // The code field keeps digits only, so a length of 6 means six digits. "12345" has
                // length 5 and is rejected.
                if (codigo.length != 6) { error = "El codigo debe tener 6 digitos"; return }
                // For example, "abc12" has 5 characters and fails, while "abc123" passes.
                if (nueva.length < 6) { error = "La contrasena debe tener al menos 6 caracteres"; return }
                if (nueva != nuevaRepetida) { error = "Las contrasenas no coinciden"; return }
                cargando = true
                scope.launch {
                    // correo is still the step 1 value because its field is disabled in step 2. On
                    // success the message is set and onCerrar is called at once, before cargando
                    // is cleared.
                    when (val r = vm.recuperarContrasena(correo, codigo, nueva)) {
                        is AuthResultado.Exito -> { mensaje = r.valor; onCerrar() }
                        is AuthResultado.Error -> error = r.mensaje
                    }
                    cargando = false
                }
            }
        }
    }

    // The gradient stops at 0, 0.5 and 1 blend the first color into fondo over the upper half and
    // leave the lower half plain fondo.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0f to Color(0xFF0A1A3A),
                        0.5f to fondo,
                        1f to fondo,
                    )
                )
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // Scrolling is applied before padding, so the 24 dp inset lies inside the scrolling
        // content and the whole form stays reachable on short screens.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Calls onCerrar directly, even while a request is loading.
                IconButton(onClick = onCerrar) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Volver", tint = textoFuerte)
                }
                Spacer(Modifier.size(4.dp))
                Text(
                    "Recuperar cuenta",
                    color = textoFuerte,
                    fontSize = 17.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            Spacer(Modifier.height(20.dp))
            // align(CenterHorizontally) overrides the column's Start alignment for this badge
            // only.
            Box(
                modifier = Modifier
                    .size(84.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(acentoCian, acento)))
                    .align(Alignment.CenterHorizontally),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Filled.LockReset,
                    contentDescription = null,
                    modifier = Modifier.size(42.dp),
                    tint = Color(0xFF02101F),
                )
            }
            Spacer(Modifier.height(16.dp))
            // The headline and the hint below both switch on paso == 1, so any other value shows
            // the step 2 texts.
            Text(
                text = if (paso == 1) "Olvidaste tu contrasena" else "Crea una contrasena nueva",
                color = textoFuerte, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold,
                textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(4.dp))
            Text(
                text = if (paso == 1) "Te enviaremos un codigo a tu correo"
                else "Revisa tu correo y escribe el codigo que llego",
                color = textoSuave, fontSize = 13.sp, textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(Modifier.height(24.dp))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(superficie)
                    .padding(20.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Disabled once step 2 starts, so the email that requested the code is the one
                // sent with it.
                CampoRecup(
                    valor = correo,
                    etiqueta = "Correo",
                    icono = Icons.Filled.Email,
                    onCambio = { correo = it; error = null },
                    tipo = KeyboardType.Email,
                    accion = ImeAction.Next,
                    habilitado = paso == 1
                )
                if (paso == 2) {
                    Spacer(Modifier.height(12.dp))
                    // Input longer than six characters is dropped whole; shorter input is kept
                    // with non-digits removed. Typing or pasting "12a4" stores "124", while
                    // "12-345-6" (8 characters) leaves the field unchanged.
                    CampoRecup(
                        valor = codigo,
                        etiqueta = "Codigo de 6 digitos",
                        icono = Icons.Filled.Pin,
                        onCambio = { if (it.length <= 6) { codigo = it.filter { c -> c.isDigit() }; error = null } },
                        tipo = KeyboardType.NumberPassword,
                        accion = ImeAction.Next
                    )
                    Spacer(Modifier.height(12.dp))
                    // One ver flag drives both password fields, but only this field carries the
                    // eye button that flips it.
                    CampoRecup(
                        valor = nueva,
                        etiqueta = "Nueva contrasena",
                        icono = Icons.Filled.Lock,
                        onCambio = { nueva = it; error = null },
                        tipo = KeyboardType.Password,
                        accion = ImeAction.Next,
                        ocultar = !ver,
                        accionTrailing = {
                            IconButton(onClick = { ver = !ver }) {
                                // While the text is visible the crossed-out eye is shown, since a
                                // tap will hide it again.
                                Icon(
                                    if (ver) Icons.Filled.VisibilityOff else Icons.Filled.Visibility,
                                    contentDescription = null, tint = textoSuave
                                )
                            }
                        }
                    )
                    Spacer(Modifier.height(12.dp))
                    // esError marks the field as soon as it holds text that differs from nueva. It
                    // updates on every keystroke, apart from the equality check in avanzar.
                    CampoRecup(
                        valor = nuevaRepetida,
                        etiqueta = "Repetir contrasena",
                        icono = Icons.Filled.Lock,
                        onCambio = { nuevaRepetida = it; error = null },
                        tipo = KeyboardType.Password,
                        accion = ImeAction.Done,
                        ocultar = !ver,
                        esError = nuevaRepetida.isNotEmpty() && nuevaRepetida != nueva
                    )
                }

                // Both messages can appear at once, with error first in the theme's error color.
                error?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        it, color = MaterialTheme.colorScheme.error,
                        textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                mensaje?.let {
                    Spacer(Modifier.height(10.dp))
                    Text(
                        it, color = acentoCian, textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                        style = MaterialTheme.typography.bodySmall
                    )
                }

                Spacer(Modifier.height(18.dp))
                // The width and the 52 dp height are fixed, so swapping the label for the spinner
                // while loading does not resize the button.
                Button(
                    onClick = { avanzar() },
                    enabled = !cargando,
                    modifier = Modifier.fillMaxWidth().height(52.dp),
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = acento,
                        contentColor = Color(0xFF02101F)
                    )
                ) {
                    if (cargando) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = Color(0xFF02101F),
                            strokeWidth = 2.5.dp
                        )
                    } else {
                        Text(
                            if (paso == 1) "Enviar codigo" else "Guardar nueva contrasena",
                            fontWeight = FontWeight.Bold,
                            fontSize = 15.sp
                        )
                    }
                }
                // Goes back to step 1, keeps the email and clears everything else. It sends
                // nothing itself, so a new code needs another press of Enviar codigo. It is
                // ignored while a request is loading.
                if (paso == 2) {
                    Spacer(Modifier.height(6.dp))
                    TextButton(
                        onClick = { if (!cargando) { codigo = ""; nueva = ""; nuevaRepetida = ""; error = null; mensaje = null; paso = 1 } },
                        modifier = Modifier.fillMaxWidth()
                    ) { Text("Reenviar codigo", color = acento) }
                }
            }

            Spacer(Modifier.height(24.dp))
        }
    }
}

/**
 * Wraps OutlinedTextField with the screen's colors. ocultar masks the text with
 * PasswordVisualTransformation, habilitado switches to the dimmer disabled colors, and
 * accionTrailing is passed through as the optional trailing icon. Every field is single-line and
 * fills the width.
 */
@Composable
private fun CampoRecup(
    valor: String,
    etiqueta: String,
    icono: ImageVector,
    onCambio: (String) -> Unit,
    tipo: KeyboardType,
    accion: ImeAction,
    ocultar: Boolean = false,
    esError: Boolean = false,
    habilitado: Boolean = true,
    accionTrailing: (@Composable () -> Unit)? = null,
) {
    val shape = RoundedCornerShape(12.dp)
    // With a transparent unfocused border, the outline appears only on focus or in the error
    // state. A disabled field draws superficieAlta at 60% alpha behind softer text.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = textoFuerte,
        unfocusedTextColor = textoFuerte,
        disabledTextColor = textoSuave,
        focusedContainerColor = superficieAlta,
        unfocusedContainerColor = superficieAlta,
        disabledContainerColor = superficieAlta.copy(alpha = 0.6f),
        cursorColor = acento,
        focusedBorderColor = acento,
        unfocusedBorderColor = Color.Transparent,
        focusedLabelColor = acento,
        unfocusedLabelColor = textoSuave
    )
    OutlinedTextField(
        value = valor,
        onValueChange = onCambio,
        modifier = Modifier.fillMaxWidth(),
        enabled = habilitado,
        label = { Text(etiqueta) },
        leadingIcon = { Icon(icono, contentDescription = null, tint = textoSuave) },
        trailingIcon = accionTrailing,
        isError = esError,
        singleLine = true,
        shape = shape,
        colors = fieldColors,
        keyboardOptions = KeyboardOptions(keyboardType = tipo, imeAction = accion),
        visualTransformation = if (ocultar) PasswordVisualTransformation() else VisualTransformation.None
    )
}
