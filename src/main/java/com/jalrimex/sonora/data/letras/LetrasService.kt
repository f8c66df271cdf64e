/*
 * Fetches song lyrics from the lyrics.ovh HTTP API on the IO dispatcher, and returns null when no
 * usable text comes back. letra builds up to two artist/title pairs, one from limpiar and one by
 * trimming, and queries them in turn until one returns non-blank lyrics.
 */
package com.jalrimex.sonora.data.letras

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

class LetrasService {
    /**
     * One shared client allows 10 seconds to connect and 20 seconds to read each response.
     */
    private val cliente = OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build()

    suspend fun letra(artista: String, titulo: String): String? = withContext(Dispatchers.IO) {
        // Blank input returns null before any request is made.
        if (artista.isBlank() || titulo.isBlank()) return@withContext null
        // Try the cleaned names first, then the original ones; the first non-blank lyrics win
        val variantes = listOf(limpiar(artista) to limpiar(titulo), artista.trim() to titulo.trim()).distinct()
        for ((a, t) in variantes) {
            // Each part is URL-encoded on its own, so a slash in a name cannot split the path.
            val url = "https://api.lyrics.ovh/v1/${URLEncoder.encode(a, "UTF-8")}/${URLEncoder.encode(t, "UTF-8")}"
            // runCatching turns network or JSON errors into null, so the loop moves on to the next
            // variant instead of throwing.
            val valor = runCatching {
                cliente.newCall(Request.Builder().url(url).build()).execute().use { if (!it.isSuccessful) null else JSONObject(it.body?.string().orEmpty()).optString("lyrics").trim().ifBlank { null } }
            }.getOrNull()
            if (!valor.isNullOrBlank()) return@withContext valor
        }
        null
    }

    /**
     * For example, "Song (Live) feat. X" becomes "Song X": bracketed parts are dropped, feat, ft,
     * & and commas become spaces, and runs of spaces collapse to one.
     */
    private fun limpiar(texto: String) = texto
        .replace(Regex("\\(.*?\\)"), "")
        .replace(Regex("\\[.*?\\]"), "")
        .replace(Regex("feat\\.?|ft\\.?|&|,", RegexOption.IGNORE_CASE), " ")
        .replace(Regex("\\s+"), " ")
        .trim()
}
