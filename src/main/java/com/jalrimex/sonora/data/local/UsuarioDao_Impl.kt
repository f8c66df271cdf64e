package com.jalrimex.sonora.data.local

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import javax.`annotation`.processing.Generated
import kotlin.reflect.KClass

@Suppress("UNCHECKED_CAST", "LocalVariableName")
@Generated("androidx.room.RoomProcessor")
public class UsuarioDao_Impl(
  __db: RoomDatabase,
) : UsuarioDao {
  private val __db: RoomDatabase

  private val __insertAdapterOfUsuario: EntityInsertAdapter<Usuario>
  init {
    this.__db = __db
    this.__insertAdapterOfUsuario = object : EntityInsertAdapter<Usuario>() {
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `usuarios` (`id`,`correo`,`nombre`,`hash`,`sal`,`creadoEn`,`suscripcionHasta`,`remotoId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)"

      protected override fun bind(statement: SQLiteStatement, entity: Usuario) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.correo)
        statement.bindText(3, entity.nombre)
        statement.bindText(4, entity.hash)
        statement.bindText(5, entity.sal)
        statement.bindLong(6, entity.creadoEn)
        val _tmpSuscripcionHasta: Long? = entity.suscripcionHasta
        if (_tmpSuscripcionHasta == null) {
          statement.bindNull(7)
        } else {
          statement.bindLong(7, _tmpSuscripcionHasta)
        }
        val _tmpRemotoId: String? = entity.remotoId
        if (_tmpRemotoId == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpRemotoId)
        }
      }
    }
  }

  public override suspend fun insertar(usuario: Usuario): Long = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfUsuario.insertAndReturnId(_connection, usuario)
  }

  public override suspend fun porCorreo(correo: String): Usuario? {
    val _sql: String = "SELECT * FROM usuarios WHERE correo = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, correo)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCorreo: Int = getColumnIndexOrThrow(_stmt, "correo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfHash: Int = getColumnIndexOrThrow(_stmt, "hash")
        val _columnIndexOfSal: Int = getColumnIndexOrThrow(_stmt, "sal")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creadoEn")
        val _columnIndexOfSuscripcionHasta: Int = getColumnIndexOrThrow(_stmt, "suscripcionHasta")
        val _columnIndexOfRemotoId: Int = getColumnIndexOrThrow(_stmt, "remotoId")
        val _result: Usuario?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCorreo: String
          _tmpCorreo = _stmt.getText(_columnIndexOfCorreo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpHash: String
          _tmpHash = _stmt.getText(_columnIndexOfHash)
          val _tmpSal: String
          _tmpSal = _stmt.getText(_columnIndexOfSal)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpSuscripcionHasta: Long?
          if (_stmt.isNull(_columnIndexOfSuscripcionHasta)) {
            _tmpSuscripcionHasta = null
          } else {
            _tmpSuscripcionHasta = _stmt.getLong(_columnIndexOfSuscripcionHasta)
          }
          val _tmpRemotoId: String?
          if (_stmt.isNull(_columnIndexOfRemotoId)) {
            _tmpRemotoId = null
          } else {
            _tmpRemotoId = _stmt.getText(_columnIndexOfRemotoId)
          }
          _result = Usuario(_tmpId,_tmpCorreo,_tmpNombre,_tmpHash,_tmpSal,_tmpCreadoEn,_tmpSuscripcionHasta,_tmpRemotoId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun porId(id: Long): Usuario? {
    val _sql: String = "SELECT * FROM usuarios WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfCorreo: Int = getColumnIndexOrThrow(_stmt, "correo")
        val _columnIndexOfNombre: Int = getColumnIndexOrThrow(_stmt, "nombre")
        val _columnIndexOfHash: Int = getColumnIndexOrThrow(_stmt, "hash")
        val _columnIndexOfSal: Int = getColumnIndexOrThrow(_stmt, "sal")
        val _columnIndexOfCreadoEn: Int = getColumnIndexOrThrow(_stmt, "creadoEn")
        val _columnIndexOfSuscripcionHasta: Int = getColumnIndexOrThrow(_stmt, "suscripcionHasta")
        val _columnIndexOfRemotoId: Int = getColumnIndexOrThrow(_stmt, "remotoId")
        val _result: Usuario?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpCorreo: String
          _tmpCorreo = _stmt.getText(_columnIndexOfCorreo)
          val _tmpNombre: String
          _tmpNombre = _stmt.getText(_columnIndexOfNombre)
          val _tmpHash: String
          _tmpHash = _stmt.getText(_columnIndexOfHash)
          val _tmpSal: String
          _tmpSal = _stmt.getText(_columnIndexOfSal)
          val _tmpCreadoEn: Long
          _tmpCreadoEn = _stmt.getLong(_columnIndexOfCreadoEn)
          val _tmpSuscripcionHasta: Long?
          if (_stmt.isNull(_columnIndexOfSuscripcionHasta)) {
            _tmpSuscripcionHasta = null
          } else {
            _tmpSuscripcionHasta = _stmt.getLong(_columnIndexOfSuscripcionHasta)
          }
          val _tmpRemotoId: String?
          if (_stmt.isNull(_columnIndexOfRemotoId)) {
            _tmpRemotoId = null
          } else {
            _tmpRemotoId = _stmt.getText(_columnIndexOfRemotoId)
          }
          _result = Usuario(_tmpId,_tmpCorreo,_tmpNombre,_tmpHash,_tmpSal,_tmpCreadoEn,_tmpSuscripcionHasta,_tmpRemotoId)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun total(): Int {
    val _sql: String = "SELECT COUNT(*) FROM usuarios"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
