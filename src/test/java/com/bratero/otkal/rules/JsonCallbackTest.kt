/*
 * Exercises JsonCallback end to end: requests go through OkGo to the backend, and each callback
 * records what it receives into a shared list. The helper waits for the "finished" marker that
 * onFinish adds, then returns the first other entry. A test therefore sees the parsed result, the
 * ApiException, or null when only onFinish ran. The cases are a successful login, a refusal with
 * the server's code and message, an unreachable host, a callback type that cannot be parsed, and a
 * refused token that clears the local login.
 */
package com.bratero.otkal.rules

import android.view.View
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.Server
import com.bratero.otkal.app.App
import com.bratero.otkal.entity.LoginBean
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JsonCallbackTest {
    /** Posts [params] to [url] through JsonCallback and returns what reached the caller: the result, the error or null. */
    private fun <T> call(url: String, callback: (MutableList<Any?>) -> JsonCallback<T>, vararg params: Pair<String, String>): Any? {
        val got = mutableListOf<Any?>()
        // OkGo.post builds the request; each pair becomes a form parameter before execute starts
        // it with the callback built on the shared list.
        val request = OkGo.post<T>(url)
        params.forEach { request.params(it.first, it.second) }
        request.execute(callback(got))
        // Waits on "finished" rather than on a result, because an unparseable response ends with
        // onFinish alone.
        waitUntil(what = url) { got.contains("finished") }
        // Skipping the marker makes entry order irrelevant: [LoginBean, "finished"] returns the
        // LoginBean, and ["finished"] alone returns null.
        return got.firstOrNull { it != "finished" }
    }

    private fun login(got: MutableList<Any?>) = object : JsonCallback<ResultDataBean<LoginBean>>() {
        override fun onSuccess(response: Response<ResultDataBean<LoginBean>>) { got.add(response.body().result) }
        override fun onError(e: ApiException) { got.add(e) }
        override fun onFinish() { got.add("finished") }
    }

    @Test
    fun statusAndErrorsReachTheCaller() {
        Backend.start()
        val phone = Server.newPhone()
        Server.register(phone, "secret123")
        val ok = call(Api.LOGIN, ::login, "username" to phone, "password" to "secret123") as LoginBean
        assertTrue(!ok.access_token.isNullOrBlank())
        val refused = call(Api.LOGIN, ::login, "username" to phone, "password" to "nope-nope") as ApiException
        assertEquals(400, refused.code)
        assertEquals("用户名或密码错误", refused.msg)
        // Port 1 on the loopback address refuses connections, so the request fails before any
        // response and the callback reports code 10003 with its generic message.
        val offline = call("http://127.0.0.1:1/e/extend/user/login.php", ::login) as ApiException
        assertEquals(10003, offline.code)
        assertEquals("请求异常", offline.msg)
        // A callback not typed ResultDataBean cannot be parsed: that 10003 error is kept from the caller.
        assertNull(call(Api.LOGIN, { got -> object : JsonCallback<List<String>>() {
            override fun onSuccess(response: Response<List<String>>) { got.add(response.body()) }
            override fun onError(e: ApiException) { got.add(e) }
            override fun onFinish() { got.add("finished") }
        } }))
    }

    @Test
    fun expiredTokenLogsTheUserOut() {
        val token = loggedInUser()
        // Logs the token out on the server directly, so the app still holds a token the server now
        // refuses.
        Server.post("/user/logout.php", "access_token" to token)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Opening the user tab makes the app use the stored token again; the server's refusal
        // should clear it locally, which the wait below polls for.
        main.findViewById<View>(R.id.ll_tab_user)!!.performClick()
        waitUntil(what = "local logout") { Constant.TOKEN.spGetUserStr().isEmpty() }
        assertFalse(App.app.isLogin)
    }
}
