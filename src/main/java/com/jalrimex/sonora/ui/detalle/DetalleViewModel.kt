/*
 * Backs the detail screen of one catalogue item. On creation it fetches the item's tracks once and
 * publishes loading, loaded or error through estado. Liked ids and the user's lists are mirrored
 * from the library repository as state flows. The actions turn catalogue items into local Cancion
 * records and write them to the library in viewModelScope.
 */
package com.jalrimex.sonora.ui.detalle

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope

import com.jalrimex.sonora.data.catalogo.CatalogoService
import com.jalrimex.sonora.data.catalogo.ItemCatalogo
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.data.repo.BibliotecaRepository

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class DetalleViewModel(
    private val catalogo: CatalogoService,
    private val biblioteca: BibliotecaRepository,
    private val usuarioId: Long,
    val item: ItemCatalogo,
) : ViewModel() {

    private val _estado = MutableStateFlow<EstadoDetalle>(EstadoDetalle.Cargando)
    val estado: StateFlow<EstadoDetalle> = _estado.asStateFlow()

    /**
     * Upstream stays collected until 5 seconds after the last subscriber leaves; it starts as an
     * empty set before the first emission.
     */
    val meGustaIds: StateFlow<Set<String>> = biblioteca.meGusta(usuarioId)
        .map { it.map(Cancion::id).toSet() }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptySet())

    val listas: StateFlow<List<ListaConTotal>> = biblioteca.listas(usuarioId)
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5_000), emptyList())

    init {
        viewModelScope.launch {
            // Any exception from pistasDe becomes null here, which selects Error.
            val pistas = runCatching { catalogo.pistasDe(item) }.getOrNull()
            _estado.value = when {
                pistas == null -> EstadoDetalle.Error
                // Without tracks, the item itself is shown as the only entry.
                pistas.isEmpty() -> EstadoDetalle.Cargado(listOf(item))
                else -> EstadoDetalle.Cargado(pistas)
            }
        }
    }

    fun alternarMeGusta(item: ItemCatalogo) {
        viewModelScope.launch {
            // If the id is already in the liked set, activar is false and the like is removed;
            // otherwise it is added.
            val activar = item.id !in meGustaIds.value
            biblioteca.alternarMeGusta(usuarioId, item.aCancionLocal(), activar)
        }
    }

    fun agregarALista(listaId: Long, item: ItemCatalogo) {
        viewModelScope.launch { biblioteca.agregarALista(listaId, item.aCancionLocal()) }
    }

    fun crearListaConCancion(nombre: String, item: ItemCatalogo) {
        // Blank or whitespace-only names return early, so no list is created.
        if (nombre.isBlank()) return
        viewModelScope.launch {
            // The list must exist first, because its returned id is needed to add the song.
            val listaId = biblioteca.crearLista(usuarioId, nombre)
            biblioteca.agregarALista(listaId, item.aCancionLocal())
        }
    }

    private fun ItemCatalogo.aCancionLocal() =
        Cancion(id, titulo, artista, duracionSeg, portadaUrl)

    companion object {
        fun factory(
            catalogo: CatalogoService,
            biblioteca: BibliotecaRepository,
            usuarioId: Long,
            item: ItemCatalogo,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast holds because this factory only ever builds a DetalleViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                DetalleViewModel(catalogo, biblioteca, usuarioId, item) as T
        }
    }
}
