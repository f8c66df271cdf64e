/*
 * Records a short microphone clip into a temporary file in the app cache, uploads it as a
 * multipart form to a music-recognition service, and turns the JSON reply into a
 * ResultadoReconocimiento. grabarYReconocer sets the order: grabar must finish writing the file
 * before enviar reads it, and the file is then deleted whether either step succeeds or throws.
 * Both steps run on Dispatchers.IO. Failures in the request or in reading the JSON come back as a
 * result with reconocida false and an error text, while recording failures reach the caller as
 * exceptions.
 */
package com.jalrimex.sonora.data.reconocer

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import java.io.File
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import org.json.JSONObject

/**
 * Reconocimiento de música por muestra de audio.
 *
 * Grabamos unos segundos del micrófono, enviamos el clip a AudD y parseamos
 * la metadata (canción, artista, álbum, portada). Devolvemos un ResultadoReconocimiento.
 *
 * La grabación se hace con MediaRecorder. En Android 12+ MediaRecorder() sin
 * contexto está deprecado, por eso usamos el constructor con Context si está
 * disponible.
 */
class ReconocedorService(private val app: Context) {

    /**
     * The 40-second read timeout covers the wait for the server to process the clip after the
     * upload.
     */
    private val cliente = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS)
        .build()

    /**
     * Flujo completo: graba [segundos] del micrófono y pide el reconocimiento.
     * Tarda ~[segundos] + tiempo de subida + procesamiento del servidor.
     */
    suspend fun grabarYReconocer(segundos: Int = 8): ResultadoReconocimiento {
        // The millisecond timestamp in the name gives each call its own clip file.
        val archivo = File(app.cacheDir, "reconocer_${System.currentTimeMillis()}.m4a")
        try {
            grabar(archivo, segundos)
            return enviar(archivo)
        } finally {
            // Runs even when grabar throws, so a partial clip is not left in the cache.
            archivo.delete()
        }
    }

    private suspend fun grabar(destino: File, segundos: Int) = withContext(Dispatchers.IO) {
        // API 31 and above uses the Context constructor.
        val rec: MediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(app)
        } else {
            @Suppress("DEPRECATION")
            MediaRecorder()
        }
        try {
            rec.setAudioSource(MediaRecorder.AudioSource.MIC)
            // MPEG_4 with AAC matches the .m4a name and the audio/mp4 type sent in enviar.
            rec.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            rec.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            rec.setAudioEncodingBitRate(96_000)
            rec.setAudioSamplingRate(44_100)
            rec.setOutputFile(destino.absolutePath)
            rec.prepare()
            rec.start()
            // Suspends without blocking. For example, the default of 8 seconds gives 8000 ms. If
            // the coroutine is cancelled here, stop is skipped but release still runs.
            delay(segundos * 1000L)
            rec.stop()
        } finally {
            // Wrapped so that a failure in release does not hide an exception from the setup or
            // recording steps.
            runCatching { rec.release() }
        }
    }

    private suspend fun enviar(archivo: File): ResultadoReconocimiento = withContext(Dispatchers.IO) {
        // The return field asks for the apple_music and spotify blocks that the artwork lookup
        // below reads.
        val cuerpo = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart("return", "apple_music,spotify")
            .addFormDataPart(
                "file",
                "clip.m4a",
                archivo.asRequestBody("audio/mp4".toMediaType())
            )
            .build()

        val peticion = Request.Builder().url(URL_AUDD).post(cuerpo).build()

        try {
            cliente.newCall(peticion).execute().use { resp ->
                val cuerpoTxt = resp.body?.string().orEmpty()
                // An empty body becomes an empty string, which JSONObject rejects, so it ends in
                // the catch below.
                val raiz = JSONObject(cuerpoTxt)
                // A missing status also counts as a failure. The fallback message is used only
                // when there is no error object.
                if (raiz.optString("status") != "success") {
                    val mensajeError = raiz.optJSONObject("error")?.optString("error_message")
                        ?: "Servicio no disponible"
                    return@withContext ResultadoReconocimiento(false, error = mensajeError)
                }
                // Success with no result object means no match: reconocida is false and error is
                // null.
                val resultado = raiz.optJSONObject("result")
                    ?: return@withContext ResultadoReconocimiento(false)

                // Priorizamos portada de Apple Music, con fallback a Spotify.
                val portadaApple = resultado.optJSONObject("apple_music")
                    ?.optJSONObject("artwork")
                    ?.optString("url")
                    ?.replace("{w}", "600")
                    ?.replace("{h}", "600")
                // optString returns an empty string for a missing key. So once an Apple artwork
                // object exists, portadaApple is non-null even with an empty url, and the Spotify
                // image is not used.
                val portadaSpotify = resultado.optJSONObject("spotify")
                    ?.optJSONObject("album")
                    ?.optJSONArray("images")
                    ?.optJSONObject(0)
                    ?.optString("url")
                val portada = portadaApple ?: portadaSpotify.orEmpty()

                ResultadoReconocimiento(
                    reconocida = true,
                    titulo = resultado.optString("title"),
                    artista = resultado.optString("artist"),
                    album = resultado.optString("album"),
                    portadaUrl = portada,
                    enlace = resultado.optString("song_link")
                )
            }
        } catch (t: Throwable) {
            ResultadoReconocimiento(false, error = "Error de red: ${t.message ?: "desconocido"}")
        }
    }

    companion object {
        private const val URL_AUDD = "https://api.audd.io/"
    }
}
