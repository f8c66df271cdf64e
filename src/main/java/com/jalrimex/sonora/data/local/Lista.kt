/*
 * Room entity for listas; leaving id at 0 lets Room generate the key, and creadaEn defaults to
 * construction time.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "listas")
data class Lista(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val usuarioId: Long,
    val nombre: String,
    val creadaEn: Long = System.currentTimeMillis()
)
