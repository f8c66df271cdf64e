package com.jalrimex.sonora.data.inicio

/**
 * Plan del feed "para ti" devuelto por el servidor: las [secciones], los
 * géneros excluidos y las palabras asociadas a cada género.
 */
data class PlanFeed(
    val secciones: List<SeccionPlan>,
    val generosExcluidos: Set<String>,
    val palabrasGenero: Map<String, List<String>>,
)
