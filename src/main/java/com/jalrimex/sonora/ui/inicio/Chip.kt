/*
 * Enumerates the Home category chips, each constant carrying the label text shown to users.
 */
package com.jalrimex.sonora.ui.inicio

/** Chip de categoria del Inicio con su etiqueta visible. */
enum class Chip(val etiqueta: String) {
    ParaTi("Para ti"),
    LoNuevo("Lo nuevo"),
    Reggaeton("Reggaeton"),
    Pop("Pop"),
    Urbano("Urbano"),
    Vallenato("Vallenato"),
    Salsa("Salsa"),
    Rock("Rock"),
    Clasicos("Clasicos"),
    /**
     * The label shown here is Tus listas, which differs from the constant name.
     */
    Listas("Tus listas"),
}
