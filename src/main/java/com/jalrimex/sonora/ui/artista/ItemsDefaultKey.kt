/*
 * Key function that returns null for every item, whatever its value.
 */
package com.jalrimex.sonora.ui.artista

internal object ItemsDefaultKey : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
