package com.jalrimex.sonora.data.reconocer

/**
 * Resultado de un intento de reconocimiento.
 */
data class ResultadoReconocimiento(
    val reconocida: Boolean,
    val titulo: String = "",
    val artista: String = "",
    val album: String = "",
    val portadaUrl: String = "",
    val enlace: String = "",
    val error: String? = null
)
