/*
 * Shows the email code verification form and connects it to a VerificarViewModel. The screen reads
 * an immutable state object from the view model and keeps only the typed code locally. The verify
 * button sends that code to vm.verificar, and the resend button calls vm.reenviar. The state's
 * cargando, aviso and error fields control which controls are enabled and which messages appear.
 * When the state reports verificado, a keyed effect calls onVerificado once, so the caller handles
 * navigation.
 */
package com.jalrimex.sonora.ui.verificar

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.material.icons.filled.MarkEmailRead
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.acentoCian
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

/**
 * Pantalla de confirmación del código de correo.
 *
 * @param correo correo al que se envió el código, solo para mostrarlo al usuario.
 * @param onVerificado se dispara cuando la verificación se completa.
 */
@Composable
fun VerificarScreen(
    vm: VerificarViewModel,
    correo: String,
    onVerificado: () -> Unit,
) {
    // The state is collected with the lifecycle, so updates only arrive while the screen is at
    // least started. Because of the by delegate, each read of estado below subscribes the
    // composition to changes.
    val estado by vm.estado.collectAsStateWithLifecycle()
    // The code is kept in rememberSaveable, so digits already typed survive rotation and process
    // recreation. It starts empty, which leaves the verify button disabled.
    var codigo by rememberSaveable { mutableStateOf("") }

    // Navega en cuanto el ViewModel reporta la verificación completa.
    LaunchedEffect(estado.verificado) {
        // The effect is keyed on the flag, so it restarts only when verificado changes value.
        // Ordinary recompositions with the same value do not call onVerificado again. If the
        // screen leaves composition and comes back while the flag is still true, the callback
        // fires again.
        if (estado.verificado) onVerificado()
    }

    // The background gradient starts at a dark blue at the top, blends into the theme's fondo by
    // the halfway point, and stays flat fondo down to the bottom.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    0f to Color(0xFF0A1A3A),
                    0.5f to fondo,
                    1f to fondo,
                ),
            ),
    ) {
        // verticalScroll keeps the form reachable on short screens or when the keyboard is open.
        // Arrangement.Center only has a visible effect when the content is shorter than the
        // viewport. Padding comes after the scroll, so it scrolls with the content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center,
        ) {
            // This top spacer and the matching one at the bottom keep the content off the screen
            // edges when the column is scrolled to either end.
            Spacer(Modifier.height(32.dp))

            // Insignia circular con el icono de correo.
            Box(
                modifier = Modifier
                    .size(84.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(acentoCian, acento))),
                contentAlignment = Alignment.Center,
            ) {
                // The null contentDescription marks the icon as decorative for accessibility
                // services. The heading text below carries the meaning.
                Icon(
                    imageVector = Icons.Default.MarkEmailRead,
                    contentDescription = null,
                    tint = Color(0xFF02101F),
                    modifier = Modifier.size(42.dp),
                )
            }
            Spacer(Modifier.height(16.dp))
            Text(
                text = "Verifica tu cuenta",
                color = textoFuerte,
                fontSize = 24.sp,
                fontWeight = FontWeight.ExtraBold,
            )
            Spacer(Modifier.height(10.dp))
            Text(
                text = "Te enviamos un codigo de 6 digitos a",
                color = textoSuave,
                fontSize = 13.sp,
                textAlign = TextAlign.Center,
            )
            // correo is only displayed here. It is never passed to the view model from this
            // screen.
            Text(
                text = correo,
                color = acento,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(28.dp))

            // Modifier order matters here. clip comes before background so the fill gets rounded
            // corners, and padding comes after background so the spacing sits inside the coloured
            // card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(superficie)
                    .padding(20.dp),
            ) {
                // The filter and take in onValueChange also apply to pasted text. For example,
                // pasting "12 34-567" keeps the digits "1234567" and then truncates to "123456".
                // There are no keyboardActions, so the Done key does not submit; only the button
                // does.
                OutlinedTextField(
                    value = codigo,
                    onValueChange = { entrada ->
                        // Solo dígitos, tope de 6.
                        codigo = entrada.filter { it.isDigit() }.take(6)
                    },
                    label = { Text(text = "Código") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        keyboardType = KeyboardType.NumberPassword,
                        imeAction = ImeAction.Done,
                    ),
                    textStyle = MaterialTheme.typography.headlineMedium.copy(
                        fontWeight = FontWeight.Bold,
                        textAlign = TextAlign.Center,
                        letterSpacing = 8.sp,
                    ),
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(12.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = textoFuerte,
                        unfocusedTextColor = textoFuerte,
                        focusedContainerColor = superficieAlta,
                        unfocusedContainerColor = superficieAlta,
                        focusedBorderColor = acento,
                        unfocusedBorderColor = Color.Transparent,
                        cursorColor = acento,
                        focusedLabelColor = acento,
                        unfocusedLabelColor = textoSuave,
                    ),
                )

                // aviso and error are checked independently, so both messages can appear together.
                // The notice uses the accent colour and the error uses the theme's error colour.
                if (estado.aviso != null) {
                    Spacer(Modifier.height(12.dp))
                    // orEmpty turns the nullable field into the String that Text requires. The
                    // surrounding check already guards against null.
                    Text(
                        text = estado.aviso.orEmpty(),
                        color = acento,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                // The error is drawn below the notice whenever the state carries one. It stays
                // visible until the view model clears it.
                if (estado.error != null) {
                    Spacer(Modifier.height(12.dp))
                    Text(
                        text = estado.error.orEmpty(),
                        color = MaterialTheme.colorScheme.error,
                        style = MaterialTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                        modifier = Modifier.fillMaxWidth(),
                    )
                }

                Spacer(Modifier.height(20.dp))

                // The button is enabled only when no request is running and the code has exactly
                // six digits. For example, "12345" keeps it disabled. A disabled button ignores
                // clicks, so a second verificar call cannot start while cargando is true.
                Button(
                    onClick = { vm.verificar(codigo) },
                    enabled = !estado.cargando && codigo.length == 6,
                    shape = RoundedCornerShape(12.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = acento,
                        contentColor = Color(0xFF02101F),
                    ),
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(52.dp),
                ) {
                    // While cargando is true, a spinner replaces the label inside the same fixed
                    // 52 dp button. The button keeps its height and is disabled for that time.
                    if (estado.cargando) {
                        CircularProgressIndicator(
                            color = Color(0xFF02101F),
                            strokeWidth = 2.5.dp,
                            modifier = Modifier.size(22.dp),
                        )
                    } else {
                        Text(
                            text = "Verificar",
                            fontSize = 15.sp,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            Spacer(Modifier.height(16.dp))

            // Resend shares the cargando flag with verify, so it is disabled during any request.
            // The typed code is left untouched when resend is tapped.
            TextButton(
                onClick = { vm.reenviar() },
                enabled = !estado.cargando,
            ) {
                Text(text = "Reenviar código", fontSize = 13.sp)
            }

            Spacer(Modifier.height(32.dp))
        }
    }
}
