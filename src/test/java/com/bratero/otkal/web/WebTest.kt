/*
 * Robolectric tests of WebActivity and the JavaScript bridge it registers as window.android. The
 * private helpers start the local Backend, open a URL with an optional title, and reach the
 * X5WebView inside the activity, the system WebView beneath it and the JsInterfaces object on
 * that. One test drives the page-load callbacks and the title bar. One calls bridge methods for
 * navigation, toasts, the device id, external links, a profile refresh and going home. One saves
 * an image into MediaStore and shares a link.
 */
package com.bratero.otkal.web

import android.content.Intent
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.JsInterfaces
import com.bratero.otkal.grantPermissions
import com.bratero.otkal.http.Api
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.settle
import com.bratero.otkal.ui.activity.LoginSelectActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.ui.fragment.UserFragment
import com.bratero.otkal.ui.view.X5WebView
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import com.tencent.smtt.sdk.WebView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Opens [url] in WebActivity as the app's screens do. */
private fun web(url: String, title: String? = null): WebActivity {
    Backend.start()
    val intent = Intent(App.app, WebActivity::class.java).putExtra(Constant.URL, url).putExtra(Constant.TITLE, title)
    // setup() takes the activity through create, start and resume, so a test can read the loaded
    // URL as soon as this returns.
    return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
}

/**
 * This assumes the X5WebView is the first child of R.id.ll; any view added ahead of it would break
 * the cast.
 */
private fun WebActivity.x5() = findViewById<ViewGroup>(R.id.ll)!!.getChildAt(0) as X5WebView

/** The web engine underneath X5WebView (the system WebView here). */
private fun WebActivity.engine() = x5().view as android.webkit.WebView

/** The object the page's JavaScript reaches as window.android. */
private fun WebActivity.bridge() = shadowOf(engine()).getJavascriptInterface("android") as JsInterfaces

@RunWith(RobolectricTestRunner::class)
class WebTest {
    @Test
    fun pageLoadedAndItsTitleShown() {
        val activity = web(Api.HOME_WX_LINK)
        assertEquals(Api.HOME_WX_LINK, shadowOf(activity.engine()).lastLoadedUrl)
        // The page is fetched directly so the test knows the title its HTML declares. The
        // non-greedy regex takes the first title element; a title split over lines would not
        // match, since . skips newlines, and the !! would throw.
        val html = OkHttpClient().newCall(Request.Builder().url(Api.HOME_WX_LINK).build()).execute().body()!!.string()
        val pageTitle = Regex("<title>(.*?)</title>").find(html)!!.groupValues[1]
        val x5 = activity.x5()
        // Full progress reported through the X5 chrome client must hide the progress bar.
        x5.webChromeClient.onProgressChanged(x5, 100)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progress)!!.visibility)
        // The engine reports a finished page; a title that is a URL is not shown, the page's own title is.
        shadowOf(activity.engine()).webViewClient.onPageFinished(activity.engine(), Api.HOME_WX_LINK)
        assertEquals("", activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The X5 client reads the title from the view it is handed, so an X5 WebView built here
        // answers the fetched title.
        x5.webViewClient.onPageFinished(object : WebView(activity) { override fun getTitle() = pageTitle }, Api.HOME_WX_LINK)
        assertEquals(pageTitle, activity.findViewById<TextView>(R.id.tv_title)!!.text.toString())
    }

    @Test
    fun bridgeOpensClosesToastsAndGoesHome() {
        loggedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val name = main.supportFragmentManager.fragments.first { it is UserFragment }.view!!.findViewById<TextView>(R.id.tv_user_name)!!
        // The profile loads asynchronously, so the test waits until the name is filled before
        // remembering it as the value a refresh must restore.
        waitUntil(what = "profile") { name.text.isNotEmpty() }
        val phone = name.text.toString()
        val activity = web(Api.ABOUT_ME, "关于我们")
        val js = activity.bridge()

        js.push(Api.FEEDBACK, "意见反馈")
        // push must start a new WebActivity carrying the given URL and title as extras.
        val page = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(Api.FEEDBACK, page.getStringExtra(Constant.URL))
        assertEquals("意见反馈", page.getStringExtra(Constant.TITLE))
        js.pushLogin()
        assertEquals(LoginSelectActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        Thread { js.toasts("页面提示") }.apply { start(); join() } // pages call the bridge on its own thread
        settle()
        assertEquals("页面提示", ShadowToast.getTextOfLatestToast())
        val id = js.getDeviceid()
        assertTrue(id.isNotBlank())
        assertEquals(id, js.getDeviceid())
        grantPermissions() // a phone with no SIM: no subscriber id
        assertEquals(id, js.getDeviceid())
        shadowOf(App.app).checkActivities(true) // no app handles the link
        // Nothing is asserted here: the call passes if it returns without throwing while no
        // activity can handle the link.
        js.pushOtherApp("nosuchapp://open")

        // The name is cleared so that only refreshUserInfo, reaching the still-open MainActivity,
        // can put the phone number back.
        name.text = ""
        js.refreshUserInfo()
        waitUntil(what = "refreshed profile") { name.text.toString() == phone }

        // backToHome(2) must finish this page, keep MainActivity alive and select pager index 2.
        js.backToHome(2)
        assertTrue(activity.isFinishing)
        assertFalse(main.isFinishing)
        assertEquals(2, main.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)

        val other = web(Api.MESSAGE, "消息")
        other.bridge().pop()
        assertTrue(other.isFinishing)
    }

    @Test
    fun bridgeSavesImagesAndShares() {
        grantPermissions()
        val js = web(Api.HOME_WX_LINK).bridge()
        js.saveMediaToAlbum(Backend.url + "/img/banner1.png", "图片已保存")
        waitUntil(what = "image saved") { ShadowToast.getTextOfLatestToast() == "图片已保存" }
        // Exactly one row must have been inserted into external images, and its display name must
        // end in .jpg even though the source file is a PNG.
        val saved = shadowOf(App.app.contentResolver).insertStatements.single()
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, saved.uri)
        assertTrue(saved.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME).endsWith(".jpg"))
        // The share payload is JSON carrying title, url, description and titlepic, with session as
        // the scene; success is seen only as a toast.
        js.share("""{"title":"驾考","url":"${Api.HOME_WX_LINK}","description":"一起学","titlepic":"${Backend.url}/img/wechat.png"}""", "session")
        waitUntil(what = "shared") { ShadowToast.getTextOfLatestToast() == "分享成功" }
    }
}
