/*
 * Checks the user tab for a logged-in user: the profile from the server, error and exam statistics
 * read from the local question database, links to web pages, and logging out. The helper logs in
 * and runs an optional setup step. It then builds MainActivity, opens the tab and waits until the
 * username matches the server's profile. The layout's avatar drawable is kept so a later wait can
 * tell when a loaded image replaces it.
 */
package com.bratero.otkal.user

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.http.Api
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.ui.fragment.UserFragment
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

private fun serverProfile(token: String) = com.bratero.otkal.Server.post("/user/info.php", "access_token" to token)

@RunWith(RobolectricTestRunner::class)
class UserTabTest {
    private lateinit var main: MainActivity
    private lateinit var tab: View
    // Holds the drawable the avatar view shows before the profile loads; it is compared by
    // identity later.
    private var layoutAvatar: Any? = null

    private fun text(id: Int) = tab.findViewById<TextView>(id)!!.text.toString()

    /** Opens the user tab of a logged-in user and waits for the server's profile; returns the token. */
    private fun userTab(before: () -> Unit = {}): String {
        val token = loggedInUser()
        // Runs after login but before MainActivity is built, so database edits are in place when
        // the tab first reads its statistics.
        before()
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<View>(R.id.ll_tab_user)!!.performClick()
        tab = main.supportFragmentManager.fragments.first { it is UserFragment }.view!!
        layoutAvatar = tab.findViewById<ImageView>(R.id.iv_user_img)!!.drawable
        val name = serverProfile(token).getJSONObject("result").getString("username")
        waitUntil(what = "profile") { text(R.id.tv_user_name) == name }
        return token
    }

    @Test
    fun userTabShowsProfileStatsAndPages() {
        userTab {
            // Opens the database named by the current config, the same one the tab reads.
            DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, arrayListOf()).writableDatabase.run {
                // Three kemuyi rows and two kemusi rows are marked; the tab later shows 3 for
                // course 1 and 2 for course 4, so isError = 2 counts as well.
                execSQL("UPDATE kemuyi SET isError = 1 WHERE rowid IN (SELECT rowid FROM kemuyi LIMIT 3)")
                execSQL("UPDATE kemusi SET isError = 2 WHERE rowid IN (SELECT rowid FROM kemusi LIMIT 2)")
                // Course 1 gets scores 90 and 80, which average to 85; course 4 gets the single
                // score 96.
                for ((course, score) in listOf(1 to 90, 1 to 80, 4 to 96))
                    execSQL("INSERT INTO ExamRecord (KemuHao, Score) VALUES (?, ?)", arrayOf(course, score))
            }
        }
        val image = tab.findViewById<ImageView>(R.id.iv_user_img)!!
        // Waits until the avatar shows a drawable other than the layout's own, meaning the loaded
        // image.
        waitUntil(what = "avatar") { image.drawable != null && image.drawable !== layoutAvatar }
        // This user is not VIP, so the VIP text shows a dash and the badge is hidden.
        assertEquals("-", text(R.id.tv_vip))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.iv_vip)!!.visibility)
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.tv_logout)!!.visibility)
        waitUntil(what = "course 1 stats") { text(R.id.tv_question_size) == "3" && text(R.id.tv_avg_score) == "85" }
        // The label is the second child of the score's parent layout.
        val label = (tab.findViewById<View>(R.id.tv_avg_score)!!.parent as android.view.ViewGroup).getChildAt(1) as TextView
        assertEquals("平均分", label.text.toString())
        // Switching to course 4 reloads both numbers.
        tab.findViewById<View>(R.id.tv_course_four)!!.performClick()
        waitUntil(what = "course 4 stats") { text(R.id.tv_question_size) == "2" && text(R.id.tv_avg_score) == "96" }
        // Drains the intents started so far, so each click below is matched with its own intent.
        while (shadowOf(main).nextStartedActivity != null) Unit
        // Each entry must open WebActivity with its URL and title; the share entry passes no
        // title, so its extra reads null.
        for ((id, url, title) in listOf(Triple(R.id.iv_user_img, Api.USER_INFO_PAGE, "个人信息"),
                Triple(R.id.ll_message, Api.MESSAGE, "消息"), Triple(R.id.ll_cooperate, Api.COOPERATION, "校企合作"),
                Triple(R.id.ll_feedback, Api.FEEDBACK, "意见反馈"), Triple(R.id.ll_about, Api.ABOUT_ME, "关于我们"),
                Triple(R.id.ll_share, Api.HOME_WX_LINK, null))) {
            tab.findViewById<View>(id)!!.performClick()
            val intent = shadowOf(main).nextStartedActivity
            assertEquals(WebActivity::class.java.name, intent.component!!.className)
            assertEquals(url, intent.getStringExtra(Constant.URL))
            assertEquals(title, intent.getStringExtra(Constant.TITLE))
        }
    }

    @Test
    fun logOut() {
        val token = userTab()
        // The local state is cleared at once, as the checks right after the click show, while the
        // server side is polled because the logout request lands later.
        tab.findViewById<View>(R.id.tv_logout)!!.performClick()
        assertEquals("", text(R.id.tv_user_name))
        assertEquals("-", text(R.id.tv_vip))
        assertEquals(View.GONE, tab.findViewById<View>(R.id.tv_logout)!!.visibility)
        assertEquals("", Constant.TOKEN.spGetUserStr())
        assertFalse(App.app.isLogin)
        waitUntil(what = "LOGOUT") { serverProfile(token).getString("status") == "fail" }
        assertEquals("未登录", serverProfile(token).getString("info"))
    }
}
