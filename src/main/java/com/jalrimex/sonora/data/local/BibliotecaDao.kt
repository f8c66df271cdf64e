/*
 * Declares Room queries for one user's liked songs and playlists, kept in the canciones, megusta,
 * listas and listas_canciones tables. Songs are saved with replace-on-conflict. Likes and playlist
 * entries link a user or a list to a song id. Read queries return Flows that emit again when their
 * tables change. Playlist reads count and return only songs that are public or that belong to the
 * playlist's owner.
 */
package com.jalrimex.sonora.data.local

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import kotlinx.coroutines.flow.Flow

@Dao
interface BibliotecaDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun guardarCancion(cancion: Cancion)
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun darMeGusta(meGusta: MeGusta)
    @Query("DELETE FROM megusta WHERE usuarioId = :usuarioId AND cancionId = :cancionId") suspend fun quitarMeGusta(usuarioId: Long, cancionId: String)
    @Query("SELECT EXISTS(SELECT 1 FROM megusta WHERE usuarioId = :usuarioId AND cancionId = :cancionId)") fun tieneMeGusta(usuarioId: Long, cancionId: String): Flow<Boolean>
    /**
     * Songs come out newest like first, sorted by the like's fecha.
     */
    @Query("SELECT c.* FROM canciones c INNER JOIN megusta m ON m.cancionId = c.id WHERE m.usuarioId = :usuarioId ORDER BY m.fecha DESC") fun meGusta(usuarioId: Long): Flow<List<Cancion>>
    @Insert suspend fun crearLista(lista: Lista): Long
    /**
     * The LEFT JOINs keep empty lists and lists whose songs are all hidden, with totalCanciones 0,
     * because COUNT(c.id) skips the null song rows. Names are sorted without regard to case
     * through LOWER.
     */
    @Query("SELECT l.id, l.nombre, COUNT(c.id) AS totalCanciones FROM listas l LEFT JOIN listas_canciones x ON x.listaId = l.id LEFT JOIN canciones c ON c.id = x.cancionId AND (c.publica = 1 OR c.usuarioId = l.usuarioId) WHERE l.usuarioId = :usuarioId GROUP BY l.id ORDER BY LOWER(l.nombre)") fun listas(usuarioId: Long): Flow<List<ListaConTotal>>
    @Insert(onConflict = OnConflictStrategy.REPLACE) suspend fun agregarALista(item: ListaCancion)
    /**
     * Gives the next position for appending: a list with orden values 1, 2 and 5 gives 6, and an
     * empty list gives 1. Call it before agregarALista so the song goes last.
     */
    @Query("SELECT COALESCE(MAX(orden), 0) + 1 FROM listas_canciones WHERE listaId = :listaId") suspend fun siguienteOrden(listaId: Long): Int
    /**
     * Songs come back in ascending stored orden.
     */
    @Query("SELECT c.* FROM canciones c INNER JOIN listas_canciones x ON x.cancionId = c.id INNER JOIN listas l ON l.id = x.listaId WHERE x.listaId = :listaId AND (c.publica = 1 OR c.usuarioId = l.usuarioId) ORDER BY x.orden ASC") fun cancionesDeLista(listaId: Long): Flow<List<Cancion>>
    /**
     * The usuarioId condition deletes a list only when the given user owns it; a mismatch deletes
     * nothing.
     */
    @Query("DELETE FROM listas WHERE id = :listaId AND usuarioId = :usuarioId") suspend fun borrarLista(listaId: Long, usuarioId: Long)
    @Query("DELETE FROM listas_canciones WHERE listaId = :listaId AND cancionId = :cancionId") suspend fun quitarDeLista(listaId: Long, cancionId: String)
}
