package com.jalrimex.sonora.data.repo

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import com.jalrimex.sonora.data.local.Cancion
import com.jalrimex.sonora.data.local.ListaConTotal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * Vuelve a ejecutar [bloque] cada vez que cambia la versión y emite su resultado, cancelando
 * la ejecución anterior si aún no terminó. La versión inicial dispara la primera emisión.
 */
@OptIn(ExperimentalCoroutinesApi::class)
private fun <T> flatMapLatestPorVersion(
    version: MutableStateFlow<Int>, bloque: suspend () -> List<T>
): Flow<List<T>> = version.flatMapLatest { flow { emit(bloque()) } }

/*
 * Exposes liked songs, playlists and each playlist's songs from a remote library source as
 * StateFlows. Each read builds its flow from a version counter through flatMapLatestPorVersion and
 * shares it in a long-lived IO scope, starting from an empty list. Each write calls the remote
 * first and then bumps the matching counter, so readers reload only after the remote call returns
 * without throwing.
 */
/**
 * Repositorio de la biblioteca del usuario (Me gusta y listas de reproducción).
 */
class BibliotecaRepository(
    private val remoto: BibliotecaRemoto,
) {
    /**
     * SupervisorJob keeps one failing coroutine in this scope from cancelling the others.
     */
    private val alcance = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    // Contadores que provocan la recarga de los flujos al modificar la
    // biblioteca en esta aplicación.
    private val versionMeGusta = MutableStateFlow(0)
    private val versionListas = MutableStateFlow(0)
    /**
     * Holds one counter per playlist id, created at 0 on first use.
     */
    private val versionCanciones = mutableMapOf<Long, MutableStateFlow<Int>>()

    private fun versionLista(id: Long): MutableStateFlow<Int> =
        versionCanciones.getOrPut(id) { MutableStateFlow(0) }

    fun meGusta(usuarioId: Long): StateFlow<List<Cancion>> =
        flatMapLatestPorVersion(versionMeGusta) { remoto.meGusta() }
            .stateIn(alcance, SharingStarted.WhileSubscribed(5000), emptyList())

    suspend fun alternarMeGusta(usuarioId: Long, cancion: Cancion, activar: Boolean) {
        remoto.alternarMeGusta(cancion, activar)
        versionMeGusta.value += 1
    }

    /**
     * Each call launches a collector that writes into a fresh flow whether cancionId is in the
     * liked list; it reads false until the first list arrives.
     */
    fun tieneMeGusta(usuarioId: Long, cancionId: String): StateFlow<Boolean> {
        val mg = meGusta(usuarioId)
        val flow = MutableStateFlow(false)
        alcance.launch { mg.collect { flow.value = it.any { c -> c.id == cancionId } } }
        return flow
    }

    fun listas(usuarioId: Long): StateFlow<List<ListaConTotal>> =
        flatMapLatestPorVersion(versionListas) { remoto.listas() }
            .stateIn(alcance, SharingStarted.WhileSubscribed(5000), emptyList())

    fun cancionesDeLista(listaId: Long): StateFlow<List<Cancion>> =
        flatMapLatestPorVersion(versionLista(listaId)) { remoto.cancionesDeLista(listaId) }
            .stateIn(alcance, SharingStarted.WhileSubscribed(5000), emptyList())

    suspend fun crearLista(usuarioId: Long, nombre: String): Long {
        // A null id from the remote comes back as 0.
        val id = remoto.crearLista(nombre) ?: 0L
        versionListas.value += 1
        return id
    }

    suspend fun borrarLista(usuarioId: Long, listaId: Long) {
        remoto.borrarLista(listaId)
        versionListas.value += 1
    }

    suspend fun agregarALista(listaId: Long, cancion: Cancion) {
        remoto.agregarALista(listaId, cancion)
        // Adding changes both the playlist's songs and the playlists flow, so both counters are
        // bumped, as in quitarDeLista.
        versionLista(listaId).value += 1
        versionListas.value += 1
    }

    suspend fun quitarDeLista(listaId: Long, cancionId: String) {
        remoto.quitarDeLista(listaId, cancionId)
        versionLista(listaId).value += 1
        versionListas.value += 1
    }
}
