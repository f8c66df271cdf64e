/*
 * Draws the catalog search screen from two flows on BuscarViewModel: the search state (text,
 * searching flag, results, no-results flag) and the list of recent searches. The screen keeps no
 * text state of its own. Every edit, whether typing, the clear button or picking a recent search,
 * goes back through vm.cambiarTexto, and the new estado.texto then redraws the field. Under the
 * field, a single `when` chooses one body: spinner, message, history list or results list. The
 * helpers below it hold no state and only receive values and callbacks.
 */
package com.jalrimex.sonora.ui.buscar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.ui.comun.urlHD
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

@Composable
fun BuscarScreen(vm: BuscarViewModel, onTocar: (ItemCatalogo) -> Unit) {
    // Both flows are collected only while the lifecycle is at least STARTED, so the screen stops
    // observing while it is in the background.
    val estado by vm.estado.collectAsStateWithLifecycle()
    val historial by vm.historial.collectAsStateWithLifecycle()

    Column(Modifier.fillMaxSize()) {
        Text(
            "Buscar",
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(start = 16.dp, top = 12.dp, bottom = 12.dp)
        )

        // The buscando flag is passed in, but only the text and the change callback shape what the
        // field does.
        CajaBusqueda(estado.texto, estado.buscando) { vm.cambiarTexto(it) }

        when {
            // Branch order matters. The spinner shows only while a search runs with no results
            // yet. If older results exist, the later branches apply and those results stay on
            // screen during the new search, unless sinResultados is set.
            estado.buscando && estado.resultados.isEmpty() -> Cargando()
            estado.sinResultados -> Vacio("No encontramos resultados para \"${estado.texto}\"")
            // isBlank treats whitespace-only text as empty, so "  " still shows history. Choosing
            // an entry follows the same path as typing it.
            estado.texto.isBlank() && historial.isNotEmpty() -> ListaHistorial(
                historial = historial,
                onElegir = { vm.cambiarTexto(it) },
                onQuitar = { vm.borrarItemHistorial(it) },
                onBorrarTodo = { vm.borrarHistorial() }
            )
            // This branch is reached with blank text only when the history is empty, because the
            // branch above takes every blank case that has history.
            estado.texto.isBlank() -> Vacio("Escribe un artista, canción o álbum")
            else -> LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
                // Each row is keyed by item.id so it keeps its identity when the list changes. The
                // lazy list requires these ids to be unique within resultados.
                items(estado.resultados, key = { it.id }) { item ->
                    FilaResultado(item) { onTocar(item) }
                }
            }
        }
    }
}

// ---- Historial ----

@Composable
private fun ListaHistorial(
    historial: List<String>,
    onElegir: (String) -> Unit,
    onQuitar: (String) -> Unit,
    onBorrarTodo: () -> Unit
) {
    // The header row is a single leading item, so it scrolls together with the entries.
    LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
        item {
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("Busquedas recientes", color = textoFuerte,
                    fontWeight = FontWeight.Bold, fontSize = 15.sp)
                Box(Modifier.weight(1f))
                Text(
                    "Borrar todo",
                    color = textoSuave,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onBorrarTodo() }
                )
            }
        }
        // The search string itself is the key, so history entries must be distinct or the lazy
        // list rejects the duplicate keys.
        items(historial, key = { it }) { reciente ->
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { onElegir(reciente) }
                    .padding(start = 16.dp, end = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(reciente, color = textoFuerte, modifier = Modifier.weight(1f),
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
                // The close button handles its own tap. Pressing it removes only this entry and
                // does not also call onElegir for the row.
                IconButton(onClick = { onQuitar(reciente) }) {
                    Icon(Icons.Default.Close, null, tint = textoSuave)
                }
            }
        }
    }
}

// ---- Caja de búsqueda ----

@Composable
private fun CajaBusqueda(texto: String, buscando: Boolean, onCambio: (String) -> Unit) {
    TextField(
        value = texto,
        onValueChange = onCambio,
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 4.dp),
        placeholder = { Text("Buscar en el catálogo", color = textoSuave) },
        leadingIcon = { Icon(Icons.Default.Search, null, tint = textoSuave) },
        singleLine = true,
        shape = RoundedCornerShape(8.dp),
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        trailingIcon = {
            if (texto.isNotEmpty()) {
                // Clearing sends "" through the same onCambio as typing, so the view model treats
                // it like any other edit. The button is hidden whenever the text is already empty.
                IconButton(onClick = { onCambio("") }) {
                    Icon(Icons.Default.Close, null, tint = textoSuave)
                }
            }
        },
        colors = TextFieldDefaults.colors(
            focusedTextColor = textoFuerte,
            unfocusedTextColor = textoFuerte,
            focusedContainerColor = superficieAlta,
            unfocusedContainerColor = superficieAlta,
            focusedIndicatorColor = Color.Transparent,
            unfocusedIndicatorColor = Color.Transparent
        )
    )
}

// ---- Resultado ----

@Composable
fun FilaResultado(item: ItemCatalogo, onTocar: () -> Unit) {
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onTocar() }
            .padding(horizontal = 16.dp, vertical = 8.dp)
    ) {
        // A null or blank cover URL gets a plain box of the same 50dp size, so every row keeps its
        // text aligned.
        if (item.portadaUrl.isNullOrBlank()) {
            Box(
                Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(4.dp))
                    .background(superficieAlta)
            )
        } else {
            // The URL passes through urlHD before loading. The image is fetched asynchronously and
            // the slot stays empty until it arrives.
            AsyncImage(
                model = urlHD(item.portadaUrl),
                contentDescription = null,
                modifier = Modifier
                    .size(50.dp)
                    .clip(RoundedCornerShape(4.dp))
            )
        }
        // The weighted column takes the width left after the cover, which is what lets long titles
        // and artists end in an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(item.titulo, color = textoFuerte, fontWeight = FontWeight.SemiBold,
                fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Text(item.artista, color = textoSuave, fontSize = 13.sp,
                maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
    }
}

// ---- Estados ----

@Composable
private fun Cargando() {
    // The spinner fills the remaining space and is centered in it.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        CircularProgressIndicator()
    }
}

@Composable
private fun Vacio(mensaje: String) {
    // The 32dp padding keeps wrapped messages away from the edges, and centered text keeps
    // multi-line messages balanced.
    Box(
        Modifier
            .fillMaxSize()
            .padding(32.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(mensaje, color = textoSuave, textAlign = TextAlign.Center)
    }
}
