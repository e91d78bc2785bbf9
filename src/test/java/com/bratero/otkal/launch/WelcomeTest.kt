/*
 * Covers the launch screen, WelcomeActivity. With the boot flag already set, the ad countdown runs
 * and then hands over to MainActivity, and a tap on the ad image opens its page in WebActivity.
 * Without the flag, the agreement popup either finishes the screen or moves on to
 * SelectConfigActivity. A failed request at first start finishes the screen without setting the
 * flag. Before each test Backend is started and permissions are granted. Started activities are
 * read from Robolectric's shadow queue, where peek leaves an entry in place and
 * nextStartedActivity removes it.
 */
package com.bratero.otkal.launch

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import android.widget.TextView
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.extension.spGetBoolean
import com.bratero.otkal.extension.spPut
import com.bratero.otkal.grantPermissions
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.settle
import com.bratero.otkal.screenTexts
import com.bratero.otkal.tapText
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.SelectConfigActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.ui.activity.WelcomeActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.viewWithText
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class WelcomeTest {

    @Before
    fun start() {
        Backend.start()
        grantPermissions()
    }

    /**
     * Builds WelcomeActivity through create, start and resume and returns it, so each call gives a
     * fresh launch screen over the same stored preferences.
     */
    private fun launch() = Robolectric.buildActivity(WelcomeActivity::class.java).setup().get()

    @Test
    fun adCountdownThenHomeAndAdTapOpensItsPage() {
        // Sets the flag that agreeing writes (see the agreement test), so this launch goes past
        // the agreement popup to the ad countdown.
        spPut(Constant.BOOT, true)
        val welcome = launch()
        val skip = welcome.findViewById<TextView>(R.id.tv_skip)!!
        // The label is sampled far more often than it changes. The set drops the repeats and keeps
        // the order in which each text was first seen.
        val seen = LinkedHashSet<String>()
        waitUntil(what = "home started") {
            seen.add(skip.text.toString())
            // Polling stops once any activity has been started. Peek leaves that intent in the
            // queue for the assertions below.
            shadowOf(welcome).peekNextStartedActivity() != null
        }
        // The ad's advtime (3 s) drives the countdown, counting down to the home screen.
        assertTrue(seen.toString(), seen.containsAll(listOf("跳过 2S", "跳过 1S", "跳过 0S")))
        assertEquals(Color.parseColor("#1F8EF1"), (welcome.findViewById<android.view.View>(R.id.ll_root)!!.background as ColorDrawable).color)
        assertTrue(welcome.findViewById<ImageView>(R.id.iv)!!.drawable != null)
        // This pop removes the only started intent, the home screen, after the countdown ran out.
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(welcome.isFinishing)

        val second = launch()
        // The visible skip label shows the ad is on screen before the image is tapped.
        waitUntil(what = "countdown") { second.findViewById<TextView>(R.id.tv_skip)!!.isShown }
        second.findViewById<ImageView>(R.id.iv)!!.performClick()
        // The latest started (WebActivity) comes first: the ad page opens above home.
        val page = shadowOf(second).nextStartedActivity
        // The second pop returns the earlier start, home, which was already launched when the ad
        // was tapped.
        assertEquals(MainActivity::class.java.name, shadowOf(second).nextStartedActivity.component!!.className)
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        // The page URL is Backend.url plus a fixed path, so it follows whatever base the backend
        // runs on.
        assertEquals(Backend.url + "/e/extend/pages/?name=learnflow", page.getStringExtra(Constant.URL))
        assertEquals("学车流程", page.getStringExtra(Constant.TITLE))
    }

    @Test
    fun agreementAtFirstStartComesBackAfterDisagree() {
        val first = launch()
        waitUntil(what = "agreement popup") { viewWithText("不同意") != null }
        assertTrue(screenTexts().contains("用户协议与隐私政策"))
        assertTrue(screenTexts().any { it.startsWith("欢迎使用本应用") })
        tapText("不同意")
        assertTrue(first.isFinishing)
        // Null means disagreeing started no other screen.
        assertNull(shadowOf(first).nextStartedActivity)
        assertFalse(spGetBoolean(Constant.BOOT))

        val next = launch()
        // The flag stayed unset, so the second launch shows the popup again.
        waitUntil(what = "agreement popup again") { viewWithText("同意") != null }
        tapText("同意")
        assertEquals(SelectConfigActivity::class.java.name, shadowOf(next).nextStartedActivity.component!!.className)
        assertTrue(spGetBoolean(Constant.BOOT))
    }

    @Test
    fun failedRequestAtFirstStartClosesWithoutPassingTheAgreement() {
        val first = launch()
        // showApiError is called directly on the activity, so no real request has to fail. settle
        // then lets the finish and the toast take effect.
        first.showApiError(ApiException(10003, "请求异常")) // as when the device is offline
        settle(1500)
        assertTrue(first.isFinishing)
        assertEquals("请求异常", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(first).nextStartedActivity)
        assertFalse(spGetBoolean(Constant.BOOT))
    }
}
