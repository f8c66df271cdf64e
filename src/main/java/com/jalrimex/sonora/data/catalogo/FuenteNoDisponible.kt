package com.jalrimex.sonora.data.catalogo

/** Fallo leyendo un catálogo. */
class FuenteNoDisponible(message: String, cause: Throwable? = null) : Exception(message, cause)
