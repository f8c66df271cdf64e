/*
 * Home screen drawn from InicioViewModel: a greeting with the profile button, the subscription
 * banner, the chip row, then the content of the chosen chip. Para ti shows its shortcuts in two
 * columns above the sections; each section is a horizontal carousel. Tus listas shows the user's
 * lists. Tapping a song plays it with the rest of its shortcut group or section as the queue.
 */
package com.jalrimex.sonora.ui.inicio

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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import coil3.compose.AsyncImage
import com.jalrimex.sonora.data.auth.SesionUsuario
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.ui.biblioteca.ListaItem
import com.jalrimex.sonora.ui.comun.BannerSuscripcion
import com.jalrimex.sonora.ui.comun.urlHD
import com.jalrimex.sonora.ui.theme.acento
import com.jalrimex.sonora.ui.theme.acentoCian
import com.jalrimex.sonora.ui.theme.fondo
import com.jalrimex.sonora.ui.theme.superficieAlta
import com.jalrimex.sonora.ui.theme.textoFuerte
import com.jalrimex.sonora.ui.theme.textoSuave

@Composable
fun InicioScreen(
    vm: InicioViewModel,
    usuario: SesionUsuario,
    onTocar: (List<ItemCatalogo>, Int) -> Unit,
    onAbrirLista: (ListaConTotal) -> Unit,
    onPerfil: () -> Unit,
    onContactar: () -> Unit,
) {
    // Each flow is collected only while the lifecycle is at least started. Any new value
    // recomposes the list below, so the chips, the state and the lists are drawn from the same
    // snapshot.
    val estado by vm.estado.collectAsStateWithLifecycle()
    val chip by vm.chip.collectAsStateWithLifecycle()
    val listas by vm.listas.collectAsStateWithLifecycle()

    LazyColumn(Modifier.fillMaxSize(), contentPadding = PaddingValues(bottom = 16.dp)) {
        // Saludo + acceso al perfil
        item {
            // Weight 1 gives the greeting whatever width the 38 dp avatar leaves, and maxLines 1
            // keeps a long name on a single line.
            Row(Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "Hola, ${usuario.nombre}", color = textoFuerte, fontSize = 24.sp,
                    fontWeight = FontWeight.ExtraBold, maxLines = 1, modifier = Modifier.weight(1f),
                )
                // The avatar shows the first character of the name in upper case. With an empty
                // name, take(1) gives an empty string, so the circle stays blank but still opens
                // the profile.
                Box(
                    Modifier.size(38.dp).clip(CircleShape)
                        .background(Brush.linearGradient(listOf(acentoCian, acento)))
                        .clickable(onClick = onPerfil),
                    contentAlignment = Alignment.Center,
                ) { Text(usuario.nombre.take(1).uppercase(), color = fondo, fontWeight = FontWeight.Black) }
            }
        }
        // Comprar o renovar se hace por contacto directo.
        item { BannerSuscripcion(usuario, onComprar = onContactar, modifier = Modifier.padding(horizontal = 16.dp)) }
        item {
            LazyRow(contentPadding = PaddingValues(16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Chips appear in Chip.entries order. The highlight follows vm.chip, not the tap
                // itself, so a chip turns active only after elegirChip has updated that flow.
                items(Chip.entries) { c ->
                    val activo = c == chip
                    Text(
                        c.etiqueta,
                        color = if (activo) fondo else textoFuerte,
                        fontSize = 13.sp,
                        fontWeight = if (activo) FontWeight.Bold else FontWeight.SemiBold,
                        modifier = Modifier.clip(RoundedCornerShape(50))
                            .background(if (activo) acento else superficieAlta)
                            .clickable { vm.elegirChip(c) }
                            .padding(horizontal = 16.dp, vertical = 8.dp),
                    )
                }
            }
        }
        // Binding estado to e lets the SinRed and Cargado branches read their fields through a
        // smart cast. Every branch adds its items to the same LazyColumn, below the chips.
        when (val e = estado) {
            EstadoInicio.Cargando -> item {
                Box(Modifier.fillMaxWidth().padding(40.dp), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = acento)
                }
            }
            is EstadoInicio.SinRed -> item {
                Column(Modifier.fillMaxWidth().padding(40.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text(e.mensaje, color = textoSuave)
                    // Retrying hands the work to vm.recargar; the screen changes only when estado
                    // moves on.
                    TextButton(onClick = vm::recargar) { Text("Reintentar", color = acento) }
                }
            }
            is EstadoInicio.Cargado -> {
                if (chip == Chip.Listas) {
                    // With no lists, the message is the only entry, because items over an empty
                    // list adds nothing.
                    if (listas.isEmpty()) item {
                        Text("Aún no has creado listas.", color = textoSuave, modifier = Modifier.padding(16.dp))
                    }
                    // Keys are the list ids, so Compose keeps each row's state with its list when
                    // the order changes. Two lists with the same id would make LazyColumn throw.
                    items(listas, key = { it.id }) { ListaItem(it) { onAbrirLista(it) } }
                }
                // Atajos en dos columnas
                val atajos = e.atajos.map { it.item }
                // Pairs the shortcuts into rows: five shortcuts give rows holding positions 0-1,
                // 2-3 and 4.
                items(e.atajos.chunked(2)) { fila ->
                    Row(
                        Modifier.padding(horizontal = 16.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                    ) {
                        fila.forEach { a ->
                            Row(
                                Modifier.weight(1f).clip(RoundedCornerShape(8.dp)).background(superficieAlta)
                                    .clickable { onTocar(atajos, atajos.indexOf(a.item)) },
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Portada(a.item, 52)
                                Text(
                                    a.etiqueta, color = textoFuerte, fontSize = 12.sp, fontWeight = FontWeight.SemiBold,
                                    maxLines = 2, overflow = TextOverflow.Ellipsis, modifier = Modifier.padding(8.dp),
                                )
                            }
                        }
                        // A lone last shortcut gets an empty weighted box beside it. This keeps it
                        // at half width like the tiles above, instead of filling the row.
                        if (fila.size == 1) Box(Modifier.weight(1f))
                    }
                }
                // Each section queues only its own items; FilaSeccion reports the tapped position
                // inside s.items.
                items(e.secciones) { s -> FilaSeccion(s) { onTocar(s.items, it) } }
            }
        }
    }
}

/** Título de la sección y su carrusel de canciones. */
@Composable
private fun FilaSeccion(s: Seccion, onTocar: (Int) -> Unit) {
    Column(Modifier.padding(top = 16.dp)) {
        Text(
            s.titulo, color = textoFuerte, fontSize = 18.sp, fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 16.dp),
        )
        // The subtitle line is drawn only when the section has one.
        s.subtitulo?.let { Text(it, color = textoSuave, fontSize = 12.sp, modifier = Modifier.padding(horizontal = 16.dp)) }
        LazyRow(
            contentPadding = PaddingValues(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // itemsIndexed supplies i, the item's position in s.items, and that is the index
            // handed to onTocar.
            itemsIndexed(s.items) { i, item ->
                Column(Modifier.width(140.dp).clickable { onTocar(i) }) {
                    // The cover side of 140 matches the 140 dp column width, so the cover and both
                    // titles line up.
                    Portada(item, 140, Modifier.clip(RoundedCornerShape(10.dp)))
                    Text(item.titulo, color = textoFuerte, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
                    Text(item.artista, color = textoSuave, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}

/** Portada cuadrada de [lado] dp, con fondo mientras carga o si no hay imagen. */
@Composable
private fun Portada(item: ItemCatalogo, lado: Int, modifier: Modifier = Modifier) {
    // The caller's modifier is applied first, so a clip it carries also clips the size and
    // background added after it. The background colour is what shows behind an image that is
    // loading or missing.
    AsyncImage(
        model = urlHD(item.portadaUrl),
        contentDescription = null,
        contentScale = ContentScale.Crop,
        modifier = modifier.size(lado.dp).background(superficieAlta),
    )
}
