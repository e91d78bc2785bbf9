// DesUtils: the DES helper.
package com.bratero.otkal.utils

import android.util.Base64
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * DES for the question columns and the question bank update statements:
 * DES/ECB/PKCS5Padding, UTF-8 text, Base64 ciphertext.
 */
object DesUtils {

    private const val KEY = "Otk@lDB8"

    /**
     * Null or blank input gives "".
     */
    fun decryptDes(src: String?): String {
        if (src.isNullOrBlank()) return ""
        val cipher = Cipher.getInstance("DES/ECB/PKCS5Padding")
        cipher.init(Cipher.DECRYPT_MODE, SecretKeySpec(KEY.toByteArray(Charsets.US_ASCII), "DES"))
        return String(cipher.doFinal(Base64.decode(src, Base64.NO_WRAP)), Charsets.UTF_8)
    }
}
