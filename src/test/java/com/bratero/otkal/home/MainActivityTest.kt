/*
 * Tests MainActivity's VIP-expiry toast, bottom tabs, back-to-exit and update check. `vipUntil`
 * writes the VIP flag and both date preferences, and the toast is expected again only when that
 * date changes between resumes. The update check is driven once through the UI, which finds no
 * newer version, and once through the activity's update callback.
 */
package com.bratero.otkal.home

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.R
import com.bratero.otkal.entity.AppUpdateEntity
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.screenTexts
import com.bratero.otkal.settle
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private fun vipUntil(date: String) {
        spPutUser(Constant.IS_VIP, true)
        spPutUser(Constant.VIP_DATE, date)
        spPutUser(Constant.INDATE, date)
    }

    @Test
    fun tabsExitAndVipExpiryToastOncePerDate() {
        loggedInUser(vip = true)
        vipUntil("2031-05-01")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        // The expiry toast appears on the first setup.
        assertEquals("VIP会员有效期至2031-05-01", ShadowToast.getTextOfLatestToast())
        settle(1000)
        vipUntil("2031-05-01") // the profile fetch (never VIP on the server) may have reset it
        val shown = ShadowToast.shownToastCount()
        // A resume with an unchanged date adds no toast.
        controller.pause().resume()
        settle()
        assertEquals(shown, ShadowToast.shownToastCount())
        vipUntil("2032-06-01")
        controller.pause().resume()
        // A new date brings the toast back on the next resume.
        assertEquals("VIP会员有效期至2032-06-01", ShadowToast.getTextOfLatestToast())

        val pager = main.findViewById<ViewPager>(R.id.viewPager)!!
        val selected = ContextCompat.getColor(main, R.color.app_color)
        for ((tab, label, index) in listOf(Triple(R.id.ll_tab_second, R.id.tv_tab_second, 1),
                Triple(R.id.ll_tab_user, R.id.tv_tab_user, 2), Triple(R.id.ll_tab_home, R.id.tv_tab_home, 0))) {
            // Each tab switches the pager to its page and colours its label with the app colour.
            main.findViewById<View>(tab)!!.performClick()
            assertEquals(index, pager.currentItem)
            assertEquals(selected, main.findViewById<TextView>(label)!!.currentTextColor)
        }

        main.onBackPressed()
        // The first back press only toasts.
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        // Waits past the interval in which a second press exits, so the next press counts as a
        // first press again.
        Thread.sleep(2100)
        main.onBackPressed()
        assertFalse(main.isFinishing)
        // A second press within the interval finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun updateCheckNoUpdateToastAndPopupForAnotherVersion() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Lets the start-up update check complete before toasts are counted.
        settle(1500)
        // The start-up check gets the server's 0.0.11: no popup and no toast.
        assertEquals(0, ShadowToast.shownToastCount())
        main.findViewById<View>(R.id.ll_tab_user)!!.performClick()
        main.findViewById<View>(R.id.ll_update)!!.performClick()
        waitUntil(what = "no-update toast") { ShadowToast.shownToastCount() > 0 && ShadowToast.getTextOfLatestToast() == "已是最新版本" }
        assertFalse(screenTexts().contains("发现新版本"))

        // Api's backend is fixed when it loads, so the other-version answer goes to the presenter's view callback.
        main.onUpdateAPP(AppUpdateEntity("0.0.12", "新版本说明"), false)
        settle()
        assertTrue(screenTexts().containsAll(listOf("发现新版本", "最新版本：0.0.12", "新版本说明")))
    }
}
