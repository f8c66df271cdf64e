package com.jalrimex.sonora.data.local

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.TableInfo.Companion.read
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.execSQL
import androidx.sqlite.SQLiteConnection
import javax.`annotation`.processing.Generated
import kotlin.Lazy
import kotlin.reflect.KClass

@Generated(value = ["androidx.room.RoomProcessor"])
@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class SonoraDatabase_Impl : SonoraDatabase() {
  private val _usuarioDao: Lazy<UsuarioDao> = lazy {
    UsuarioDao_Impl(this)
  }

  private val _bibliotecaDao: Lazy<BibliotecaDao> = lazy {
    BibliotecaDao_Impl(this)
  }

  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(2,
        "9615899842e14afa03583054ebfe594a", "0539878fd398a3973669bbb35b649311") {
      public override fun createAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `usuarios` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `correo` TEXT NOT NULL, `nombre` TEXT NOT NULL, `hash` TEXT NOT NULL, `sal` TEXT NOT NULL, `creadoEn` INTEGER NOT NULL, `suscripcionHasta` INTEGER, `remotoId` TEXT)")
        SQLite.execSQL(connection, "CREATE UNIQUE INDEX IF NOT EXISTS `index_usuarios_correo` ON `usuarios` (`correo`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `sesion_login` (`id` INTEGER NOT NULL, `usuarioId` INTEGER, `token` TEXT, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `canciones` (`id` TEXT NOT NULL, `titulo` TEXT NOT NULL, `artista` TEXT NOT NULL, `duracionSeg` INTEGER NOT NULL, `portadaUrl` TEXT, PRIMARY KEY(`id`))")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `me_gusta` (`usuarioId` INTEGER NOT NULL, `cancionId` TEXT NOT NULL, `marcadoEn` INTEGER NOT NULL, PRIMARY KEY(`usuarioId`, `cancionId`), FOREIGN KEY(`usuarioId`) REFERENCES `usuarios`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`cancionId`) REFERENCES `canciones`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_me_gusta_usuarioId` ON `me_gusta` (`usuarioId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_me_gusta_cancionId` ON `me_gusta` (`cancionId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `listas` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `usuarioId` INTEGER NOT NULL, `nombre` TEXT NOT NULL, `creadaEn` INTEGER NOT NULL, FOREIGN KEY(`usuarioId`) REFERENCES `usuarios`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_listas_usuarioId` ON `listas` (`usuarioId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS `listas_canciones` (`listaId` INTEGER NOT NULL, `cancionId` TEXT NOT NULL, `orden` INTEGER NOT NULL, PRIMARY KEY(`listaId`, `cancionId`), FOREIGN KEY(`listaId`) REFERENCES `listas`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE , FOREIGN KEY(`cancionId`) REFERENCES `canciones`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_listas_canciones_listaId` ON `listas_canciones` (`listaId`)")
        SQLite.execSQL(connection, "CREATE INDEX IF NOT EXISTS `index_listas_canciones_cancionId` ON `listas_canciones` (`cancionId`)")
        SQLite.execSQL(connection, "CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
        SQLite.execSQL(connection, "INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '9615899842e14afa03583054ebfe594a')")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `usuarios`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `canciones`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `me_gusta`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `listas`")
        SQLite.execSQL(connection, "DROP TABLE IF EXISTS `listas_canciones`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        SQLite.execSQL(connection, "PRAGMA foreign_keys = ON")
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection): Unit =
          dropFtsSyncTriggers(connection)

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult {
        val _columnsUsuarios: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsUsuarios.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("correo", TableInfo.Column("correo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("hash", TableInfo.Column("hash", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("sal", TableInfo.Column("sal", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("creadoEn", TableInfo.Column("creadoEn", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("suscripcionHasta", TableInfo.Column("suscripcionHasta", "INTEGER",
            false, 0, null, TableInfo.CREATED_FROM_ENTITY))
        _columnsUsuarios.put("remotoId", TableInfo.Column("remotoId", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysUsuarios: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesUsuarios: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesUsuarios.add(TableInfo.Index("index_usuarios_correo", true, listOf("correo"),
            listOf("ASC")))
        val _infoUsuarios: TableInfo = TableInfo("usuarios", _columnsUsuarios,
            _foreignKeysUsuarios, _indicesUsuarios)
        val _existingUsuarios: TableInfo = read(connection, "usuarios")
        if (!_infoUsuarios.equals(_existingUsuarios)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |usuarios(com.jalrimex.sonora.data.local.Usuario).
              | Expected:
              |""".trimMargin() + _infoUsuarios + """
              |
              | Found:
              |""".trimMargin() + _existingUsuarios)
        }
        val _columnsCanciones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsCanciones.put("id", TableInfo.Column("id", "TEXT", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCanciones.put("titulo", TableInfo.Column("titulo", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCanciones.put("artista", TableInfo.Column("artista", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsCanciones.put("duracionSeg", TableInfo.Column("duracionSeg", "INTEGER", true, 0,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsCanciones.put("portadaUrl", TableInfo.Column("portadaUrl", "TEXT", false, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysCanciones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        val _indicesCanciones: MutableSet<TableInfo.Index> = mutableSetOf()
        val _infoCanciones: TableInfo = TableInfo("canciones", _columnsCanciones,
            _foreignKeysCanciones, _indicesCanciones)
        val _existingCanciones: TableInfo = read(connection, "canciones")
        if (!_infoCanciones.equals(_existingCanciones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |canciones(com.jalrimex.sonora.data.local.Cancion).
              | Expected:
              |""".trimMargin() + _infoCanciones + """
              |
              | Found:
              |""".trimMargin() + _existingCanciones)
        }
        val _columnsMeGusta: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsMeGusta.put("usuarioId", TableInfo.Column("usuarioId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMeGusta.put("cancionId", TableInfo.Column("cancionId", "TEXT", true, 2, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsMeGusta.put("marcadoEn", TableInfo.Column("marcadoEn", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysMeGusta: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysMeGusta.add(TableInfo.ForeignKey("usuarios", "CASCADE", "NO ACTION",
            listOf("usuarioId"), listOf("id")))
        _foreignKeysMeGusta.add(TableInfo.ForeignKey("canciones", "CASCADE", "NO ACTION",
            listOf("cancionId"), listOf("id")))
        val _indicesMeGusta: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesMeGusta.add(TableInfo.Index("index_me_gusta_usuarioId", false, listOf("usuarioId"),
            listOf("ASC")))
        _indicesMeGusta.add(TableInfo.Index("index_me_gusta_cancionId", false, listOf("cancionId"),
            listOf("ASC")))
        val _infoMeGusta: TableInfo = TableInfo("me_gusta", _columnsMeGusta, _foreignKeysMeGusta,
            _indicesMeGusta)
        val _existingMeGusta: TableInfo = read(connection, "me_gusta")
        if (!_infoMeGusta.equals(_existingMeGusta)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |me_gusta(com.jalrimex.sonora.data.local.MeGusta).
              | Expected:
              |""".trimMargin() + _infoMeGusta + """
              |
              | Found:
              |""".trimMargin() + _existingMeGusta)
        }
        val _columnsListas: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsListas.put("id", TableInfo.Column("id", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsListas.put("usuarioId", TableInfo.Column("usuarioId", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsListas.put("nombre", TableInfo.Column("nombre", "TEXT", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsListas.put("creadaEn", TableInfo.Column("creadaEn", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysListas: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysListas.add(TableInfo.ForeignKey("usuarios", "CASCADE", "NO ACTION",
            listOf("usuarioId"), listOf("id")))
        val _indicesListas: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesListas.add(TableInfo.Index("index_listas_usuarioId", false, listOf("usuarioId"),
            listOf("ASC")))
        val _infoListas: TableInfo = TableInfo("listas", _columnsListas, _foreignKeysListas,
            _indicesListas)
        val _existingListas: TableInfo = read(connection, "listas")
        if (!_infoListas.equals(_existingListas)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |listas(com.jalrimex.sonora.data.local.Lista).
              | Expected:
              |""".trimMargin() + _infoListas + """
              |
              | Found:
              |""".trimMargin() + _existingListas)
        }
        val _columnsListasCanciones: MutableMap<String, TableInfo.Column> = mutableMapOf()
        _columnsListasCanciones.put("listaId", TableInfo.Column("listaId", "INTEGER", true, 1, null,
            TableInfo.CREATED_FROM_ENTITY))
        _columnsListasCanciones.put("cancionId", TableInfo.Column("cancionId", "TEXT", true, 2,
            null, TableInfo.CREATED_FROM_ENTITY))
        _columnsListasCanciones.put("orden", TableInfo.Column("orden", "INTEGER", true, 0, null,
            TableInfo.CREATED_FROM_ENTITY))
        val _foreignKeysListasCanciones: MutableSet<TableInfo.ForeignKey> = mutableSetOf()
        _foreignKeysListasCanciones.add(TableInfo.ForeignKey("listas", "CASCADE", "NO ACTION",
            listOf("listaId"), listOf("id")))
        _foreignKeysListasCanciones.add(TableInfo.ForeignKey("canciones", "CASCADE", "NO ACTION",
            listOf("cancionId"), listOf("id")))
        val _indicesListasCanciones: MutableSet<TableInfo.Index> = mutableSetOf()
        _indicesListasCanciones.add(TableInfo.Index("index_listas_canciones_listaId", false,
            listOf("listaId"), listOf("ASC")))
        _indicesListasCanciones.add(TableInfo.Index("index_listas_canciones_cancionId", false,
            listOf("cancionId"), listOf("ASC")))
        val _infoListasCanciones: TableInfo = TableInfo("listas_canciones", _columnsListasCanciones,
            _foreignKeysListasCanciones, _indicesListasCanciones)
        val _existingListasCanciones: TableInfo = read(connection, "listas_canciones")
        if (!_infoListasCanciones.equals(_existingListasCanciones)) {
          return RoomOpenDelegate.ValidationResult(false, """
              |listas_canciones(com.jalrimex.sonora.data.local.ListaCancion).
              | Expected:
              |""".trimMargin() + _infoListasCanciones + """
              |
              | Found:
              |""".trimMargin() + _existingListasCanciones)
        }
        return RoomOpenDelegate.ValidationResult(true, null)
      }
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "usuarios", "canciones",
        "me_gusta", "listas", "listas_canciones")
  }

  public override fun clearAllTables() {
    super.performClear(true, "usuarios", "canciones", "me_gusta", "listas", "listas_canciones")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    _typeConvertersMap.put(UsuarioDao::class, UsuarioDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(BibliotecaDao::class, BibliotecaDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> {
    val _autoMigrationSpecsSet: MutableSet<KClass<out AutoMigrationSpec>> = mutableSetOf()
    return _autoMigrationSpecsSet
  }

  public override
      fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>):
      List<Migration> {
    val _autoMigrations: MutableList<Migration> = mutableListOf()
    return _autoMigrations
  }

  public override fun usuarios(): UsuarioDao = _usuarioDao.value

  public override fun biblioteca(): BibliotecaDao = _bibliotecaDao.value
}

// Room's generated calls go through the execSQL extension of androidx.sqlite.
private object SQLite {
  fun execSQL(connection: SQLiteConnection, sql: String) = connection.execSQL(sql)
}
