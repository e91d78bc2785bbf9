/*
 * Covers registration and password reset with SMS codes, both reached from LoginActivity. One
 * helper requests a code for a phone, waits for the success toast and reads the code the backend
 * recorded for that phone; another fills in code and password and taps the submit button. Results
 * are checked both on screen and against the server. A new account or password must log in, and
 * refused attempts must leave no token and no working login.
 */
package com.bratero.otkal.user

import android.app.Activity
import android.view.View
import android.widget.EditText
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.Server
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.ui.activity.FindPasswordActivity
import com.bratero.otkal.ui.activity.LoginActivity
import com.bratero.otkal.ui.activity.RegisterActivity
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
import java.io.File

/**
 * Unlike the helper in LoginTest, this one does not check which class the intent targets.
 */
private fun <T : Activity> Activity.follow(tap: Int, cls: Class<T>): T {
    findViewById<View>(tap)!!.performClick()
    return Robolectric.buildActivity(cls, shadowOf(this).nextStartedActivity).setup().get()
}

private fun serverProfile(token: String) = Server.post("/user/info.php", "access_token" to token)

@RunWith(RobolectricTestRunner::class)
class RegisterTest {
    // Starts Backend and builds LoginActivity directly, without passing through MainActivity.
    private fun <T : Activity> fromLogin(tap: Int, cls: Class<T>): T {
        Backend.start()
        return Robolectric.buildActivity(LoginActivity::class.java).setup().get().follow(tap, cls)
    }

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id)!!.setText(text)

    /** Taps "get code" and returns the code the server sent to [phone]. */
    private fun Activity.requestCode(phone: String): String {
        type(R.id.et_phone, phone)
        findViewById<View>(R.id.tv_get_code)!!.performClick()
        // The code is read only after the success toast, so it is not fetched before the backend
        // has recorded it.
        waitUntil(what = "code sent") { ShadowToast.getTextOfLatestToast() == "发送成功" }
        return Backend.lastCode(phone)
    }

    private fun Activity.fill(code: String, password: String, button: Int) {
        type(R.id.et_code, code)
        type(R.id.et_password, password)
        findViewById<View>(button)!!.performClick()
    }

    @Test
    fun registerWithSmsCode() {
        val phone = Server.newPhone()
        val register = fromLogin(R.id.tv_register, RegisterActivity::class.java)
        register.fill(register.requestCode(phone), "secret123", R.id.btn_register)
        waitUntil(what = "register") { register.isFinishing }
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast())
        val profile = serverProfile(Constant.TOKEN.spGetUserStr())
        assertEquals(phone, profile.getJSONObject("result").getString("username"))
        // Logging in on the server with the chosen password confirms the account accepts it.
        Server.login(phone, "secret123")
    }

    @Test
    fun wrongSmsCodeIsRefused() {
        val phone = Server.newPhone()
        val register = fromLogin(R.id.tv_register, RegisterActivity::class.java)
        val code = register.requestCode(phone)
        // Picks a code sure to differ from the sent one: if the server sent 0000 the test types
        // 1111, otherwise 0000.
        register.fill(if (code == "0000") "1111" else "0000", "secret123", R.id.btn_register)
        waitUntil(what = "refusal") { ShadowToast.getTextOfLatestToast() == "验证码错误或已过期" }
        assertEquals("", Constant.TOKEN.spGetUserStr())
        assertFalse(register.isFinishing)
        // A failed login for this phone shows the refused registration created no usable account.
        assertEquals("fail", Server.post("/user/login.php", "username" to phone, "password" to "secret123").getString("status"))
    }

    @Test
    fun findPassword() {
        val phone = Server.newPhone()
        Server.register(phone, "oldpass1")
        val find = fromLogin(R.id.tv_find_password, FindPasswordActivity::class.java)
        find.fill(find.requestCode(phone), "newpass2", R.id.btn_done)
        waitUntil(what = "password set") { find.isFinishing }
        assertEquals("密码已重置，请重新登录", ShadowToast.getTextOfLatestToast())
        Server.login(phone, "newpass2")
        // The old password must now fail, so the reset replaced it rather than adding a second
        // one.
        assertEquals("fail", Server.post("/user/login.php", "username" to phone, "password" to "oldpass1").getString("status"))
    }

    @Test
    fun emptyOrShortFieldsAreRefused() {
        // The SMS log sits under the otkal.root property, or under the working directory when that
        // is unset; comparing its length before and after a tap shows whether a code request
        // reached the server.
        val log = File(System.getProperty("otkal.root") ?: ".", "target/stub-server/sms.log")
        // Both activities are built before the loop, each through its own fromLogin call, and the
        // same checks then run on each.
        for ((activity, button) in listOf(fromLogin(R.id.tv_register, RegisterActivity::class.java) to R.id.btn_register,
                fromLogin(R.id.tv_find_password, FindPasswordActivity::class.java) to R.id.btn_done)) {
            val before = log.length()
            // Clears earlier toasts so the assertion reads the one from this tap.
            ShadowToast.reset()
            activity.findViewById<View>(R.id.tv_get_code)!!.performClick()
            // With an empty phone the tap only shows this toast and the log length stays the same,
            // so no request was sent.
            assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())
            assertEquals(before, log.length())
            activity.type(R.id.et_phone, "13800000000")
            activity.type(R.id.et_code, "1234")
            activity.type(R.id.et_password, "")
            // The submit button needs both code and password to be non-empty; clearing either one
            // disables it again.
            assertFalse(activity.findViewById<View>(button)!!.isEnabled)
            activity.type(R.id.et_password, "123456")
            assertTrue(activity.findViewById<View>(button)!!.isEnabled)
            activity.type(R.id.et_code, "")
            assertFalse(activity.findViewById<View>(button)!!.isEnabled)
        }
    }
}
