/*
 * Detail of one catalogue item from DetalleViewModel: a header with the cover, title and artist
 * (which opens the artist), action buttons for the item (play all, like, add to a list, download),
 * then its songs, each of which plays the list from that song. Adding to a list goes through
 * AgregarAListaBottomSheet and confirms with a snackbar.
 */
package com.jalrimex.sonora.ui.detalle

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
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.FavoriteBorder
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.SnackbarHostState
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.ui.buscar.FilaResultado
import com.jalrimex.sonora.ui.comun.urlHD
import com.jalrimex.sonora.ui.mostrarAgregada
import com.jalrimex.sonora.ui.mostrarListaCreada
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave
import kotlinx.coroutines.launch

/**
 * The header shows vm.item at once, while its songs arrive through estado. Like, add-to-list and
 * download act on the item itself, and a song row plays the loaded songs from that row.
 */
@Composable
fun DetalleScreen(
    vm: DetalleViewModel,
    snackbar: SnackbarHostState,
    onCerrar: () -> Unit,
    onTocar: (List<ItemCatalogo>, Int) -> Unit,
    onArtista: (String) -> Unit,
    onDescargar: (ItemCatalogo) -> Unit,
) {
    val estado by vm.estado.collectAsStateWithLifecycle()
    val meGustaIds by vm.meGustaIds.collectAsStateWithLifecycle()
    val listas by vm.listas.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()
    // Local flag for the add-to-list sheet; both sheet actions and closing reset it.
    var agregando by remember { mutableStateOf(false) }
    val item = vm.item
    // Empty unless estado is Cargado, so while loading or after an error the play-all button is
    // disabled and no song rows are drawn.
    val pistas = (estado as? EstadoDetalle.Cargado)?.pistas.orEmpty()

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        item { IconButton(onClick = onCerrar) { Icon(Icons.AutoMirrored.Filled.ArrowBack, null, tint = textoFuerte) } }
        item {
            Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                // The cover URL goes through urlHD before loading; the background shows while the
                // image loads or if there is none.
                AsyncImage(
                    model = urlHD(item.portadaUrl),
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(220.dp).clip(RoundedCornerShape(14.dp)).background(superficieAlta),
                )
                Text(item.titulo, color = textoFuerte, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold, maxLines = 2, modifier = Modifier.padding(top = 16.dp))
                // clickable comes before padding, so the padding is part of the tap area of the
                // artist name.
                Text(
                    item.artista, color = acento, fontSize = 14.sp, fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable { onArtista(item.artista) }.padding(4.dp),
                )
                Row(horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Recomputed from the collected like ids, so after alternarMeGusta updates
                    // that flow the heart icon and its tint follow.
                    val gusta = item.id in meGustaIds
                    IconButton(onClick = { vm.alternarMeGusta(item) }) {
                        Icon(
                            if (gusta) Icons.Default.Favorite else Icons.Default.FavoriteBorder, "Me gusta",
                            tint = if (gusta) Color(0xFFFF4B91) else textoFuerte,
                        )
                    }
                    // Plays every song from index 0; the button does nothing until the songs have
                    // loaded.
                    Box(
                        Modifier.size(56.dp).clip(CircleShape).background(acento)
                            .clickable(enabled = pistas.isNotEmpty()) { onTocar(pistas, 0) },
                        contentAlignment = Alignment.Center,
                    ) { Icon(Icons.Default.PlayArrow, "Reproducir todo", Modifier.size(32.dp), tint = fondo) }
                    IconButton(onClick = { agregando = true }) {
                        Icon(Icons.AutoMirrored.Filled.PlaylistAdd, "Agregar a lista", tint = textoFuerte)
                    }
                    // Only hands the item up; Shell starts the download, and progress is not shown
                    // on this screen.
                    IconButton(onClick = { onDescargar(item) }) { Icon(Icons.Default.Download, "Descargar", tint = textoFuerte) }
                }
            }
        }
        // Adds the body below the header: a spinner while loading, a message on error, or one row
        // per song.
        when (estado) {
            EstadoDetalle.Cargando -> item {
                Box(Modifier.fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = acento)
                }
            }
            EstadoDetalle.Error -> item {
                Text("No se pudieron cargar las canciones", color = textoSuave, modifier = Modifier.padding(16.dp))
            }
            is EstadoDetalle.Cargado -> itemsIndexed(pistas) { i, p -> FilaResultado(p) { onTocar(pistas, i) } }
        }
    }

    // Both actions close the sheet before launching the confirmation; the snackbar host belongs to
    // Shell, but the launch runs in this screen's scope, which is cancelled if the screen leaves
    // composition.
    if (agregando) AgregarAListaBottomSheet(
        listas = listas,
        onElegir = {
            vm.agregarALista(it, item); agregando = false
            scope.launch { mostrarAgregada(snackbar) }
        },
        onCrearNueva = {
            vm.crearListaConCancion(it, item); agregando = false
            scope.launch { mostrarListaCreada(snackbar) }
        },
        onCerrar = { agregando = false },
    )
}
