/*
 * The Reconocer tab. A tap asks for the microphone permission, then walks the Fase values around
 * grabarYReconocer: Grabando while the clip records, Buscando once the recording time has passed,
 * and Hecho with the result: the song found, a not-recognised message, or the error text. The
 * button can be tapped again from Esperando or Hecho.
 */
package com.jalrimex.sonora.ui.reconocer

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import com.jalrimex.sonora.data.reconocer.ReconocedorService
import com.jalrimex.sonora.data.reconocer.ResultadoReconocimiento
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.acentoCian
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun ReconocerScreen(reconocedor: ReconocedorService) {
    // Recording runs in this scope, which is cancelled when the screen leaves composition.
    val scope = rememberCoroutineScope()
    // Plain remember keeps the phase and result across recompositions. Both are lost when the
    // screen leaves composition, which resets it to Esperando.
    var fase by remember { mutableStateOf(Fase.Esperando) }
    var resultado by remember { mutableStateOf<ResultadoReconocimiento?>(null) }

    // Con el permiso concedido se graba; si no, se muestra como error.
    val permiso = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { ok ->
        if (!ok) {
            // A refused permission becomes a result whose error text the when below shows; no
            // recording is attempted.
            resultado = ResultadoReconocimiento(false, error = "Necesitamos el micrófono para reconocer la canción")
            fase = Fase.Hecho
        } else scope.launch {
            fase = Fase.Grabando
            // La grabación dura 8 s; después se está esperando al servidor.
            val aviso = launch { delay(8_000); fase = Fase.Buscando }
            // Any exception becomes an unrecognised result carrying the exception's message, or a
            // fixed text when the message is null. Either way, the code below still reaches Hecho.
            resultado = runCatching { reconocedor.grabarYReconocer() }
                .getOrElse { ResultadoReconocimiento(false, error = it.message ?: "No se pudo grabar") }
            // The timer is cancelled before Hecho is set. If the answer arrives within 8 s, this
            // stops a late switch to Buscando from overwriting the finished phase.
            aviso.cancel()
            fase = Fase.Hecho
        }
    }
    // While busy, the button is disabled, so a second tap cannot start a parallel recording.
    val ocupado = fase == Fase.Grabando || fase == Fase.Buscando

    Column(
        Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            Modifier.size(150.dp).clip(CircleShape)
                .background(Brush.linearGradient(listOf(acentoCian, acento)))
                .clickable(enabled = !ocupado) { permiso.launch(Manifest.permission.RECORD_AUDIO) },
            contentAlignment = Alignment.Center,
        ) {
            if (ocupado) CircularProgressIndicator(Modifier.size(64.dp), color = fondo)
            else Icon(Icons.Default.Mic, "Reconocer", Modifier.size(64.dp), tint = fondo)
        }
        // Copied to a local so the null check and the field reads below can smart cast, since
        // resultado is a delegated var.
        val r = resultado
        // Phases are tested first, so a previous result stays hidden during a new run. Only in
        // Hecho does the result decide what is shown.
        when {
            fase == Fase.Esperando -> Text("Toca para identificar la canción que suena", color = textoSuave, textAlign = TextAlign.Center)
            fase == Fase.Grabando -> Text("Escuchando...", color = textoFuerte, fontWeight = FontWeight.Bold)
            fase == Fase.Buscando -> Text("Buscando...", color = textoFuerte, fontWeight = FontWeight.Bold)
            r == null -> {}
            r.reconocida -> {
                AsyncImage(
                    model = r.portadaUrl,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(160.dp).clip(RoundedCornerShape(12.dp)).background(superficieAlta),
                )
                Text(r.titulo, color = textoFuerte, fontSize = 20.sp, fontWeight = FontWeight.ExtraBold, textAlign = TextAlign.Center)
                // Artist and album are joined with a middle dot after blanks are dropped. An empty
                // album leaves just the artist, and two blanks leave an empty line.
                Text(listOf(r.artista, r.album).filter { it.isNotBlank() }.joinToString(" · "), color = textoSuave, textAlign = TextAlign.Center)
            }
            // An error is shown ahead of the generic not-recognised message.
            r.error != null -> Text(r.error, color = textoSuave, textAlign = TextAlign.Center)
            else -> Text("No reconocimos la canción. Intenta de nuevo.", color = textoSuave, textAlign = TextAlign.Center)
        }
    }
}
