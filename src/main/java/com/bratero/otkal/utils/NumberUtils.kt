/*
 * Formats counts and distances into short display strings: K and W suffixes, a 万+ form capped at
 * 10万+, and km from 1000 metres upward; fractional results round half-up through BigDecimal before
 * DecimalFormat.
 */
package com.bratero.otkal.utils

import java.math.BigDecimal
import java.text.DecimalFormat

object NumberUtils {
    fun pareNumber(number: Int): String {
        if (number <= 999) {
            return number.toString()
        } else if (number >= 1000 && number <= 9999) {
            // Example: 1560 gives 1.56, shown as 1.6K.
            return "${perDouble(number / 1000.0, "#,##0.0")}K"
        } else if (number >= 10000) {
            // Example: 12345 gives 1.2345, rounded to 1.23, shown as 1.2W.
            return "${perDouble(number / 10000.0, "#,##0.0")}W"
        } else {
            return ""
        }
    }

    fun pareReadNum(number: Int): String {
        if (number <= 9999) {
            return number.toString()
        } else if (number >= 10000 && number <= 99999) {
            // Integer division drops the remainder first, so 19999 shows 1万+.
            return "${perDouble((number / 10000).toDouble(), "#")}万+"
        } else if (number >= 100000) {
            return "10万+"
        } else {
            return ""
        }
    }

    fun perDouble(d: Double, pattern: String): String {
        // Rounds to two places before the pattern applies its own rounding.
        val db: Double = BigDecimal(d).setScale(2, BigDecimal.ROUND_HALF_UP).toDouble()
        val df = DecimalFormat(pattern)
        return df.format(db)
    }

    /**
     * 转换成km Double
     * 10m -->10m
     * 1200m --> 1.2km
     * @param num Double --m
     * @return String --km
     */
    fun meter2Kilo(num: Double): String {
        return if (num >= 1000) {
            "${perDouble(num / 1000)}km"
        } else {
            "${num.toInt()}m"
        }

    }

    /**
     * 取一位小数，四舍五入
     * 1.25 --> 1.3
     * 1 --> 1.0
     * @param d Double
     * @return String
     */
    fun perDouble(d: Double): String {
        // With ###.0, values below 1 lose the leading zero.
        val db: Double = BigDecimal(d).setScale(1, BigDecimal.ROUND_HALF_UP).toDouble()
        val df = DecimalFormat("###.0")
        return df.format(db)
    }
}
