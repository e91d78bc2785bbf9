/*
 * Joins sorted entries as key=value&, appends requestkey, URL-encodes everything and returns the
 * lowercased EncryptUtils.encryptMD5ToString result.
 */
package com.bratero.otkal.utils

import java.net.URLEncoder
import java.util.SortedMap

object GenerateSignUtils {
    /**
    asc 排序map 地址中的参数值encode转义
     */
    fun getSignStr(map: SortedMap<String, String>): String {
        var s = ""
        for ((key, value) in map) {
            s += "$key=$value&"
        }
        s += "requestkey=YOUR_REQUEST_KEY"
        // URLEncoder writes spaces as +, so they end up as %20.
        val encoded = URLEncoder.encode(s, "UTF-8")
            .replace(" ", "%20")
            .replace("+", "%20")
        return EncryptUtils.encryptMD5ToString(encoded).toLowerCase()
    }
}
