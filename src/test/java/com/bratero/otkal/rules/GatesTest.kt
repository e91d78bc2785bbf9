/*
 * Checks that the app's gated entry points route users correctly. Logged-out taps open the login
 * choice screen. A logged-in user without VIP is moved to the second pager page instead of
 * starting an activity. Web page links that need login stay closed until a user is logged in. Each
 * test starts Backend before building activities, and the checks read Robolectric's queue of
 * started intents, which is drained so only the taps under test are seen.
 */
package com.bratero.otkal.rules

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.http.Api
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.settle
import com.bratero.otkal.ui.activity.LoginSelectActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.fragment.UserFragment
import com.bratero.otkal.ui.fragment.VipFragment
import com.bratero.otkal.common.JsInterfaces
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.ui.view.X5WebView
import com.bratero.otkal.utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GatesTest {
    /**
     * Set by home() and read by tap(), so home() must run before any tap.
     */
    private lateinit var main: MainActivity

    private fun home(): MainActivity {
        Backend.start()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        // Empties the started-intent queue: getNextStartedActivity removes each intent it returns,
        // so anything launched during startup can't be taken for the result of a later tap.
        while (shadowOf(main).nextStartedActivity != null) Unit
        return main
    }

    /** Taps [id] in [root] and returns the class the app started, or null. */
    private fun tap(root: View, id: Int): String? {
        root.findViewById<View>(id)!!.performClick()
        // Pops one intent after the click and then asserts the queue is empty, so a tap that
        // starts two activities fails instead of passing on the first.
        return shadowOf(main).nextStartedActivity?.component?.className.also { assertNull(shadowOf(main).nextStartedActivity) }
    }

    /**
     * Finds the first attached fragment of the given class and returns its view; throws if there
     * is no such fragment or its view is not created.
     */
    private fun tab(cls: Class<*>) = main.supportFragmentManager.fragments.first { cls.isInstance(it) }.view!!

    @Test
    fun loggedOutUserIsSentToLogin() {
        home()
        val login = LoginSelectActivity::class.java.name
        assertEquals(login, tap(main.window.decorView, R.id.ll_exam))
        assertEquals(login, tap(main.window.decorView, R.id.ll_exercise))
        assertEquals(login, tap(tab(VipFragment::class.java), R.id.ll_buy))
        assertEquals(login, tap(tab(VipFragment::class.java), R.id.tv_find_vip))
        assertEquals(login, tap(tab(UserFragment::class.java), R.id.iv_user_img))
    }

    @Test
    fun userWithoutVipIsSentToTheVipTab() {
        loggedInUser()
        home()
        for (id in listOf(R.id.ll_exam, R.id.ll_exercise, R.id.ll_error)) {
            // Resets to page 0 before each tap, so the check below proves that this tap moved the
            // pager to page 1.
            main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 0
            // Null here means the tap started no activity at all.
            assertNull(tap(main.window.decorView, id))
            assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)
        }
    }

    @Test
    fun pageLinksNeedingLoginStayClosed() {
        Backend.start()
        val intent = Intent(RuntimeEnvironment.getApplication(), WebActivity::class.java).putExtra(Constant.URL, Api.ABOUT_ME)
        val page = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        // The X5WebView is the first child of R.id.ll; its view property is cast to the platform
        // WebView so the shadow can return the JavaScript object registered under the name
        // "android".
        val x5 = page.findViewById<android.view.ViewGroup>(R.id.ll)!!.getChildAt(0) as X5WebView
        val js = shadowOf(x5.view as android.webkit.WebView).getJavascriptInterface("android") as JsInterfaces
        // While logged out, passing true starts the login choice screen, while false starts an
        // intent whose data is the given URL; after loggedInUser() the same true call starts an
        // ACTION_VIEW intent for the URL.
        js.extLoadUrl("https://example.org/x", true)
        assertEquals(LoginSelectActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
        js.extLoadUrl("https://example.org/y", false)
        assertEquals(Uri.parse("https://example.org/y"), shadowOf(page).nextStartedActivity.data)
        loggedInUser()
        js.extLoadUrl("https://example.org/x", true)
        val view = shadowOf(page).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.org/x"), view.data)
    }
}
