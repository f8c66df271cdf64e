/*
 * One of the user's lists: a header with back and delete-list buttons, then its songs read from
 * the repository. Tapping a song plays the list from there; each row's button removes the song.
 * The fixed icon and placeholder pieces come from ComposableSingletonsListaScreen.
 */
package com.jalrimex.sonora.ui.biblioteca

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.data.repo.BibliotecaRepository
import com.jalrimex.sonora.ui.buscar.FilaResultado
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave
import com.jalrimex.sonora.ui.biblioteca.ComposableSingletonsListaScreen as Piezas

/**
 * The header count uses the songs collected here, so it follows removals at once, unlike the total
 * on the list row in the library.
 */
@Composable
fun ListaScreen(
    lista: ListaConTotal,
    repo: BibliotecaRepository,
    biblioteca: BibliotecaViewModel,
    onCerrar: () -> Unit,
    onTocar: (List<ItemCatalogo>, Int) -> Unit,
) {
    // remember keyed by the list id keeps one flow across recompositions and asks the repository
    // for a new one only when another list is shown; a new flow on each recomposition would
    // restart the collection.
    val canciones by remember(lista.id) { repo.cancionesDeLista(lista.id) }.collectAsStateWithLifecycle()
    val items = canciones.map { it.aItem() }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            // The button contents are fixed pieces taken from Piezas.
            IconButton(onClick = onCerrar, content = Piezas.lambdaVolver)
            Column(Modifier.weight(1f)) {
                Text(lista.nombre, color = textoFuerte, fontSize = 20.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                Text("${canciones.size} canciones", color = textoSuave, fontSize = 12.sp)
            }
            // The delete request goes first and the screen then pops itself, so the deleted list
            // is not left open.
            IconButton(
                onClick = { biblioteca.borrarLista(lista.id); onCerrar() },
                content = Piezas.lambdaBorrarLista,
            )
        }
        LazyColumn {
            // The placeholder is shown only when there are no songs; the final spacer item is
            // added either way.
            if (items.isEmpty()) item(content = Piezas.lambdaListaVacia)
            // Rows are keyed by song id, so removing a song drops only its row while the others
            // keep their state; the index passed to onTocar is the song's position in items.
            itemsIndexed(items, key = { _, c -> c.id }) { i, c ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) { FilaResultado(c) { onTocar(items, i) } }
                    IconButton(
                        onClick = { biblioteca.quitarDeLista(lista.id, c.id) },
                        content = Piezas.lambdaQuitarDeLista,
                    )
                }
            }
            // Always the last item, after the songs or the empty placeholder.
            item(content = Piezas.lambdaEspacioFinal)
        }
    }
}
