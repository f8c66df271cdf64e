/*
 * Sends form-encoded POSTs to a single endpoint and wraps each reply in a Respuesta holding the
 * status code, any JSON it could parse, and the raw text. execute() blocks the calling thread, so
 * callers must stay off the main thread, and network failures surface as IOException. All calls
 * reuse one OkHttpClient with fixed timeouts.
 */
package com.jalrimex.sonora.data.auth

import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject

/**
 * Cliente mínimo de la API `case.php`: POST de formulario
 * con `case=<acción>` + campos y, opcionalmente, cabecera `Authorization: Bearer <token>`.
 * Devuelve el JSON interpretado sea cual sea el código HTTP.
 */
class ApiClient(private val urlBase: String) {

    private val client = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(20, TimeUnit.SECONDS)
        .build()

    /**
     * cuerpo is null when no JSON object can be recovered, and crudo keeps the original text for
     * those cases.
     */
    data class Respuesta(val codigo: Int, val cuerpo: JSONObject?, val crudo: String = "")

    /** POST form-encoded. @param campos sin `case`. @param token opcional (sesión). */
    @Throws(IOException::class)
    fun post(action: String, campos: Map<String, String> = emptyMap(), token: String? = null): Respuesta {
        // case is added first, so a campos entry also named case becomes a second value instead of
        // replacing it.
        val forma = FormBody.Builder().add("case", action).apply { campos.forEach { (k, v) -> add(k, v) } }.build()
        val peticion = Request.Builder().url(urlBase).post(forma).apply {
            if (!token.isNullOrBlank()) header("Authorization", "Bearer $token")
        }.build()
        client.newCall(peticion).execute().use { r ->
            val crudo = r.body?.string().orEmpty()
            // Si el cuerpo no es JSON puro, se intenta con el tramo entre la primera '{' y la última '}'
            val json = runCatching { JSONObject(crudo) }.getOrElse {
                val i = crudo.indexOf('{'); val j = crudo.lastIndexOf('}')
                // For example, "Warning...{\"ok\":1}\n" fails the full parse, but the slice from
                // the first '{' to the last '}' parses. The range check needs a '{' before a '}',
                // so text with no braces, or with "}{", gives null.
                if (i in 0..<j) runCatching { JSONObject(crudo.substring(i, j + 1)) }.getOrNull() else null
            }
            // Non-2xx replies are returned, not thrown, so callers must check codigo themselves.
            return Respuesta(r.code, json, crudo)
        }
    }
}
