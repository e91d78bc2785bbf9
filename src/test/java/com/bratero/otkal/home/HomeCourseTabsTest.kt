/*
 * Tests the home tab's course tab strip for several car types. `start` sets the car type in
 * ConfigManager before building MainActivity, so the tabs are built for that type. For cars, the
 * locked course tabs show a login or VIP popup and leave the course pager on its first page until
 * the user is logged in and VIP. `tapTab` confirms such a popup in the window that holds its text.
 */
package com.bratero.otkal.home

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.http.Api
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.tapText
import com.bratero.otkal.texts
import com.bratero.otkal.ui.activity.LoginSelectActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.view.X5WebView
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.viewWithText
import com.bratero.otkal.waitUntil
import com.bratero.otkal.windows
import com.bratero.otkal.settle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HomeCourseTabsTest {

    private fun start(carType: Int): MainActivity {
        ConfigManager.getInstance().carType = carType
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun Activity.tabs() = texts(findViewById(R.id.magicIndicator)!!)

    /** The course pager inside the home tab. */
    private fun Activity.coursePager() =
        (findViewById<ViewPager>(R.id.viewPager)!!.getChildAt(0) as ViewGroup).findViewById<ViewPager>(R.id.viewPager)!!

    /** Taps a course tab; a locked one shows its popup, whose own OK is tapped (a DB-update popup may show too). */
    private fun tapTab(tab: String, popup: String) {
        tapText(tab)
        waitUntil(what = popup) { viewWithText(popup) != null }
        // Picks the last window holding the popup text, because a database-update popup may be
        // shown on top of it.
        val window = windows().last { popup in texts(it) }
        viewWithText(window, "确定")!!.performClick()
        settle(100)
    }


    @Test
    fun carHasFourTabsWithWebCoursesBehindLoginAndVip() {
        val main = start(0)
        assertEquals(listOf("科目一", "科目二", "科目三", "科目四"), main.tabs())

        // Not logged in: the login popup's OK starts login selection, and the course stays on the
        // first tab.
        tapTab("科目二", "请先登录")
        assertEquals(LoginSelectActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(0, main.coursePager().currentItem)

        loggedInUser()
        // Logged in but not VIP: the popup's OK switches the main pager to the VIP tab.
        tapTab("科目三", "请开通VIP会员")
        assertEquals(0, main.coursePager().currentItem)
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)

        spPutUser(Constant.IS_VIP, true)
        // Returns to the home tab, which the VIP popup left, before tapping the course again.
        main.findViewById<View>(R.id.ll_tab_home)!!.performClick()
        tapText("科目三")
        assertEquals(2, main.coursePager().currentItem)
        val page = (main.coursePager().adapter as FragmentPagerAdapter).getItem(2).requireView() as ViewGroup
        // The third course page hosts an X5WebView as the first child of its root, loaded with the
        // course-three address.
        assertEquals(Api.COURSE_THREE, (page.findViewById<ViewGroup>(R.id.ll_root)!!.getChildAt(0) as X5WebView).url)
        tapText("科目四")
        assertEquals(3, main.coursePager().currentItem)
    }

    @Test
    fun otherCarTypesHaveFewerTabs() {
        assertEquals(listOf("科目一", "科目四"), start(1).tabs())
        assertEquals(listOf("科目一", "科目四"), start(3).tabs())
        // Car type 9 hides the tab strip and gives the course pager a single page.
        val certification = start(9)
        assertFalse(certification.findViewById<View>(R.id.magicIndicator)!!.isShown)
        assertEquals(1, certification.coursePager().adapter!!.count)
    }
}
