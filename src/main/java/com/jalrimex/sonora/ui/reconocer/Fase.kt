package com.jalrimex.sonora.ui.reconocer

/**
 * Fases visuales de la pantalla "Reconocer".
 */
enum class Fase { Esperando, Grabando, Buscando, Hecho }
