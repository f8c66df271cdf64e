/*
 * Connects the UI to the playback service through a MediaController that conectar builds
 * asynchronously. Until the controller arrives, queue and transport commands return without
 * effect. Player events received by oyente and a 500 ms polling loop both call refrescar, which
 * copies the controller state into estado and indiceActual. Queue edits go to the controller and
 * also to a mirror list kept in the same order, which pistaDe uses to look up each track's uri by
 * mediaId. A sleep-timer coroutine pauses playback once and publishes its deadline, and onCleared
 * detaches and releases the controller.
 */
package com.jalrimex.sonora.ui.reproductor

import android.app.Application
import android.content.ComponentName
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.jalrimex.sonora.playback.Pista
import com.jalrimex.sonora.playback.ReproductorService
import com.google.common.util.concurrent.MoreExecutors
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Conecta la interfaz con el `ReproductorService` de Media3 a través de un `MediaController`.
 *
 * Mantiene un estado observable ([estado]), el progreso (actualizado periódicamente porque Player no
 * emite eventos de posición), el aleatorio/repetir y la cola editable, y soporta también un
 * temporizador de apagado programado.
 */
class ReproductorViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Null until the asynchronous build completes and again after onCleared, so every use goes
     * through a null check.
     */
    private var controlador: MediaController? = null
    /**
     * Kept so that a new timer or a cancel can stop the pending coroutine.
     */
    private var tareaTemporizador: Job? = null

    /** Lista de pistas encoladas, para recuperar la uri de una Pista a partir de su mediaId. */
    private var colaActual: List<Pista> = emptyList()

    private val _estado = MutableStateFlow(EstadoReproductor())
    val estado: StateFlow<EstadoReproductor> = _estado.asStateFlow()

    /** Cola espejo, en el mismo orden que los ítems del controlador. */
    private val _cola = MutableStateFlow<List<Pista>>(emptyList())
    val colaFlow: StateFlow<List<Pista>> = _cola.asStateFlow()

    /** Índice actual del mediaItem que se está reproduciendo. */
    private val _indiceActual = MutableStateFlow(0)
    val indiceActual: StateFlow<Int> = _indiceActual.asStateFlow()

    /**
     * The polling loop starts at once, but refrescar returns early until conectar's listener has
     * set controlador.
     */
    init {
        conectar()
        seguirPosicion()
    }

    /** Marca el ítem que se está cargando (o limpia el marcador con `null`). */
    fun marcarCargando(id: String?) {
        // Only cargandoId changes, because copy keeps the other fields of the current state.
        _estado.value = _estado.value.copy(cargandoId = id)
    }

    /**
     * Every callback ignores its argument and rereads the whole controller state through
     * refrescar.
     */
    private val oyente = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            refrescar()
        }

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            refrescar()
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            refrescar()
        }

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            refrescar()
        }

        override fun onRepeatModeChanged(repeatMode: Int) {
            refrescar()
        }
    }

    private fun conectar() {
        val app = getApplication<Application>()
        val token = SessionToken(app, ComponentName(app, ReproductorService::class.java))
        val futuro = MediaController.Builder(app, token).buildAsync()
        // The listener runs only after the future completes, so get() does not block. The direct
        // executor runs it on the thread that completed the future.
        futuro.addListener({
            // A controller that arrives after onCleared is released at once, not kept.
            if (!viewModelScope.isActive) return@addListener futuro.get().release()
            controlador = futuro.get()
            controlador?.addListener(oyente)
            // Initial read, so the state reflects whatever the session was already playing before
            // any event arrives.
            refrescar()
        }, MoreExecutors.directExecutor())
    }

    private fun refrescar() {
        val c = controlador ?: return
        // Without a current item the previous pista is kept. An unknown duration, which Media3
        // reports as a negative value, becomes 0. Both REPEAT_MODE_ONE and REPEAT_MODE_ALL count
        // as repetir, and the item index is clamped to at least 0.
        _estado.value = _estado.value.copy(
            pista = c.currentMediaItem?.let { pistaDe(it) } ?: _estado.value.pista,
            reproduciendo = c.isPlaying,
            posicionMs = c.currentPosition.coerceAtLeast(0L),
            duracionMs = if (c.duration > 0) c.duration else 0L,
            aleatorio = c.shuffleModeEnabled,
            repetir = c.repeatMode != Player.REPEAT_MODE_OFF,
            // STATE_BUFFERING = 2 en Player; mapeamos a un flag simple para la UI.
            buffereando = c.playbackState == Player.STATE_BUFFERING,
        )
        // Sincronizamos también el índice.
        _indiceActual.value = c.currentMediaItemIndex.coerceAtLeast(0)
    }

    /** Reconstruye la Pista desde los metadatos del ítem; la uri se toma de la cola por id. */
    private fun pistaDe(item: MediaItem): Pista {
        val meta = item.mediaMetadata
        // The uri comes only from the mirror queue, so an item whose id is not there gets an empty
        // uri. A missing title becomes "Sin título" and a missing artist becomes empty.
        return Pista(
            id = item.mediaId,
            titulo = meta.title?.toString() ?: "Sin título",
            artista = meta.artist?.toString() ?: "",
            portadaUrl = meta.artworkUri?.toString(),
            uri = colaActual.firstOrNull { it.id == item.mediaId }?.uri ?: "",
        )
    }

    /**
     * Polling ligero de la posición: Player no notifica el progreso, así que lo leemos cada ~500 ms
     * mientras está en reproducción.
     */
    private fun seguirPosicion() {
        // Runs in viewModelScope, so it ends when the ViewModel is cleared. While paused the loop
        // does not read the controller, and refreshes resume through onIsPlayingChanged.
        viewModelScope.launch {
            while (true) {
                if (_estado.value.reproduciendo) refrescar()
                delay(500)
            }
        }
    }

    /** Reemplaza la cola por [pistas] y comienza desde [indice]. */
    fun reproducir(pistas: List<Pista>, indice: Int = 0) {
        val c = controlador ?: return
        // The mirror is updated before the controller calls, so the transition events they trigger
        // find the new uris.
        colaActual = pistas
        _cola.value = pistas
        val items = pistas.map { it.aMediaItem() }
        // Starts the item at indice from 0 ms, replacing whatever was loaded.
        c.setMediaItems(items, indice, 0L)
        c.prepare()
        c.play()
    }

    /** Salta a la posición de la cola indicada. */
    fun saltarAEnCola(indice: Int) {
        val c = controlador ?: return
        // Out-of-range indices are ignored. For example, with 3 items, indice 3 does nothing.
        if (indice in 0 until c.mediaItemCount) {
            c.seekTo(indice, 0L)
            c.play()
        }
    }

    /** Quita la pista de la posición indicada, tanto del controlador como de la cola espejo. */
    fun quitarDeCola(indice: Int) {
        val c = controlador ?: return
        if (indice in 0 until c.mediaItemCount) {
            c.removeMediaItem(indice)
            // Mantenemos la cola espejo sincronizada (mismo orden que el Player).
            if (indice < colaActual.size) {
                val nueva = colaActual.toMutableList().apply { removeAt(indice) }
                colaActual = nueva
                _cola.value = nueva
            }
        }
    }

    /**
     * Agrega pistas al final de la cola actual sin reiniciar la reproducción. Evita duplicados por
     * id comparando contra la cola espejo.
     */
    fun agregarALaCola(pistas: List<Pista>) {
        val c = controlador ?: return
        if (pistas.isEmpty()) return
        // Duplicates are filtered only against the mirror. For example, with mirror ids {a, b},
        // the input [b, c] adds only c, while repeats inside pistas itself all pass.
        val idsExistentes = colaActual.map { it.id }.toSet()
        val nuevas = pistas.filter { it.id !in idsExistentes }
        if (nuevas.isEmpty()) return
        colaActual = colaActual + nuevas
        _cola.value = colaActual
        val items = nuevas.map { it.aMediaItem() }
        // Appends at the end, leaving the current item and its position untouched.
        c.addMediaItems(items)
    }

    fun alternarPlay() {
        val c = controlador ?: return
        if (c.isPlaying) c.pause() else c.play()
    }

    /**
     * Detiene la reproducción y vacía la cola actual, llevando el reproductor a su estado inicial
     * (sin pista cargada).
     */
    fun detener() {
        val c = controlador ?: return
        // estado is reset to its defaults directly because the cleared controller is not reread
        // here.
        c.stop()
        c.clearMediaItems()
        colaActual = emptyList()
        _cola.value = emptyList()
        _estado.value = EstadoReproductor()
    }

    // region — Temporizador de apagado

    /** Instante (epoch ms) en que se auto-pausará la reproducción, o null si no hay temporizador activo. */
    private val _temporizadorHasta = MutableStateFlow<Long?>(null)
    val temporizadorHasta: StateFlow<Long?> = _temporizadorHasta.asStateFlow()

    /**
     * Programa una pausa automática tras [minutos] minutos. Reinicia cualquier temporizador previo
     * y, al expirar, manda un `pause()` al reproductor. Pasar 0 o negativo cancela el temporizador.
     */
    fun programarTemporizador(minutos: Int) {
        // Cancelling first ensures that at most one timer coroutine is live.
        cancelarTemporizador()
        if (minutos <= 0) return
        // The Long literal makes the multiplication Long. For example, 15 minutes gives now +
        // 900000 ms, a deadline published only for display.
        val hasta = System.currentTimeMillis() + minutos * 60_000L
        _temporizadorHasta.value = hasta
        tareaTemporizador = viewModelScope.launch {
            delay(minutos * 60_000L)
            // Only pauses and keeps the queue. It clears the deadline afterwards, as a cancel
            // would.
            controlador?.pause()
            _temporizadorHasta.value = null
        }
    }

    /** Cancela el temporizador en curso, si lo hay. */
    fun cancelarTemporizador() {
        tareaTemporizador?.cancel()
        tareaTemporizador = null
        _temporizadorHasta.value = null
    }

    // endregion

    /** Brinca al siguiente elemento de la cola (si lo hay). */
    fun siguiente() {
        controlador?.seekToNextMediaItem()
    }

    /** Vuelve al elemento anterior de la cola (si lo hay). */
    fun anterior() {
        controlador?.seekToPreviousMediaItem()
    }

    /** Busca a una fracción del total (0.0..1.0). */
    fun buscar(fraccion: Float) {
        val c = controlador ?: return
        // For example, duration 200000 ms and fraccion 0.25 seek to 50000 ms. Nothing happens
        // while the duration is unknown.
        if (c.duration > 0) c.seekTo((c.duration * fraccion).toLong())
    }

    /** Alterna el modo aleatorio de la cola actual. */
    fun alternarAleatorio() {
        val c = controlador ?: return
        // The change comes back through onShuffleModeEnabledChanged, which refreshes aleatorio.
        c.shuffleModeEnabled = !c.shuffleModeEnabled
    }

    /** Alterna entre no repetir (REPEAT_MODE_OFF) y repetir la pista actual (REPEAT_MODE_ONE). */
    fun alternarRepetir() {
        val c = controlador ?: return
        // Any mode other than OFF, including REPEAT_MODE_ALL, switches to OFF.
        c.repeatMode = if (c.repeatMode == Player.REPEAT_MODE_OFF) {
            Player.REPEAT_MODE_ONE
        } else Player.REPEAT_MODE_OFF
    }

    override fun onCleared() {
        // The listener is removed before release, and the field is nulled so later calls do
        // nothing.
        controlador?.removeListener(oyente)
        controlador?.release()
        controlador = null
        super.onCleared()
    }
}
