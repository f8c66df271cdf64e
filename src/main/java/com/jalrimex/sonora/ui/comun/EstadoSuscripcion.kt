package com.jalrimex.sonora.ui.comun

/**
 * Estado de suscripción del dispositivo.
 */
enum class EstadoSuscripcion { Premium, Prueba, Bloqueado }
