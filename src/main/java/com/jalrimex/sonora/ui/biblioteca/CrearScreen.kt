/*
 * Renders the "Crear" tab: a header, a tappable row that opens a naming dialog, and the user's
 * lists collected from the view model. Two remembered values drive the dialog: creando controls
 * whether it is shown, and nombre holds the text being typed. Confirming passes the trimmed name
 * to crearLista. Confirming, cancelling and dismissing all clear both values, so the next opening
 * starts empty. The lists section shows a placeholder box when there are none, otherwise one
 * ListaItem per list in a LazyColumn.
 */
package com.jalrimex.sonora.ui.biblioteca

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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

/** Pestaña "Crear": crear una lista nueva manual + ver tus listas. */
@Composable
fun CrearScreen(biblioteca: BibliotecaViewModel) {
    // Collection pauses while the lifecycle is below STARTED. Each new emitted list triggers a
    // recomposition of this screen.
    val listas by biblioteca.listas.collectAsStateWithLifecycle()
    // Held with remember, not rememberSaveable, so an open dialog and its typed text are lost when
    // the activity is recreated.
    var creando by remember { mutableStateOf(false) }
    var nombre by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(fondo)
            .padding(horizontal = 16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Spacer(Modifier.height(20.dp))
        Text("Crear", color = textoFuerte, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold)
        Spacer(Modifier.height(4.dp))
        Text("Organiza tu música en listas propias.", color = textoSuave, fontSize = 13.sp)
        Spacer(Modifier.height(20.dp))

        // Botón crear lista nueva
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
                .background(superficieAlta)
                .clickable { creando = true }
                .padding(horizontal = 16.dp, vertical = 16.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                modifier = Modifier.size(42.dp).clip(CircleShape).background(acento),
                contentAlignment = Alignment.Center,
            ) { Icon(Icons.Default.Add, null, tint = MaterialTheme.colorScheme.onPrimary) }
            // weight(1f) gives the text column whatever width remains after the 42dp circle and
            // the 14dp spacing, so long text wraps instead of pushing the row wider.
            Column(Modifier.weight(1f)) {
                Text("Crear lista nueva", color = textoFuerte, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                Text("Empieza con una lista vacía", color = textoSuave, fontSize = 12.sp)
            }
        }

        Spacer(Modifier.height(28.dp))
        Text("Tus listas", color = textoFuerte, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(10.dp))

        // This check decides whether the LazyColumn is composed at all. With zero lists, only the
        // fixed 110dp placeholder appears.
        if (listas.isEmpty()) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(110.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(superficie),
                contentAlignment = Alignment.Center,
            ) { Text("Aún no has creado listas.", color = textoSuave, fontSize = 13.sp) }
        } else {
            LazyColumn {
                // Keys must be unique within a LazyColumn, so list ids must not repeat. Keying by
                // id keeps each row's item state attached to the same list when the collection
                // reorders.
                items(listas, key = { it.id }) { lista ->
                    ListaItem(lista)
                }
            }
        }
    }

    // Placed after the Column rather than inside it, so the dialog overlays the whole screen. It
    // exists only while creando is true.
    if (creando) {
        AlertDialog(
            onDismissRequest = { creando = false; nombre = "" },
            confirmButton = {
                TextButton({ biblioteca.crearLista(nombre.trim()); nombre = ""; creando = false }) { Text("Crear") }
            },
            dismissButton = { TextButton({ creando = false; nombre = "" }) { Text("Cancelar") } },
            title = { Text("Nueva lista") },
            text = {
                OutlinedTextField(
                    value = nombre, onValueChange = { nombre = it },
                    label = { Text("Nombre") }, singleLine = true,
                )
            },
            containerColor = MaterialTheme.colorScheme.surface,
        )
    }
}
