package com.bratero.otkal

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.utils.Constant
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** Runs the main looper for about [ms] of real time, so that HTTP answers and posted work arrive. */
fun settle(ms: Long = 300) {
    val end = System.currentTimeMillis() + ms
    do {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        Thread.sleep(20)
    } while (System.currentTimeMillis() < end)
    shadowOf(Looper.getMainLooper()).idle()
}

/** Runs the main looper until [condition] holds; fails after [timeoutMs]. */
fun waitUntil(timeoutMs: Long = 15000, what: String = "condition", condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!condition()) {
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
        settle(50)
    }
}

/** Every window's root view: activities' decor views and shown popups, oldest first. */
@Suppress("UNCHECKED_CAST")
fun windows(): List<View> {
    val global = Class.forName("android.view.WindowManagerGlobal")
    val instance = global.getMethod("getInstance").invoke(null)
    val field = global.getDeclaredField("mViews").apply { isAccessible = true }
    return ArrayList(field.get(instance) as List<View>)
}

/** The visible texts of every window. */
fun screenTexts(): List<String> = windows().flatMap { texts(it) }

/** The visible texts of [view] and its children. */
fun texts(view: View): List<String> {
    if (!view.isShown) return emptyList()
    val own = if (view is TextView && view.text.isNotBlank()) listOf(view.text.toString()) else emptyList()
    return own + if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
}

/** The shown view whose text equals [text], searched in the newest window first. */
fun viewWithText(text: String): TextView? = windows().asReversed().firstNotNullOfOrNull { viewWithText(it, text) }

/** The shown view inside [view] whose text equals [text]. */
fun viewWithText(view: View, text: String): TextView? {
    if (!view.isShown) return null
    if (view is TextView && view.text.toString() == text) return view
    if (view is ViewGroup) for (i in 0 until view.childCount) viewWithText(view.getChildAt(i), text)?.let { return it }
    return null
}

/** Taps the shown view with [text]; fails when there is none. */
fun tapText(text: String) {
    val view = viewWithText(text) ?: throw AssertionError("no view shows \"$text\"; screen: ${screenTexts()}")
    view.performClick()
    settle(100)
}

/** The person allows the runtime permissions the app asks for. */
fun grantPermissions() {
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
        android.Manifest.permission.READ_PHONE_STATE)
}

/** Direct calls to the backend replacement, for setting up users outside the screen under test. */
object Server {
    private val client = OkHttpClient()

    fun post(path: String, vararg params: Pair<String, String>): JSONObject {
        Backend.start()
        val body = FormBody.Builder().apply { params.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(Backend.url + "/e/extend" + path).post(body).build()
        client.newCall(request).execute().use { return JSONObject(it.body()!!.string()) }
    }

    /** A phone number no earlier run has registered. */
    fun newPhone(): String = "139" + (System.nanoTime() % 100000000).toString().padStart(8, '0')

    /** Registers [phone] with the SMS code the server sent, and returns its token after a login. */
    fun register(phone: String, password: String = "secret123"): String {
        check(post("/user/sms/send.php", "phone" to phone, "type" to "reg").getString("status") == "success")
        val code = Backend.lastCode(phone)
        val reg = post("/user/reg.php", "username" to phone, "password" to password, "code" to code)
        check(reg.getString("status") == "success") { reg.toString() }
        return login(phone, password)
    }

    fun login(phone: String, password: String): String {
        val answer = post("/user/login.php", "username" to phone, "password" to password)
        check(answer.getString("status") == "success") { answer.toString() }
        return answer.getJSONObject("result").getString("access_token")
    }
}

/** Logs a fresh user in, as the app stores a login; with [vip], test code alone makes the user VIP. */
fun loggedInUser(vip: Boolean = false): String {
    val token = Server.register(Server.newPhone())
    spPutUser(Constant.TOKEN, token)
    com.bratero.otkal.app.App.app.token = token
    com.bratero.otkal.app.App.app.isLogin = true
    if (vip) spPutUser(Constant.IS_VIP, true)
    return token
}
