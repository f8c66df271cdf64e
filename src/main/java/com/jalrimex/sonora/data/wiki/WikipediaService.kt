/*
 * Fetches a short artist biography from Wikipedia's page summary REST endpoint, trying the Spanish
 * edition first and falling back to the English one. bio moves the blocking network call onto the
 * IO dispatcher and calls bioEn once per language. bioEn builds the request, checks and parses the
 * JSON, and returns null for any rejection or thrown exception. A single client with fixed
 * timeouts serves every call.
 */
package com.jalrimex.sonora.data.wiki

import java.net.URLEncoder
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient
import okhttp3.Request

import org.json.JSONObject

/**
 * Biografía del artista desde Wikipedia (API REST `page/summary`). Sin clave.
 *
 * Prueba primero la Wikipedia en español y, si no hay resultado, la inglesa.
 */
class WikipediaService {

    /**
     * Connects within 10 s and reads within 15 s, so a stalled request throws and ends as null
     * instead of hanging.
     */
    private val cliente = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /** Biografía del artista o `null` si Wikipedia no tiene una página clara en ningún idioma. */
    suspend fun bio(nombre: String): BioArtista? = withContext(Dispatchers.IO) {
        // Primero español, después inglés.
        bioEn("es", nombre) ?: bioEn("en", nombre)
    }

    /** Página de resumen por `{lang}.wikipedia.org`, o `null` (404, 'disambiguation', sin extracto, timeout…). */
    private fun bioEn(idioma: String, nombre: String): BioArtista? = runCatching {
        // The name is trimmed and its spaces become underscores before encoding, so " Los Planetas
        // " becomes "Los_Planetas".
        val titulo = URLEncoder.encode(nombre.trim().replace(' ', '_'), "UTF-8")
        val url = "https://$idioma.wikipedia.org/api/rest_v1/page/summary/$titulo"
        val req = Request.Builder()
            .url(url)
            .header("User-Agent", "Reproductor/1.0 (https://reproductor.example)")
            .header("Accept", "application/json")
            .build()
        cliente.newCall(req).execute().use { r ->
            if (!r.isSuccessful) return@use null
            // A missing body becomes an empty string, which JSONObject rejects by throwing, and
            // runCatching turns that into null.
            val json = JSONObject(r.body?.string().orEmpty())
            if (json.optString("type") == "disambiguation") return@use null
            val extracto = json.optString("extract").trim()
            if (extracto.isBlank()) return@use null
            // If a thumbnail object has no source, optString gives an empty string, so
            // originalimage is not tried and takeIf leaves the photo null.
            val foto = (json.optJSONObject("thumbnail")?.optString("source")
                ?: json.optJSONObject("originalimage")?.optString("source"))
                ?.takeIf { it.isNotBlank() }
                ?.substringBefore('?')                           // sin parámetros de consulta
                ?.replace("://thumb.wikimedia.org/", "://upload.wikimedia.org/")
            val pagina = json.optJSONObject("content_urls")
                ?.optJSONObject("desktop")?.optString("page")
            BioArtista(resumen = extracto, fotoUrl = foto, urlPagina = pagina)
        }
    }.getOrNull()
}
