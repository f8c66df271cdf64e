/*
 * Fetches music catalogue entries and playable audio URLs from YouTube through NewPipeExtractor,
 * running the network work on the IO dispatcher. Trending, genre and search calls go through
 * consultar, which initializes the extractor and turns any non-cancellation failure into an empty
 * list. leerPaginas then walks the result pages and keeps playable items with a valid 11-character
 * id, with no duplicates and in first-seen order. urlDeAudio throws instead of returning empty
 * results, and all calls share one companion flag so that NewPipe.init runs only until it first
 * succeeds.
 */
package com.jalrimex.sonora.data.catalogo

import java.util.concurrent.CancellationException
import java.util.logging.Logger

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext

import org.schabi.newpipe.extractor.InfoItem
import org.schabi.newpipe.extractor.ListExtractor
import org.schabi.newpipe.extractor.NewPipe
import org.schabi.newpipe.extractor.ServiceList
import org.schabi.newpipe.extractor.localization.ContentCountry
import org.schabi.newpipe.extractor.localization.Localization
import org.schabi.newpipe.extractor.services.youtube.YoutubeService
import org.schabi.newpipe.extractor.stream.StreamInfo
import org.schabi.newpipe.extractor.stream.StreamInfoItem
import org.schabi.newpipe.extractor.stream.StreamType
import org.schabi.newpipe.extractor.stream.DeliveryMethod

/**
 * Alimentación del catálogo con NewPipeExtractor (extracción local de YouTube).
 */
class CatalogoYouTube : CatalogoService {

    private val servicio: YoutubeService get() = ServiceList.YouTube

    override suspend fun tendencias(limite: Int): List<ItemCatalogo> {
        if (limite <= 0) return emptyList()
        return consultar("tendencias") {
            // A failure here, such as an unknown kiosk, is caught by consultar and becomes an
            // empty list.
            val extractor = servicio.kioskList.getExtractorById("trending_music", null)
            leerPaginas(extractor, limite)
        }
    }

    override suspend fun porGenero(genero: String, limite: Int): List<ItemCatalogo> {
        val termino = genero.trim()
        // A blank genre or a non-positive limit returns before any network call. Otherwise every
        // item returned by buscar gets the trimmed genre.
        if (termino.isEmpty() || limite <= 0) return emptyList()
        // Un género no es un filtro remoto en el extractor: se busca como texto
        // y cada resultado queda marcado con ese género.
        return buscar(termino, limite).map { it.copy(genero = termino) }
    }

    override suspend fun buscar(texto: String, limite: Int): List<ItemCatalogo> {
        val consulta = texto.trim()
        if (consulta.isEmpty() || limite <= 0) return emptyList()
        return consultar("buscar") {
            // Restricts the search to the "music_songs" content filter and passes an empty sort
            // filter.
            val extractor = servicio.getSearchExtractor(
                consulta,
                listOf("music_songs"),
                "",
            )
            leerPaginas(extractor, limite)
        }
    }

    override suspend fun urlDeAudio(id: String): String = withContext(Dispatchers.IO) {
        // This check sits outside the try, so an invalid id surfaces as PistaNoEncontrada rather
        // than being wrapped as FuenteNoDisponible.
        if (!VIDEO_ID.matches(id)) throw PistaNoEncontrada("El identificador de la cancion no es valido.")
        try {
            inicializar()
            currentCoroutineContext().ensureActive()
            val info = StreamInfo.getInfo(servicio, "https://www.youtube.com/watch?v=$id")
            currentCoroutineContext().ensureActive()
            // Only direct HTTPS URLs with progressive HTTP delivery qualify, and the highest
            // average bitrate wins. For example, of 128 and 160 the 160 stream is chosen.
            info.audioStreams
                .filter {
                    it.isUrl &&
                        it.deliveryMethod == DeliveryMethod.PROGRESSIVE_HTTP &&
                        it.content.startsWith("https://")
                }
                .maxByOrNull { it.averageBitrate }
                ?.content
                ?: throw FuenteNoDisponible("Esta cancion no tiene un audio directo compatible disponible.")
        } catch (error: CancellationException) {
            // Rethrowing cancellation keeps a cancelled coroutine from being reported as an
            // unavailable source.
            throw error
        } catch (error: FuenteNoDisponible) {
            // Keeps the specific "no compatible audio" message instead of replacing it with the
            // generic one below.
            throw error
        } catch (error: Exception) {
            throw FuenteNoDisponible("No se pudo obtener el audio. Intenta nuevamente mas tarde.", error)
        }
    }

    private suspend fun consultar(
        operacion: String,
        bloque: suspend () -> List<ItemCatalogo>,
    ): List<ItemCatalogo> = withContext(Dispatchers.IO) {
        try {
            inicializar()
            currentCoroutineContext().ensureActive()
            bloque()
        } catch (error: CancellationException) {
            throw error
        } catch (error: Exception) {
            // Cualquier falla devuelve una lista vacía. El log solo registra el tipo
            // de la excepción, no respuestas, metadatos ni direcciones.
            LOG.warning("CatalogoYouTube/$operacion: ${error.javaClass.simpleName}")
            // An empty list here cannot be told apart from a query that simply had no results.
            emptyList()
        }
    }

    private suspend fun <T : InfoItem> leerPaginas(
        extractor: ListExtractor<T>,
        limite: Int,
    ): List<ItemCatalogo> {
        // For example, a limit of 250 becomes 100.
        val limiteReal = limite.coerceIn(1, 100)
        // Insertion order is kept, and putIfAbsent lets the first occurrence of an id win across
        // all pages.
        val resultados = LinkedHashMap<String, ItemCatalogo>()
        // fetchPage must run before initialPage is read.
        extractor.fetchPage()
        var pagina = extractor.initialPage
        var paginasLeidas = 0
        while (true) {
            currentCoroutineContext().ensureActive()
            // Los kioskos y la búsqueda musical son heterogéneos. Se conservan
            // únicamente entradas reproducibles de NewPipeExtractor (vídeos y
            // músicas) y se filtra por el identificador real, no por la cadena
            // serializada completa de la URL.
            pagina.items.filterIsInstance<StreamInfoItem>()
                .filter {
                    it.streamType == StreamType.VIDEO_STREAM || it.streamType == StreamType.AUDIO_STREAM
                }
                .forEach { item ->
                    val id = try {
                        // The id is parsed from the item URL, and any parse failure skips only
                        // that item.
                        servicio.streamLHFactory.getId(item.url)
                    } catch (_: Exception) {
                        return@forEach
                    }
                    if (VIDEO_ID.matches(id)) {
                        val titulo = item.name
                        if (titulo.isNullOrBlank()) return@forEach
                        val portada = item.thumbnails
                            .maxByOrNull {
                                // Picks the largest-area thumbnail, with negative dimensions
                                // counted as 0. The Long product cannot overflow.
                                it.width.toLong().coerceAtLeast(0) *
                                    it.height.toLong().coerceAtLeast(0)
                            }
                            ?.url
                        // The duration is clamped to 0..Int.MAX_VALUE, so a negative (unknown)
                        // value is stored as 0.
                        resultados.putIfAbsent(
                            id,
                            ItemCatalogo(
                                id = id,
                                titulo = titulo,
                                artista = item.uploaderName.orEmpty(),
                                portadaUrl = portada,
                                duracionSeg = item.duration
                                    .coerceIn(0L, Int.MAX_VALUE.toLong())
                                    .toInt(),
                            ),
                        )
                        // Returns in the middle of a page as soon as the clamped limit is reached.
                        if (resultados.size >= limiteReal) {
                            return resultados.values.toList()
                        }
                    }
                }
            paginasLeidas += 1
            // At most 5 pages are read, so the result may hold fewer items than the limit.
            if (!pagina.hasNextPage() || paginasLeidas >= 5) {
                break
            }
            pagina = extractor.getPage(pagina.nextPage)
        }
        return resultados.values.toList()
    }

    companion object {
        private val LOG: Logger = Logger.getLogger(CatalogoYouTube::class.java.name)
        // Regex.matches ancla implícitamente todo el identificador y evita
        // aceptar tokens incompletos o pseudocódigos en la interfaz/servicio.
        private val VIDEO_ID = Regex("[A-Za-z0-9_-]{11}")

        /**
         * The flag is volatile and inicializar is synchronized, so concurrent first calls
         * initialize NewPipe only once.
         */
        @Volatile
        private var inicializado = false

        @Synchronized
        private fun inicializar() {
            if (inicializado) return
            NewPipe.init(
                NewPipeDownloader(),
                Localization("es", "CO"),
                ContentCountry("CO"),
            )
            // The flag is set only after init returns, so a throwing init is retried on the next
            // call.
            inicializado = true
        }
    }
}
