/*
 * Links listas to canciones; the composite key holds each song at most once per list.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Entity

@Entity(tableName = "lista_cancion", primaryKeys = ["listaId", "cancionId"])
data class ListaCancion(
    val listaId: Long,
    val cancionId: String,
    val orden: Int = 0
)
