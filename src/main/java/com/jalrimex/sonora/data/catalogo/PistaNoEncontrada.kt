package com.jalrimex.sonora.data.catalogo

/** No se encontró ninguna pista reproducible para esa entrada. */
class PistaNoEncontrada(message: String) : Exception(message)
