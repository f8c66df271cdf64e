/*
 * Internal enum of library filter options, each carrying its display label.
 */
package com.jalrimex.sonora.ui.biblioteca

internal enum class Filtro(val etiqueta: String) { Todo("Todo"), MeGusta("Me gusta"), Descargas("Descargas"), Listas("Listas") }
