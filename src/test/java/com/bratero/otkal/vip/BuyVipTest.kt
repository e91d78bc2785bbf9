/*
 * Follows buying VIP from the second tab. The package list loads from the server, choosing a
 * package updates the price, and the buy button opens WebActivity on a buy URL carrying that
 * package and the car type. The test also fetches that URL directly to confirm the server's buy
 * page matches the package. Opening the page must not mark the user as VIP.
 */
package com.bratero.otkal.vip

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.extension.spGetUserBoolean
import com.bratero.otkal.http.Api
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.settle
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.ui.fragment.VipFragment
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import com.bratero.otkal.ui.view.X5WebView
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

@RunWith(RobolectricTestRunner::class)
class BuyVipTest {
    @Test
    fun buyOpensTheBuyPageOfTheChosenPackage() {
        Backend.start()
        loggedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_tab_second)!!.performClick()
        val vip = main.supportFragmentManager.fragments.first { it is VipFragment }.view!!
        val price = vip.findViewById<TextView>(R.id.tv_price)!!
        // The price shows 38￥ once the list has loaded with its first package selected.
        waitUntil(what = "VIP_LIST") { price.text.toString() == "38￥" }
        settle()
        // Drains the intents from startup so the next one read is the buy page.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // The second row of the list is the 28￥ package.
        vip.findViewById<RecyclerView>(R.id.recyclerView)!!.getChildAt(1).performClick()
        assertEquals("28￥", price.text.toString())
        vip.findViewById<View>(R.id.ll_buy)!!.performClick()
        val intent = shadowOf(main).nextStartedActivity
        // package=28 comes from the chosen row, and carttype is 0 in this setup.
        val url = Api.BUY_VIP + "&package=28&carttype=0"
        assertEquals(url, intent.getStringExtra(Constant.URL))
        val web = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
        assertEquals("开通VIP会员", web.findViewById<TextView>(R.id.tv_title)!!.text.toString())
        // The web view is the first child of R.id.ll; its last loaded URL must be the same buy
        // URL.
        assertEquals(url, shadowOf((web.findViewById<android.view.ViewGroup>(R.id.ll)!!.getChildAt(0) as X5WebView).view as android.webkit.WebView).lastLoadedUrl)
        val page = OkHttpClient().newCall(Request.Builder().url(url).build()).execute().body()!!.string()
        assertTrue(page.contains("科目四VIP") && page.contains("28￥"))
        // Opening the buy page alone leaves the stored VIP flag false.
        assertFalse(Constant.IS_VIP.spGetUserBoolean())
    }
}
