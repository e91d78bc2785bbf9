/*
 * Robolectric tests for the course page on the home tab. `open` records every controller it builds
 * so that `close` can tear them down after each test, last opened first. Each test seeds the
 * question and exam tables with SQL, opens MainActivity and finds the CourseOneFragment of the
 * wanted type among the HomeFragment's child fragments. It then checks the page's counts, progress
 * rings, banners and tips. Taps are followed through the intents the Robolectric shadows record,
 * and the question screens those intents ask for are opened to count their pages. `start` must run
 * before anything is opened, so the backend stub is up and permissions are granted when activities
 * load.
 */
package com.bratero.otkal.course

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import cn.bingoogolapple.bgabanner.BGABanner
import com.bratero.otkal.*
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.ui.activity.*
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.ui.fragment.CourseOneFragment
import com.bratero.otkal.ui.fragment.HomeFragment
import com.bratero.otkal.ui.view.CircleProgressBar
import com.bratero.otkal.utils.Constant
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The course page's summary, banners and tips; the practice entries behind the VIP check; the free trial. */
@RunWith(RobolectricTestRunner::class)
class CourseOneTest {
    /**
     * Controllers built by `open`; `close` walks them in reverse so the newest activity is paused,
     * stopped and destroyed before the one that started it.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before fun start() { Backend.start(); grantPermissions() }

    /**
     * runCatching lets one controller that fails to tear down, or is already finished, not stop
     * the others from being closed.
     */
    @After fun close() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * The controller is recorded before `setup()`, so it is still closed in `close` even if setup
     * throws.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent? = null): T =
        Robolectric.buildActivity(c, i).also { opened += it }.setup().get()

    /** Home; the user tab's profile fetches store the server's answer (never VIP), then test code makes the user VIP. */
    private fun vipHome(): MainActivity {
        loggedInUser()
        val main = open(MainActivity::class.java)
        // A non-blank stored user id shows that the profile answer has arrived and been written to
        // preferences.
        waitUntil(what = "profile") { Constant.USER_ID.spGetUserStr().isNotBlank() }
        // Lets the remaining profile fetches finish, because they store the server's non-VIP
        // answer and would overwrite the flag set on the next line.
        settle(500)
        spPutUser(Constant.IS_VIP, true)
        return main
    }

    /**
     * Opens the helper for the configured database name with version 1; the tests write their
     * fixture rows through it and read expected counts from it.
     */
    private fun db() = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
    /**
     * Returns the first column of the first row as an int, and the cursor is closed by `use`; a
     * query such as "SELECT 50" simply yields its literal, 50.
     */
    private fun count(sql: String) = db().rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }

    /**
     * `first { it.type == type }` throws if no course fragment of that type exists yet, and
     * `requireView()` throws if its view has not been created.
     */
    private fun course(main: MainActivity, type: Int): View = main.supportFragmentManager.fragments
        .filterIsInstance<HomeFragment>().first().childFragmentManager.fragments
        .filterIsInstance<CourseOneFragment>().first { it.type == type }.requireView()

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()
    /**
     * Reads CircleProgressBar's private `progress` field by reflection, so the ring's value can be
     * checked without drawing it.
     */
    private fun ring(v: View, id: Int) = CircleProgressBar::class.java.getDeclaredField("progress")
        .apply { isAccessible = true }.getInt(v.findViewById(id))

    /**
     * Returns the next started intent recorded on the application, or null when the click started
     * no activity; a null here is how the VIP redirect is detected.
     */
    private fun tap(v: View, id: Int): Intent? {
        v.findViewById<View>(id).performClick(); settle(100)
        return shadowOf(App.app).nextStartedActivity
    }

    /** Opens the question screen [intent] asks for; returns its title and page count once loaded. */
    private fun pages(intent: Intent): Pair<String, Int> {
        val q = open(QuestionActivity::class.java, intent)
        val pager = q.findViewById<ViewPager>(R.id.viewPager)
        // The questions load asynchronously, so the pager has no adapter until they are in.
        waitUntil(what = "questions") { pager.adapter != null }
        return text(q.window.decorView, R.id.tv_title) to pager.adapter!!.count
    }

    @Test
    fun summaryBannersAndTips() {
        // Question 4 gets an error mark, so the error count reads "1" and course 1's practice
        // count reads 1 of the total.
        db().execSQL("UPDATE kemuyi SET isError = 2, myerror = 1 WHERE ID = 4")
        db().execSQL("UPDATE kemuyi SET isFava = 1 WHERE ID IN (5, 6)")
        // Course 1's best score becomes 92 (the higher of 92 and 80); the 70 belongs to course 4
        // and must show only on that page.
        db().execSQL("INSERT INTO ExamRecord (KemuHao, Score) VALUES (1, 92), (1, 80), (4, 70)")
        val main = open(MainActivity::class.java)
        val one = course(main, 1)
        val four = course(main, 4)
        val total = count("SELECT COUNT(*) FROM kemuyi")
        waitUntil(what = "counts") { text(one, R.id.tv_practise) == "1/$total" }
        assertEquals("92", text(one, R.id.tv_exam))
        assertEquals("1", text(one, R.id.tv_error_num))
        assertEquals("2", text(one, R.id.tv_collect_num))
        assertTrue(one.findViewById<View>(R.id.tv_error_num).isShown)
        assertEquals(1, ring(one, R.id.circle_progress_bar)) // 1 of 138 still shows 1 %
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<CourseOneFragment>().first { it.type == 1 }
        // Feeds the fragment's callback directly: 30 practised of 100 questions sets the ring to
        // 30, and a best score of 92 sets the exam ring to 92.
        fragment.onQueryCount(CourseNumEntity(questionNum = 100, practiseNum = 30, maxScore = 92))
        assertEquals(30, ring(one, R.id.circle_progress_bar))
        assertEquals(92, ring(one, R.id.exam_progress))
        // Course 4 reads its own table and has no practised, wrong or favourite rows, so it shows
        // 0 practised and hides both badges.
        waitUntil(what = "course 4 counts") { text(four, R.id.tv_practise) == "0/${count("SELECT COUNT(*) FROM kemusi")}" }
        assertEquals("70", text(four, R.id.tv_exam))
        assertEquals(View.GONE, four.findViewById<View>(R.id.tv_error_num).visibility)
        assertEquals(View.GONE, four.findViewById<View>(R.id.tv_collect_num).visibility)

        // Banner pages of course 1; a tap opens its page.
        val banner = (one.findViewById<BGABanner>(R.id.banner).getChildAt(0) as ViewPager)
        // The banner's first child is its ViewPager, which gets an adapter with two pages once the
        // banner list has loaded.
        waitUntil(what = "banners") { banner.adapter?.count == 2 }
        // The start is recorded on the activity's shadow, not the application's, because the
        // banner page starts it from MainActivity.
        banner.getChildAt(0).performClick()
        val page = shadowOf(main).nextStartedActivity
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertTrue(page.getStringExtra(Constant.URL)!!.endsWith("name=learnflow"))

        // Driving tips and "more".
        val tips = one.findViewById<RecyclerView>(R.id.recyclerView)
        // Four tips are expected; the row at index 1 opens article id 2, and "more" opens the
        // article list.
        waitUntil(what = "tips") { tips.adapter!!.itemCount == 4 }
        assertEquals("交通标志速记方法", text(tips.getChildAt(3), R.id.tv_title))
        tips.getChildAt(1).performClick()
        assertTrue(shadowOf(main).nextStartedActivity.getStringExtra(Constant.URL)!!.endsWith("article&id=2"))
        assertTrue(tap(one, R.id.ll_more)!!.getStringExtra(Constant.URL)!!.endsWith("name=articles"))
    }

    @Test
    fun practiseIsBehindLoginAndVip() {
        val main = open(MainActivity::class.java)
        val one = course(main, 1)
        // Without a login, the practice entry starts the login selection screen.
        assertEquals(LoginSelectActivity::class.java.name, tap(one, R.id.ll_practise)!!.component!!.className)
        settle(1000) // the user tab's profile fetches answer "not logged in"
        loggedInUser()
        for (id in listOf(R.id.ll_practise, R.id.ll_exercise, R.id.ll_quick, R.id.ll_remind, R.id.ll_special)) {
            // Each denied tap switches the main pager to the VIP tab, so it is reset to the home
            // tab before the next entry is tried.
            main.findViewById<ViewPager>(R.id.viewPager).currentItem = 0
            // A logged-in but non-VIP user starts no activity from any of the five entries.
            assertNull(tap(one, id))
            assertEquals(1, main.findViewById<ViewPager>(R.id.viewPager).currentItem) // VIP tab
        }
    }

    @Test
    fun practiseSourcesGiveOnePagePerQuestion() {
        val main = vipHome()
        val one = course(main, 1)
        // Maps each entry to its expected title resource and to the SQL that gives its expected
        // page count: all of course 1, a fixed 50, the fast questions, or version 5.
        val sources = mapOf(
            R.id.ll_practise to (R.string.sequential_practice to "SELECT COUNT(*) FROM kemuyi"),
            R.id.ll_exercise to (R.string.practice_50_questions to "SELECT 50"),
            R.id.ll_quick to (R.string.quick_question to "SELECT COUNT(*) FROM kemuyi WHERE isfast > 0"),
            R.id.ll_remind to (R.string.exam_before_exam to "SELECT COUNT(*) FROM kemuyi WHERE Version is 5"))
        for ((id, source) in sources) {
            val intent = tap(one, id)!!
            assertEquals(QuestionActivity::class.java.name, intent.component!!.className)
            // Title and page count are compared as one pair, so a screen with the right count but
            // the wrong source still fails.
            assertEquals(App.app.getString(source.first) to count(source.second), pages(intent))
        }
        // Chapter practice: the chapter list, then one chapter's questions.
        val special = open(SpecialActivity::class.java, tap(one, R.id.ll_special))
        waitUntil(what = "chapters") { viewWithText("道路交通信号") != null }
        assertTrue(screenTexts().contains("28"))
        var row: View = viewWithText("道路交通信号")!!
        // Climbs from the matched text up to the row that is a direct child of the RecyclerView,
        // which is the view clicked to open the chapter.
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        val chapter = shadowOf(special).nextStartedActivity
        // The chapter intent carries the category code, and the expected page count is the number
        // of course-1 rows in that category.
        assertEquals("k1s02", chapter.getStringExtra(Constant.DATA))
        assertEquals(App.app.getString(R.string.special_practice) to
            count("SELECT COUNT(*) FROM kemuyi WHERE Category = 'k1s02'"), pages(chapter))
    }

    @Test
    fun freeTrialEndsInBuyVipPopup() {
        // No login here: the trial entry opens the question screen without a VIP check.
        val main = open(MainActivity::class.java)
        val intent = tap(course(main, 1), R.id.ll_process)!!
        val q = open(QuestionActivity::class.java, intent)
        val pager = q.findViewById<ViewPager>(R.id.viewPager)
        waitUntil(what = "trial") { pager.adapter != null }
        // The trial gives five questions, so the total reads "5 /".
        assertEquals("5 /", q.findViewById<TextView>(R.id.tv_total_size).text.toString())
        pager.currentItem = 4
        settle()
        // The fifth question (index 4) can still be viewed without the buy-VIP popup.
        assertNull(viewWithText(App.app.getString(R.string.need_buy_vip)))
        q.findViewById<View>(R.id.ll_read).performClick() // recite mode on the last question; its neighbour is the empty page
        settle()
        // Recite mode leaves the config's test mode off.
        assertFalse(ConfigManager.getInstance().testModel)
        q.findViewById<View>(R.id.iv_setting).performClick(); settle()
        windows().last().findViewById<View>(R.id.ll_night).performClick(); settle() // a style setting, then a text size
        assertEquals(1, ConfigManager.getInstance().questionBgStyle)
        // The text size is set through the activity's callback, and the config is expected to
        // store it.
        q.onSettingTextSize(1)
        assertEquals(1, ConfigManager.getInstance().questionTextSize)
        pager.currentItem = 5 // swipe past the fifth question
        settle()
        // Swiping past the fifth question snaps back to index 4 and shows the buy-VIP popup
        // instead of a sixth page.
        assertEquals(4, pager.currentItem)
        assertNotNull(viewWithText(App.app.getString(R.string.need_buy_vip)))
        tapText(App.app.getString(R.string.buy_vip))
        assertEquals(BuyVipActivity::class.java.name, shadowOf(q).nextStartedActivity.component!!.className)
    }
}
