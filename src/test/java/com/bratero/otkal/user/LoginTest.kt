/*
 * Walks the login flows that start from the user tab: account login with phone and password,
 * one-click login and WeChat login, plus refusals and input rules. Each test opens MainActivity
 * and follows the intents it starts into LoginSelectActivity and then the chosen login screen. The
 * stored token and user id are checked against the profile the server returns for that token.
 * Success shows as the login screens finishing while MainActivity stays open.
 */
package com.bratero.otkal.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.Server
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.presenter.LoginPresenter
import com.bratero.otkal.ui.activity.LoginActivity
import com.bratero.otkal.ui.activity.LoginSelectActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.QuickLoginActivity
import com.bratero.otkal.ui.activity.WeChatLoginActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Follows the Intent the activity started last, as the system would. */
private fun <T : Activity> Activity.follow(tap: Int, cls: Class<T>): T {
    // Taps the view, pops the intent it started, asserts its target class, and builds that
    // activity from the same intent so its extras reach the new screen.
    findViewById<View>(tap)!!.performClick()
    val intent = shadowOf(this).nextStartedActivity
    assertEquals(cls.name, intent.component!!.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** The profile the server gives for [token], or its refusal. */
private fun serverProfile(token: String) = Server.post("/user/info.php", "access_token" to token)

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    // The user tab is opened first so the avatar tap leads to the login choice; returning all
    // three activities lets tests check which of them finish.
    private fun loginScreen(): Triple<MainActivity, LoginSelectActivity, LoginActivity> {
        Backend.start()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_tab_user)!!.performClick()
        val select = main.follow(R.id.iv_user_img, LoginSelectActivity::class.java)
        return Triple(main, select, select.follow(R.id.tv_account_login, LoginActivity::class.java))
    }

    private fun LoginActivity.type(phone: String, password: String) {
        findViewById<EditText>(R.id.et_phone)!!.setText(phone)
        findViewById<EditText>(R.id.et_password)!!.setText(password)
    }

    @Test
    fun logInWithPhoneAndPassword() {
        val phone = Server.newPhone()
        Server.register(phone, "secret123")
        val (main, select, login) = loginScreen()
        login.type(phone, "secret123")
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        waitUntil(what = "login") { login.isFinishing }
        // The stored token is checked through the server's profile for it rather than against a
        // known value.
        val token = Constant.TOKEN.spGetUserStr()
        assertEquals(phone, serverProfile(token).getJSONObject("result").getString("username"))
        assertEquals(serverProfile(token).getJSONObject("result").getString("userid"), Constant.USER_ID.spGetUserStr())
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(select.isFinishing)
        assertFalse(main.isFinishing)
        // After a login the main pager stands on page 1.
        assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)
    }

    @Test
    fun wrongPasswordIsRefusedWithTheServersMessage() {
        val phone = Server.newPhone()
        Server.register(phone, "secret123")
        val (_, _, login) = loginScreen()
        login.type(phone, "wrong-pass")
        login.findViewById<View>(R.id.btn_login)!!.performClick()
        waitUntil(what = "refusal") { ShadowToast.getTextOfLatestToast() == "用户名或密码错误" }
        // A refused login leaves the stored token empty and the screen open.
        assertEquals("", Constant.TOKEN.spGetUserStr())
        assertFalse(login.isFinishing)
    }

    @Test
    fun refusedProfileAfterLoginReachesTheScreen() {
        val (_, _, login) = loginScreen()
        // Stores a token the server does not know, then calls getUserInfo directly on a presenter
        // bound to the login screen, so only the profile step runs.
        spPutUser(Constant.TOKEN, "expired")
        LoginPresenter(login).apply { setTag(login) }.getUserInfo()
        // The expected toast is whatever message the server returns for that token in its info
        // field.
        waitUntil(what = "refusal") { ShadowToast.getTextOfLatestToast() == serverProfile("expired").getString("info") }
        assertFalse(login.isFinishing)
    }

    @Test
    fun loginNeedsPhoneAndSixCharacterPassword() {
        val (_, _, login) = loginScreen()
        val button = login.findViewById<View>(R.id.btn_login)!!
        // The button is enabled only with a non-empty phone and a password of at least six
        // characters: "12345" keeps it off, "123456" turns it on.
        login.type("", "secret123")
        assertFalse(button.isEnabled)
        login.type("13800000000", "12345")
        assertFalse(button.isEnabled)
        login.type("13800000000", "123456")
        assertTrue(button.isEnabled)
    }

    @Test
    fun oneClickLogin() {
        val phone = Server.newPhone()
        // The number set under this property is the phone the quick login is expected to log in;
        // it is cleared in finally so later tests in the same JVM don't see it.
        System.setProperty("otkal.jverify.phone", phone)
        try {
            val (main, select, _) = loginScreen()
            val quick = select.follow(R.id.tv_quick_login, QuickLoginActivity::class.java)
            // No tap is made on this screen; the wait covers the whole flow until the screen
            // finishes itself.
            waitUntil(what = "quick login") { quick.isFinishing }
            assertEquals(phone, serverProfile(Constant.TOKEN.spGetUserStr()).getJSONObject("result").getString("username"))
            assertTrue(App.app.isLogin)
            assertTrue(select.isFinishing)
            assertFalse(main.isFinishing)
        } finally {
            System.clearProperty("otkal.jverify.phone")
        }
    }

    @Test
    fun weChatLogin() {
        val (main, select, _) = loginScreen()
        val weChat = select.follow(R.id.tv_wechat_login, WeChatLoginActivity::class.java)
        waitUntil(what = "WeChat login") { weChat.isFinishing }
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast())
        // The account this flow logs in carries the username 微信用户 on the server.
        assertEquals("微信用户", serverProfile(Constant.TOKEN.spGetUserStr()).getJSONObject("result").getString("username"))
        assertTrue(App.app.isLogin)
        assertTrue(select.isFinishing)
        assertFalse(main.isFinishing)
    }
}
