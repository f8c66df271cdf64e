package com.jalrimex.sonora.data.local

/** Lista del usuario con el número de canciones. */
data class ListaConTotal(
    val id: Long,
    val nombre: String,
    val total: Int
)
