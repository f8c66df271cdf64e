/*
 * Rewrites thumbnail URLs to larger variants: a full i.ytimg.com match swaps the file name,
 * host-substring matches rescale size parameters, and anything else returns unchanged.
 */
package com.jalrimex.sonora.ui.comun

/**
 * Convierte una URL de miniatura a una versión de mayor resolución.
 *
 * Servidores soportados:
 *  - i.ytimg.com  → reescribe a hqdefault
 *  - googleusercontent.com / ggpht.com → reescribe parámetros s/w-h
 *  - otros servidores → se devuelve igual
 */
fun urlHD(url: String?): String? {
    if (url.isNullOrBlank()) return url
    // i.ytimg.com/vi/ID/{nombre}.{jpg|webp} → hqdefault
    val reYT = Regex("""(https?://i\.ytimg\.com/vi/[A-Za-z0-9_-]+/)[a-z0-9_]+\.(jpg|webp)""")
    // The whole URL must match, so query strings block rewriting; ".../vi/ab/default.webp" becomes
    // ".../vi/ab/hqdefault.webp".
    reYT.matchEntire(url)?.let { m ->
        return "${m.groupValues[1]}hqdefault.${m.groupValues[2]}"
    }
    // googleusercontent.com / ggpht.com → sustituye parámetros =w###-h### y =s###
    // p.ej. "=w120-h120-c-k-no" → "=w720-h720-c-k-no"
    if (url.contains("googleusercontent.com") || url.contains("ggpht.com")) {
        var hd = url
        // Replaces every occurrence and forces a square 720 size, whatever the original
        // proportions.
        hd = Regex("""=w\d+-h\d+""").replace(hd, "=w720-h720")
        hd = Regex("""=s\d+""").replace(hd, "=s720")
        return hd
    }
    return url
}
