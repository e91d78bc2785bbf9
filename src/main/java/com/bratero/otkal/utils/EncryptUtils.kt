// EncryptUtils: the MD5 helper.
package com.bratero.otkal.utils

import java.security.MessageDigest

object EncryptUtils {

    /**
     * Hex MD5 (upper case) of the UTF-8 bytes of data.
     */
    fun encryptMD5ToString(data: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8))
        val sb = StringBuilder()
        for (b in digest) {
            sb.append(String.format("%02X", b.toInt() and 0xff))
        }
        return sb.toString()
    }
}
