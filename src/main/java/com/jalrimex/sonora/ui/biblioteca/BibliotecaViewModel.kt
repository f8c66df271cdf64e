/*
 * Presents a signed-in user's liked songs and playlists as StateFlows and forwards every change to
 * BibliotecaRepository through viewModelScope. The liked list merges the repository's reactive
 * stream with two local ID sets and a song cache, so a toggle shows up before the write completes.
 * meGustaIds applies the same set arithmetic without the cache. Playlist edits keep no local
 * overlay: they launch the repository call and rely on listas re-emitting. The factory hands a
 * fixed repository, session and user to every instance it creates.
 */
package com.jalrimex.sonora.ui.biblioteca

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.jalrimex.sonora.data.auth.Sesion
import com.jalrimex.sonora.data.auth.SesionUsuario
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.data.local.ListaConTotal
import com.jalrimex.sonora.data.repo.BibliotecaRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Mi Biblioteca: "Me gusta" y listas de reproducción propias de un usuario
 * registrado (requiere `usuarioId`).
 *
 * `meGusta` = lo que dice la BD (refresco reactivo vía `meGustaServidor`) +
 * un sobre optimista: IDs que el usuario acaba de marcar o desmarcar (evita el
 * parpadeo del corazón mientras la escritura se guarda). Las canciones
 * completas que el usuario tocó se conservan en un caché aparte para que el
 * gusto optimista se vea de inmediato.
 */
class BibliotecaViewModel(
    private val repo: BibliotecaRepository,
    private val sesion: Sesion,
    usuario: SesionUsuario,
) : ViewModel() {

    /** Id del usuario logueado cuya biblioteca se muestra. */
    private val usuarioId = MutableStateFlow(usuario.id)

    /**
     * IDs the user turned on (this set) or off (the next) in this ViewModel's lifetime. Each
     * toggle adds the ID to one set and removes it from the other, so an ID sits in at most one of
     * them.
     */
    private val activadosLocal = MutableStateFlow<Set<String>>(emptySet())
    private val desactivadosLocal = MutableStateFlow<Set<String>>(emptySet())
    /**
     * Song data from every toggle, keyed by ID, so a locally liked song can be shown before the
     * server list contains it.
     */
    private val cacheLocal = MutableStateFlow<Map<String, Cancion>>(emptyMap())

    /**
     * meGusta and meGustaIds both read this single shared subscription. WhileSubscribed(5000L)
     * keeps it alive for five seconds after the last collector leaves.
     */
    private val meGustaServidor = usuarioId
        .flatMapLatest { uid -> repo.meGusta(uid) }
        .stateIn(
            viewModelScope,
            SharingStarted.WhileSubscribed(5000L),
            emptyList(),
        )

    /** Vista que pinta la lista de "me gusta": servidor + sobre optimista
     *  (activados menos desactivados) resuelto contra el caché local de
     *  canciones recién vistas. */
    val meGusta: StateFlow<List<Cancion>> = combine(
        meGustaServidor, activadosLocal, desactivadosLocal, cacheLocal
    ) { serv, act, des, cache ->
        val ids = serv.map { it.id }.toSet() + act - des
        // Server entries come second in the sum, so they replace cached copies with the same ID.
        // Example: server {a, b}, activated {c}, deactivated {b} gives ids {a, c}, with a taken
        // from the server and c from the cache.
        val mapa = cache + serv.associateBy { it.id }
        // IDs with no song in either map are dropped. Order is the server's order first, followed
        // by locally added IDs.
        ids.mapNotNull { mapa[it] }
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /** Mis playlists, refrescadas de forma reactiva por el repositorio. */
    val listas: StateFlow<List<ListaConTotal>> = usuarioId
        .flatMapLatest { uid -> repo.listas(uid) }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptyList())

    /**
     * '(servidor + act) - des' — la misma fórmula de meGusta de arriba, sin
     * resolver contra cacheLocal (los IDs alcanzan para el corazón, no hace
     * falta la canción completa).
     */
    val meGustaIds: StateFlow<Set<String>> = combine(meGustaServidor, activadosLocal, desactivadosLocal) { serv, act, des ->
        serv.map { it.id }.toSet() + act - des
    }.stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000L), emptySet())

    /** Like optimista: entra/sale del sobre de inmediato y persiste contra la BD,
     *  guardando la canción completa por si aún no aparece en `meGustaServidor`. */
    fun alternarMeGustaPista(id: String, titulo: String, artista: String, portadaUrl: String?, duracionSeg: Int) {
        // The direction comes from the merged view, so a second tap before the server catches up
        // reverses the first.
        val activar = id !in meGustaIds.value
        val c = Cancion(id = id, titulo = titulo, artista = artista, duracionSeg = duracionSeg, portadaUrl = portadaUrl)
        // The cache is refreshed on unlike as well, keeping its copy current for a later re-like.
        cacheLocal.value = cacheLocal.value + (id to c)
        if (activar) {
            activadosLocal.value = activadosLocal.value + id
            desactivadosLocal.value = desactivadosLocal.value - id
        } else {
            desactivadosLocal.value = desactivadosLocal.value + id
            activadosLocal.value = activadosLocal.value - id
        }
        // The write uses the same activar flag and the song built above, so the server row matches
        // what the screen already shows.
        viewModelScope.launch { repo.alternarMeGusta(usuarioId.value, c, activar) }
    }

    /** Crea una playlist vacía; ignora nombres en blanco. */
    fun crearLista(nombre: String) {
        if (nombre.isBlank()) return
        viewModelScope.launch { repo.crearLista(usuarioId.value, nombre) }
    }

    /** Mete una pista a una playlist puntual. */
    fun agregarPistaALista(listaId: Long, cancion: Cancion) {
        viewModelScope.launch { repo.agregarALista(listaId, cancion) }
    }

    /** Quita una pista puntual de una playlist. */
    fun quitarDeLista(listaId: Long, cancionId: String) {
        viewModelScope.launch { repo.quitarDeLista(listaId, cancionId) }
    }

    /** Crea una playlist nueva y, si se creó (id > 0), le mete la pista. */
    fun crearListaConCancion(nombre: String, cancion: Cancion) {
        if (nombre.isBlank()) return
        viewModelScope.launch {
            // The returned value is used as the new playlist's id, and the track is added only
            // when it is positive.
            val id = repo.crearLista(usuarioId.value, nombre)
            if (id > 0L) repo.agregarALista(id, cancion)
        }
    }

    fun borrarLista(listaId: Long) {
        viewModelScope.launch { repo.borrarLista(usuarioId.value, listaId) }
    }

    /**
     * Cierra la sesión global (Sesion.cerrar() suspende, por eso va en
     * viewModelScope.launch igual que las demás mutaciones). No navega acá.
     */
    fun salir() {
        viewModelScope.launch { sesion.cerrar() }
    }

    companion object {
        fun factory(
            repo: BibliotecaRepository,
            sesion: Sesion,
            usuario: SesionUsuario,
        ): ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            // The cast is unchecked because a BibliotecaViewModel is built regardless of
            // modelClass.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                BibliotecaViewModel(repo, sesion, usuario) as T
        }
    }
}
