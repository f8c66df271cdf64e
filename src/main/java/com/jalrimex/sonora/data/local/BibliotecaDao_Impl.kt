package com.jalrimex.sonora.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.coroutines.createFlow
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlinx.coroutines.flow.Flow
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION"])
public class BibliotecaDao_Impl(
  __db: RoomDatabase,
) : BibliotecaDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfCancion: EntityInsertAdapter<Cancion>

  private val __insertAdapterOfMeGusta: EntityInsertAdapter<MeGusta>

  private val __insertAdapterOfLista: EntityInsertAdapter<Lista>

  private val __insertAdapterOfListaCancion: EntityInsertAdapter<ListaCancion>
  init {
    this.__db = __db
    this.__insertAdapterOfCancion = object : EntityInsertAdapter<Cancion>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `canciones` (`id`,`titulo`,`artista`,`duracionSeg`,`portadaUrl`) VALUES (?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Cancion) {
        statement.bindText(1, entity.id)
        statement.bindText(2, entity.titulo)
        statement.bindText(3, entity.artista)
        statement.bindLong(4, entity.duracionSeg.toLong())
        val _tmpPortadaUrl: String? = entity.portadaUrl
        if (_tmpPortadaUrl == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpPortadaUrl)
        }
      }
    }
    this.__insertAdapterOfMeGusta = object : EntityInsertAdapter<MeGusta>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `me_gusta` (`usuarioId`,`cancionId`,`marcadoEn`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: MeGusta) {
        statement.bindLong(1, entity.usuarioId)
        statement.bindText(2, entity.cancionId)
        statement.bindLong(3, entity.marcadoEn)
      }
    }
    this.__insertAdapterOfLista = object : EntityInsertAdapter<Lista>() {
      // An id of 0 becomes NULL so SQLite assigns a new row id.
      protected override fun createQuery(): String = "INSERT OR ABORT INTO `listas` (`id`,`usuarioId`,`nombre`,`creadaEn`) VALUES (nullif(?, 0),?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Lista) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.usuarioId)
        statement.bindText(3, entity.nombre)
        statement.bindLong(4, entity.creadaEn)
      }
    }
    this.__insertAdapterOfListaCancion = object : EntityInsertAdapter<ListaCancion>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `listas_canciones` (`listaId`,`cancionId`,`orden`) VALUES (?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: ListaCancion) {
        statement.bindLong(1, entity.listaId)
        statement.bindText(2, entity.cancionId)
        statement.bindLong(3, entity.orden.toLong())
      }
    }
  }

  public override suspend fun guardarCancion(cancion: Cancion): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfCancion.insert(_connection, cancion)
  }

  public override suspend fun darMeGusta(meGusta: MeGusta): Unit = performSuspending(__db, false,
      true) { _connection ->
    __insertAdapterOfMeGusta.insert(_connection, meGusta)
  }

  public override suspend fun crearLista(lista: Lista): Long = performSuspending(__db, false, true)
      { _connection ->
    val _result: Long = __insertAdapterOfLista.insertAndReturnId(_connection, lista)
    _result
  }

  public override suspend fun agregarALista(item: ListaCancion): Unit = performSuspending(__db,
      false, true) { _connection ->
    __insertAdapterOfListaCancion.insert(_connection, item)
  }

  public override fun meGusta(usuarioId: Long): Flow<List<Cancion>> {
    val _sql: String = """
        |
        |        SELECT c.* FROM canciones c
        |        INNER JOIN me_gusta m ON m.cancionId = c.id
        |        WHERE m.usuarioId = ?
        |        ORDER BY m.marcadoEn DESC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("canciones", "me_gusta")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfArtista: Int = getColumnIndexOrThrow(_stmt, "artista")
        val _columnIndexOfDuracionSeg: Int = getColumnIndexOrThrow(_stmt, "duracionSeg")
        val _columnIndexOfPortadaUrl: Int = getColumnIndexOrThrow(_stmt, "portadaUrl")
        val _result: MutableList<Cancion> = mutableListOf()
        while (_stmt.step()) {
          val _item: Cancion
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpArtista: String
          _tmpArtista = _stmt.getText(_columnIndexOfArtista)
          val _tmpDuracionSeg: Int
          _tmpDuracionSeg = _stmt.getLong(_columnIndexOfDuracionSeg).toInt()
          val _tmpPortadaUrl: String?
          if (_stmt.isNull(_columnIndexOfPortadaUrl)) {
            _tmpPortadaUrl = null
          } else {
            _tmpPortadaUrl = _stmt.getText(_columnIndexOfPortadaUrl)
          }
          _item = Cancion(_tmpId,_tmpTitulo,_tmpArtista,_tmpDuracionSeg,_tmpPortadaUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun tieneMeGusta(usuarioId: Long, cancionId: String): Flow<Boolean> {
    val _sql: String = "SELECT EXISTS(SELECT 1 FROM me_gusta WHERE usuarioId = ? AND cancionId = ?)"
    return createFlow(__db, false, arrayOf("me_gusta")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioId)
        _argIndex = 2
        _stmt.bindText(_argIndex, cancionId)
        val _result: Boolean
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp != 0
        } else {
          _result = false
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun listas(usuarioId: Long): Flow<List<ListaConTotal>> {
    val _sql: String = """
        |
        |        SELECT l.id AS id, l.nombre AS nombre,
        |               (SELECT COUNT(*) FROM listas_canciones lc WHERE lc.listaId = l.id) AS total
        |        FROM listas l
        |        WHERE l.usuarioId = ?
        |        ORDER BY LOWER(l.nombre)
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("listas_canciones", "listas")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, usuarioId)
        val _columnIndexOfId: Int = 0
        val _columnIndexOfNombre: Int = 1
        val _columnIndexOfTotal: Int = 2
        val _result: MutableList<ListaConTotal> = mutableListOf()
        while (_stmt.step()) {
          val _item: ListaConTotal
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpTotal: Int
          _tmpTotal = _stmt.getLong(_columnIndexOfTotal).toInt()
          _item = ListaConTotal(_tmpId,_tmpNombre,_tmpTotal)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override fun cancionesDeLista(listaId: Long): Flow<List<Cancion>> {
    val _sql: String = """
        |
        |        SELECT c.* FROM canciones c
        |        INNER JOIN listas_canciones lc ON lc.cancionId = c.id
        |        WHERE lc.listaId = ?
        |        ORDER BY lc.orden ASC
        |        
        """.trimMargin()
    return createFlow(__db, false, arrayOf("canciones", "listas_canciones")) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, listaId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitulo: Int = getColumnIndexOrThrow(_stmt, "titulo")
        val _columnIndexOfArtista: Int = getColumnIndexOrThrow(_stmt, "artista")
        val _columnIndexOfDuracionSeg: Int = getColumnIndexOrThrow(_stmt, "duracionSeg")
        val _columnIndexOfPortadaUrl: Int = getColumnIndexOrThrow(_stmt, "portadaUrl")
        val _result: MutableList<Cancion> = mutableListOf()
        while (_stmt.step()) {
          val _item: Cancion
          val _tmpId: String
          _tmpId = _stmt.getText(_columnIndexOfId)
          val _tmpTitulo: String
          _tmpTitulo = _stmt.getText(_columnIndexOfTitulo)
          val _tmpArtista: String
          _tmpArtista = _stmt.getText(_columnIndexOfArtista)
          val _tmpDuracionSeg: Int
          _tmpDuracionSeg = _stmt.getLong(_columnIndexOfDuracionSeg).toInt()
          val _tmpPortadaUrl: String?
          if (_stmt.isNull(_columnIndexOfPortadaUrl)) {
            _tmpPortadaUrl = null
          } else {
            _tmpPortadaUrl = _stmt.getText(_columnIndexOfPortadaUrl)
          }
          _item = Cancion(_tmpId,_tmpTitulo,_tmpArtista,_tmpDuracionSeg,_tmpPortadaUrl)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun siguienteOrden(listaId: Long): Int = performSuspending(__db, true,
      false) { _connection ->
    val _sql: String = "SELECT COALESCE(MAX(orden), 0) + 1 FROM listas_canciones WHERE listaId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, listaId)
      val _result: Int
      if (_stmt.step()) {
        _result = _stmt.getLong(0).toInt()
      } else {
        _result = 0
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun quitarMeGusta(usuarioId: Long, cancionId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM me_gusta WHERE usuarioId = ? AND cancionId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, usuarioId)
      _argIndex = 2
      _stmt.bindText(_argIndex, cancionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun borrarLista(listaId: Long, usuarioId: Long): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM listas WHERE id = ? AND usuarioId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, listaId)
      _argIndex = 2
      _stmt.bindLong(_argIndex, usuarioId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public override suspend fun quitarDeLista(listaId: Long, cancionId: String): Unit =
      performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM listas_canciones WHERE listaId = ? AND cancionId = ?"
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, listaId)
      _argIndex = 2
      _stmt.bindText(_argIndex, cancionId)
      _stmt.step()
    } finally {
      _stmt.close()
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
