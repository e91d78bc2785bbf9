/*
 * Checks the question-bank update on the home screen. MainActivity opens with the database at
 * version 1 and shows the update prompt. Confirming it must raise the version row to 3, add
 * question 900001 with DES-encrypted Question and remark columns, and change the home count from
 * 0/138 to 0/139. Pausing and resuming afterwards must neither show the prompt again nor add the
 * row a second time.
 */
package com.bratero.otkal.home

import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.screenTexts
import com.bratero.otkal.settle
import com.bratero.otkal.tapText
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.utils.DesUtils
import com.bratero.otkal.viewWithText
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class QuestionDbUpdateTest {

    private val prompt = "题库有更新，点击确定进行更新"

    /**
     * Runs [sql] on the course database and returns the first column of the first row as a string,
     * or null when the query yields no rows; use closes the cursor either way.
     */
    private fun one(sql: String): String? =
        DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, arrayListOf())
            .rawQuery(sql, null).use { if (it.moveToFirst()) it.getString(0) else null }

    @Test
    fun encryptedSqlFromServerUpdatesDbOnceThenStops() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        waitUntil(what = "update popup") { viewWithText(prompt) != null }
        assertEquals("1", one("SELECT version FROM version"))
        assertTrue(screenTexts().toString(), screenTexts().contains("0/138"))

        tapText("确定")
        // The version row reaches 3 only some time after the tap, so it is polled rather than
        // asserted once.
        waitUntil(what = "version row") { one("SELECT version FROM version") == "3" }
        assertEquals("驾驶机动车在道路上行驶时，驾驶人和乘车人都应当按规定使用安全带。",
            DesUtils.decryptDes(one("SELECT Question FROM kemuyi WHERE ID = 900001")))
        assertTrue(DesUtils.decryptDes(one("SELECT remark FROM kemuyi WHERE ID = 900001")).startsWith("《道路交通安全法》第五十一条"))
        waitUntil(what = "home count refresh") { screenTexts().contains("0/139") }

        // The follow-up check and a later resume find the DB current: no popup, no second run.
        settle(1500)
        controller.pause().resume()
        settle(1500)
        assertNull(viewWithText(prompt))
        // A count of exactly 1 shows the row was inserted once and not duplicated by the resume.
        assertEquals("1", one("SELECT count(*) FROM kemuyi WHERE ID = 900001"))
    }
}
