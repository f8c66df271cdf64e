/*
 * The library tab: a title, the filter pills and the body of the chosen Filtro. Todo shows the
 * user's lists and then the liked songs, Me gusta only the liked songs, Descargas the downloaded
 * songs, and Listas the CrearScreen pane for making new lists. ListaItem is the shared row of a
 * user's list, also used by CrearScreen and the add-to-list sheet.
 */
package com.jalrimex.sonora.ui.biblioteca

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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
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
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.ui.buscar.FilaResultado
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

/**
 * The downloaded songs arrive as a parameter from the caller, while likes and lists are collected
 * here from the shared BibliotecaViewModel.
 */
@Composable
fun BibliotecaScreen(
    biblioteca: BibliotecaViewModel,
    descargadas: List<Cancion>,
    onTocar: (List<ItemCatalogo>, Int) -> Unit,
    onAbrirLista: (ListaConTotal) -> Unit,
) {
    val meGusta by biblioteca.meGusta.collectAsStateWithLifecycle()
    val listas by biblioteca.listas.collectAsStateWithLifecycle()
    var filtro by remember { mutableStateOf(Filtro.Todo) }

    Column(Modifier.fillMaxSize()) {
        Text(
            "Tu biblioteca", color = textoFuerte, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold,
            modifier = Modifier.padding(16.dp),
        )
        Box(Modifier.padding(start = 16.dp, bottom = 8.dp)) { ChipsFiltro(filtro) { filtro = it } }
        // The Listas filter swaps the whole body for CrearScreen; return@Column skips the song
        // list below.
        if (filtro == Filtro.Listas) {
            CrearScreen(biblioteca)
            return@Column
        }
        val canciones = (if (filtro == Filtro.Descargas) descargadas else meGusta).map { it.aItem() }
        LazyColumn(contentPadding = PaddingValues(bottom = 16.dp)) {
            if (filtro == Filtro.Todo) items(listas, key = { it.id }) { ListaItem(it) { onAbrirLista(it) } }
            // The index counts songs only, not the list rows above: with two lists and three
            // songs, tapping the fourth row sends i = 1, and the queue holds just the three songs.
            itemsIndexed(canciones) { i, c -> FilaResultado(c) { onTocar(canciones, i) } }
            if (canciones.isEmpty()) item {
                Text(
                    if (filtro == Filtro.Descargas) "No tienes descargas." else "Aún no te gusta ninguna canción.",
                    color = textoSuave, fontSize = 13.sp, modifier = Modifier.padding(16.dp),
                )
            }
        }
    }
}

/** Fila de una lista del usuario con su total de canciones. */
@Composable
internal fun ListaItem(lista: ListaConTotal, onClick: () -> Unit = {}) {
    // clickable comes before padding, so the padding is part of the touch area; the default empty
    // onClick lets the row be shown without an action.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(50.dp).clip(RoundedCornerShape(6.dp)).background(superficieAlta),
            contentAlignment = Alignment.Center,
        ) { Icon(Icons.AutoMirrored.Filled.QueueMusic, null, tint = acento) }
        Column {
            Text(lista.nombre, color = textoFuerte, fontSize = 15.sp, fontWeight = FontWeight.SemiBold, maxLines = 1)
            // The total comes from ListaConTotal as it was loaded, not from counting the songs
            // here.
            Text("${lista.total} canciones", color = textoSuave, fontSize = 13.sp)
        }
    }
}

/** La canción guardada como ítem de catálogo, para reproducirla. */
internal fun Cancion.aItem() = ItemCatalogo(id, titulo, artista, portadaUrl, duracionSeg)
