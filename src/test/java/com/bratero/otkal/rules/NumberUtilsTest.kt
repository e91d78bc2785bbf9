/*
 * Pins the two count formatters. pareNumber keeps values under 1000 as they are and otherwise
 * shows one decimal with K or W, while pareReadNum shows whole ten-thousands followed by 万+.
 */
package com.bratero.otkal.rules

import com.bratero.otkal.utils.NumberUtils
import org.junit.Assert.assertEquals
import org.junit.Test

class NumberUtilsTest {
    @Test
    fun countsShortenToThousandsAndTenThousands() {
        assertEquals("999", NumberUtils.pareNumber(999))
        assertEquals("1.0K", NumberUtils.pareNumber(1000))
        assertEquals("1.5K", NumberUtils.pareNumber(1500))
        assertEquals("1.0W", NumberUtils.pareNumber(10000))
        assertEquals("2.0W", NumberUtils.pareNumber(20000))
    }

    @Test
    fun readCountsShowWholeTenThousandsWithAPlus() {
        assertEquals("5000", NumberUtils.pareReadNum(5000))
        assertEquals("1万+", NumberUtils.pareReadNum(10000))
        // 35000 gives 3, not 4 or 3.5, so the ten-thousands are truncated.
        assertEquals("3万+", NumberUtils.pareReadNum(35000))
        assertEquals("10万+", NumberUtils.pareReadNum(100000))
    }
}
