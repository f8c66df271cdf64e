/*
 * Adapts NewPipe Extractor's HTTP requests to OkHttp. Each extractor Request has its URL, headers,
 * method and body copied into an OkHttp request, which runs synchronously. The reply becomes an
 * extractor Response, with its body read fully as a string. An HTTP 429 is thrown as
 * ReCaptchaException instead of being returned. The default client limits connect, read and total
 * call time.
 */
package com.jalrimex.sonora.data.catalogo

import java.util.concurrent.TimeUnit

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody

import org.schabi.newpipe.extractor.downloader.Downloader
import org.schabi.newpipe.extractor.downloader.Request
import org.schabi.newpipe.extractor.downloader.Response
import org.schabi.newpipe.extractor.exceptions.ReCaptchaException

/**
 * Implementación del descargador HTTP que NewPipe Extractor necesita, sobre OkHttp.
 */
class NewPipeDownloader(
    private val client: OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS)
        .callTimeout(40, TimeUnit.SECONDS)
        .build(),
) : Downloader() {

    override fun execute(request: Request): Response {
        val builder = okhttp3.Request.Builder().url(request.url())

        // Each value of a multi-valued header is added on its own, so repeated headers keep all
        // their values.
        request.headers().forEach { (headerName, headerValues) ->
            headerValues.forEach { headerValue -> builder.addHeader(headerName, headerValue) }
        }

        val httpMethod = request.httpMethod()
        // Content-Type is matched case-insensitively and only its first value is used; if the
        // value is missing or cannot be parsed, the media type is null.
        val contentType = request.headers()
            .entries
            .firstOrNull { it.key.equals("Content-Type", ignoreCase = true) }
            ?.value
            ?.firstOrNull()
            ?.toMediaTypeOrNull()
        val dataToSend = request.dataToSend()
        // GET and HEAD never carry a body, even if data was given. POST, PUT, PATCH, PROPPATCH and
        // REPORT get an empty body when there is no data, because OkHttp refuses those methods
        // without one.
        val body = when {
            httpMethod == "GET" || httpMethod == "HEAD" -> null
            dataToSend != null -> dataToSend.toRequestBody(contentType)
            httpMethod in setOf("POST", "PUT", "PATCH", "PROPPATCH", "REPORT") ->
                ByteArray(0).toRequestBody(contentType)
            else -> null
        }
        builder.method(httpMethod, body)

        // use closes the response once the body string has been read.
        client.newCall(builder.build()).execute().use { response ->
            if (response.code == 429) {
                throw ReCaptchaException("La fuente ha limitado temporalmente las consultas.", request.url())
            }
            // The URL of the final request after any redirects is reported, and a missing body
            // becomes an empty string.
            return Response(
                response.code,
                response.message,
                response.headers.toMultimap(),
                response.body?.string() ?: "",
                response.request.url.toString(),
            )
        }
    }
}
