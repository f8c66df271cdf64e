/*
 * Shows a bottom sheet where the user picks one of the given lists or starts a new one, and
 * reports the choice through callbacks. Tapping "Nueva lista" sets local state that opens a naming
 * dialog over the sheet. Confirming the dialog passes the trimmed name to onCrearNueva, then
 * clears the field and closes the dialog. Nothing here hides the sheet after a choice: only
 * onCerrar is wired to its dismiss request.
 */
package com.jalrimex.sonora.ui.detalle

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.ui.biblioteca.ListaItem
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.superficie
import com.jalrimex.sonora.ui.theme.textoFuerte

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AgregarAListaBottomSheet(
    listas: List<ListaConTotal>,
    onElegir: (Long) -> Unit,
    onCrearNueva: (String) -> Unit,
    onCerrar: () -> Unit
) {
    // skipPartiallyExpanded = true opens the sheet fully expanded, with no half-height stop.
    val sheet = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // creando decides whether the dialog is shown. nuevoNombre holds the typed text. Both are
    // remembered, so they survive recomposition but reset once this composable leaves composition.
    var creando by remember { mutableStateOf(false) }
    var nuevoNombre by remember { mutableStateOf("") }

    ModalBottomSheet(onDismissRequest = onCerrar, sheetState = sheet, containerColor = superficie) {
        Column(Modifier.fillMaxWidth().padding(bottom = 16.dp)) {
            Text(
                "Agregar a lista", color = textoFuerte, fontSize = 18.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(start = 20.dp, bottom = 12.dp, top = 4.dp)
            )
            // clickable comes before padding, so the padded area around the icon and label is also
            // tappable.
            Row(
                Modifier.fillMaxWidth().clickable { creando = true }.padding(horizontal = 20.dp, vertical = 14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(14.dp)
            ) {
                Icon(Icons.Default.Add, null, tint = acento, modifier = Modifier.size(24.dp))
                Text("Nueva lista", color = acento, fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            LazyColumn {
                // Keying by id keeps each row's identity across reorders and inserts. Two lists
                // sharing an id would make LazyColumn fail on the duplicate key.
                items(listas, key = { it.id }) { lista ->
                    ListaItem(lista = lista, onClick = { onElegir(lista.id) })
                }
                // Extra gap after the last list.
                item { Spacer(Modifier.height(8.dp)) }
            }
        }
    }

    // The dialog sits outside the sheet's content lambda, so it is drawn on top while the sheet
    // stays open underneath.
    if (creando) {
        // Every way of closing the dialog resets nuevoNombre, so the next open starts empty.
        // Confirm trims the name, so "  Rock  " is sent as "Rock", and a blank entry is sent as an
        // empty string.
        AlertDialog(
            onDismissRequest = { creando = false; nuevoNombre = "" },
            title = { Text("Nueva lista") },
            text = {
                OutlinedTextField(
                    value = nuevoNombre,
                    onValueChange = { nuevoNombre = it },
                    label = { Text("Nombre") },
                    singleLine = true
                )
            },
            confirmButton = {
                TextButton(onClick = { onCrearNueva(nuevoNombre.trim()); nuevoNombre = ""; creando = false }) {
                    Text("Crear y agregar")
                }
            },
            dismissButton = { TextButton(onClick = { creando = false; nuevoNombre = "" }) { Text("Cancelar") } },
            containerColor = MaterialTheme.colorScheme.surface
        )
    }
}
