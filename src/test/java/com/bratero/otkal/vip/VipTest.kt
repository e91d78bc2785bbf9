/*
 * Robolectric test of the VIP purchase screen, run against the local Backend with a logged-in user
 * whose stored id is 4711. It builds BuyVipActivity and waits for the package list to be bound. It
 * then checks that the visible texts include the user id line, the package names, the prices, the
 * privileges and a question-and-answer pair, and that the back arrow finishes the activity.
 */
package com.bratero.otkal.vip

import android.view.View
import android.widget.TextView
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.screenTexts
import com.bratero.otkal.settle
import com.bratero.otkal.ui.activity.BuyVipActivity
import com.bratero.otkal.ui.fragment.VipFragment
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class VipTest {
    @Test
    fun vipPageShowsPackagesQaPrivilegesAndUserId() {
        Backend.start()
        loggedInUser()
        // The id is stored before the activity is built, which is why the page can be expected to
        // show 用户ID：4711.
        spPutUser(Constant.USER_ID, "4711")
        VipFragment().setUserVisibleHint(true) // as a pager may, before the page's view exists
        val activity = Robolectric.buildActivity(BuyVipActivity::class.java).setup().get()
        // The list arrives asynchronously, so 38￥ appearing on tv_price is the sign that the
        // packages have been bound.
        waitUntil(what = "VIP_LIST") { activity.findViewById<TextView>(R.id.tv_price)!!.text.toString() == "38￥" }
        settle()
        val texts = screenTexts()
        for (t in listOf("用户ID：4711", "科目一VIP", "科目四VIP", "全科VIP", "科目一和科目四全部功能", "58", "68￥",
                "精选题库", "覆盖全部考点", "语音读题", "问：会员有效期多久？", "答：自开通之日起一年，到期日显示在“我的”页面。"))
            assertTrue("$t in $texts", texts.contains(t))
        activity.findViewById<View>(R.id.iv_back)!!.performClick()
        assertTrue(activity.isFinishing)
    }
}
