/*
 * Drives the first-start setup screen and checks that each choice is written to the ConfigManager
 * singleton and shown on screen. Choices are made by tapping list rows found by their text. The
 * city picker is reached through an activity started for result. Switching language finishes the
 * screen and restarts it from a new intent, after which the stored choices must reappear. A second
 * test pins how dbName is built from the car type group and the language.
 */
package com.bratero.otkal.setup

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.http.Api
import com.bratero.otkal.settle
import com.bratero.otkal.ui.activity.CityActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.SelectConfigActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.viewWithText
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SelectConfigTest {

    /**
     * A getter, so every read goes to ConfigManager.getInstance() anew.
     */
    private val config get() = ConfigManager.getInstance()

    /** Taps the list row that shows [text]. */
    private fun tapItem(text: String) {
        var view: View = viewWithText(text) ?: throw AssertionError("no row shows $text")
        // Climbs from the matched text to the row view that is a direct child of the RecyclerView,
        // so the click lands on the item view rather than on the inner text; if the text is not
        // inside a RecyclerView the climb ends in a failed cast.
        while (view.parent !is RecyclerView) view = view.parent as View
        view.performClick()
        settle(100)
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id)!!.text.toString()

    @Test
    fun firstStartSetupStoresEveryChoice() {
        Backend.start()
        val screen = Robolectric.buildActivity(SelectConfigActivity::class.java).setup().get()
        waitUntil(what = "hot cities") { viewWithText("喀什") != null }

        tapItem("资格证")
        // Each row stores its own carType code: 资格证 gives 9, 客运 11 and 货车 1, and choosing 货车 also
        // switches the label back to 学车阶段.
        assertEquals(9, config.carType)
        assertEquals("资格证", screen.text(R.id.tv_certification))
        tapItem("客运")
        assertEquals(11, config.carType)
        tapItem("货车")
        assertEquals(1, config.carType)
        assertEquals("学车阶段", screen.text(R.id.tv_certification))
        // With carType 1 no 科目二 row is offered, and tapping 科目四 stores courseType 1.
        assertNull(viewWithText("科目二"))
        tapItem("科目四")
        assertEquals(1, config.courseType)
        tapItem("喀什")
        assertEquals("喀什", screen.text(R.id.tv_select_city))

        screen.findViewById<View>(R.id.ll_select_city)!!.performClick()
        val pick = shadowOf(screen).nextStartedActivityForResult
        val cities = Robolectric.buildActivity(CityActivity::class.java, pick.intent).setup().get()
        waitUntil(what = "all cities") { viewWithText("和田") != null }
        tapItem("和田")
        assertTrue(cities.isFinishing)
        // The result is delivered as canceled with no data, yet the label changes, so the screen
        // takes the city from the stored config rather than from the result.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_CANCELED, null)
        assertEquals("和田", screen.text(R.id.tv_select_city))

        screen.findViewById<View>(R.id.tv_use_agree)!!.performClick()
        val agreement = shadowOf(screen).nextStartedActivity
        assertEquals(WebActivity::class.java.name, agreement.component!!.className)
        assertEquals(Api.USE_AGREE, agreement.getStringExtra(Constant.URL))

        // Choosing this language stores language 1 and finishes the screen; the intent it starts
        // is used below to rebuild it.
        screen.findViewById<View>(R.id.ll_ug)!!.performClick()
        assertEquals(1, config.language)
        assertTrue(screen.isFinishing)
        // The screen comes back in the new language and reads the stored choices afresh.
        val again = Robolectric.buildActivity(SelectConfigActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // Waits for the hot city list to fill, then settles so the labels are bound before they
        // are read.
        waitUntil(what = "hot cities again") { (again.findViewById<RecyclerView>(R.id.rv_city)!!.adapter!!.itemCount) > 0 }
        settle()
        assertEquals("和田", again.text(R.id.tv_select_city))
        assertEquals("和田", config.selectCity)
        assertEquals(1, config.carType)
        assertEquals(1, config.courseType)
        // After setup these three question databases must exist on disk.
        for (db in listOf("question_cert_zh.db", "question_moto_zh.db", "question_moto_ug.db"))
            assertTrue(db, App.app.getDatabasePath(db).exists())

        again.findViewById<View>(R.id.btn_done)!!.performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        assertTrue(again.isFinishing)
    }

    @Test
    fun dbNameFollowsCarTypeGroupAndLanguage() {
        // Car types 1 and 8 share the moto group, and 9 and 11 the cert group; for example,
        // language 1 with carType 8 must give question_moto_ug.db.
        val expected = mapOf(0 to "car", 1 to "moto", 8 to "moto", 9 to "cert", 11 to "cert")
        for ((language, lang) in listOf(0 to "zh", 1 to "ug")) for ((carType, group) in expected) {
            config.language = language
            config.carType = carType
            assertEquals("question_${group}_$lang.db", config.dbName)
        }
    }
}
