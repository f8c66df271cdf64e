/*
 * Holds one section's settings: a title, a query, a kind (default "buscar"), a result limit
 * (default 15) and genres to exclude.
 */
package com.jalrimex.sonora.data.inicio

data class SeccionPlan(val titulo: String, val consulta: String, val tipo: String = "buscar", val limite: Int = 15, val excluirGeneros: Set<String> = emptySet())
