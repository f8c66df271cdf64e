/*
 * Produces and checks password hashes: nuevaSal makes a random salt, derivar runs PBKDF2 over the
 * password with that salt, and coincide re-derives the hash and compares it with the stored one.
 * Salt and hash are passed around as Base64 text without line breaks, so they can be stored as
 * strings and decoded back byte for byte.
 */
package com.jalrimex.sonora.data.auth

import android.util.Base64
import java.security.SecureRandom
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

/**
 * Deriva y verifica contraseñas con PBKDF2 (HMAC-SHA256).
 *
 * El número de iteraciones importa: más iteraciones = más
 * lento calcularlo = más caro de romper por fuerza bruta.
 */
object Clave {
    private const val LARGO_SAL = 16       // 128 bits
    private const val LARGO_BITS = 256
    private const val ITERACIONES = 120_000

    fun nuevaSal(): String {
        val bytes = ByteArray(LARGO_SAL)
        SecureRandom().nextBytes(bytes)
        return Base64.encodeToString(bytes, Base64.NO_WRAP)
    }

    fun derivar(clave: String, salBase64: String): String {
        // The salt must be Base64 text in the format nuevaSal produces, since it is decoded back
        // to raw bytes here.
        val sal = Base64.decode(salBase64, Base64.NO_WRAP)
        val spec = PBEKeySpec(clave.toCharArray(), sal, ITERACIONES, LARGO_BITS)
        val factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
        val hash = factory.generateSecret(spec).encoded
        // This clears the spec's copy of the password characters once the key has been generated.
        spec.clearPassword()
        return Base64.encodeToString(hash, Base64.NO_WRAP)
    }

    /**
     * Comparación en tiempo constante (con la misma longitud, mismo número de
     * operaciones aunque difieran en un byte): para no dar pistas sobre
     * dónde falla.
     */
    fun coincide(clave: String, salBase64: String, hashEsperado: String): Boolean {
        val calculado = derivar(clave, salBase64)
        // A 256-bit hash is 32 bytes, which encodes to 44 Base64 characters, so equal lengths are
        // the normal case.
        if (calculado.length != hashEsperado.length) return false
        var diferencia = 0
        for (i in calculado.indices) {
            // OR keeps any differing bit, so one mismatched character leaves diferencia non-zero.
            diferencia = diferencia or (calculado[i].code xor hashEsperado[i].code)
        }
        return diferencia == 0
    }
}
