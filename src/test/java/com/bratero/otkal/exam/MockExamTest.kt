/*
 * Robolectric tests for the mock exam. Each test goes from the course page or ExamActivity into
 * TestActivity, answers through the pager's TestFragments, reads the submit popup, and lands on
 * ExamResultActivity. The results are checked in the ExamRecord table and in the state file the
 * stub server writes. `follow` takes the next intent started on the application, asserts its
 * target class and builds that activity from it, so each step must start exactly the expected
 * screen. `answer` reads the QuestionEntity the current page was given as an argument to choose
 * right or wrong options. `submitPopup` reads the unanswered, wrong, score and verdict fields of
 * the topmost window.
 */
package com.bratero.otkal.exam

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.grantPermissions
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.screenTexts
import com.bratero.otkal.settle
import com.bratero.otkal.tapText
import com.bratero.otkal.ui.activity.ExamActivity
import com.bratero.otkal.ui.activity.ExamResultActivity
import com.bratero.otkal.ui.activity.LoginSelectActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.QuestionActivity
import com.bratero.otkal.ui.activity.ScoreLogActivity
import com.bratero.otkal.ui.activity.TestActivity
import com.bratero.otkal.ui.fragment.CourseOneFragment
import com.bratero.otkal.ui.fragment.CourseTwoFragment
import com.bratero.otkal.ui.fragment.HomeFragment
import com.bratero.otkal.ui.fragment.ScoreLogFragment
import com.bratero.otkal.ui.fragment.TestFragment
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.waitUntil
import com.bratero.otkal.windows
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/** Mock exam, its result and the score history; the exam scoring, time and statistics rules. */
@RunWith(RobolectricTestRunner::class)
class MockExamTest {
    private val app get() = App.app

    @Before
    fun start() { Backend.start(); grantPermissions() }

    @Test
    fun fullMockExamFromTheCoursePageIsScoredStoredAndSent() {
        // The returned token is later mapped, through the server's state, to the user id the
        // uploaded exam log must carry.
        val token = loggedInUser()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits for the profile answer and lets its fetches finish, because they store the
        // server's non-VIP flag; setting VIP before that would be overwritten.
        waitUntil(what = "profile") { Constant.USER_ID.spGetUserStr().isNotBlank() }
        settle(500)
        spPutUser(Constant.IS_VIP, true)
        course(main).findViewById<View>(R.id.ll_exam).performClick()
        val exam = follow(ExamActivity::class.java)
        // A course-1 exam has 100 questions.
        assertEquals(app.getString(R.string.question_x, "100"), text(exam, R.id.tv_question_size))
        // Opens the exam rules popup and dismisses it before starting the exam.
        exam.findViewById<View>(R.id.iv_question)!!.performClick(); settle()
        assertTrue(app.getString(R.string.exam_rules) in screenTexts())
        tapText(app.getString(R.string.i_know))
        exam.findViewById<View>(R.id.btn_true)!!.performClick()
        val test = follow(TestActivity::class.java)
        waitUntil(what = "questions") { text(test, R.id.tv_total_size) == "100 /" }
        settle(1500)
        // After about 1.5 s the countdown has dropped just below 45 minutes, so it reads 44:5x.
        assertTrue(text(test, R.id.tv_time).matches(Regex("44:5\\d")))
        // course 1: one point for each right answer
        (0 until 3).forEach { turnTo(test, it); answer(test, it != 1) }
        test.findViewById<View>(R.id.ll_question)!!.performClick(); settle()
        val grid = windows().last().findViewById<RecyclerView>(R.id.recyclerView)
        // Tapping cell 5 of the question-grid popup turns the pager to index 5.
        grid.findViewHolderForAdapterPosition(5)!!.itemView.performClick(); settle()
        assertEquals(5, test.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)
        assertEquals(listOf("97", "1", "2", app.getString(R.string.unsatisfactory_results)), submitPopup(test))
        tapText(app.getString(R.string.hand_in))
        val result = follow(ExamResultActivity::class.java)
        // The result screen gets the new record's row id as an extra, and the row is read back as
        // a column-name-to-string map.
        val row = db().rawQuery("SELECT * FROM ExamRecord WHERE ID = ?", arrayOf(result.intent.getLongExtra(Constant.ID, 0).toString()))
            .use { it.moveToFirst(); (0 until it.columnCount).associate { c -> it.getColumnName(c) to it.getString(c) } }
        // The stored record has course 1, 100 questions, 2 right, 1 wrong and a score of 2,
        // matching the popup.
        assertEquals(listOf("1", "100", "2", "1", "2"),
            listOf("KemuHao", "AllAnswerCount", "CorrectAnswerCount", "WrongAnswerCount", "Score").map { row[it] })
        // the exam time is written with its seconds
        val at = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(row["ExamTime"]!!)!!.time
        // The stored time must be within 5 s of now; the stored string is the failure message.
        assertTrue(row["ExamTime"], abs(System.currentTimeMillis() - at) < 5000)
        // Polls the server's test logs for the newest entry whose userId is the one the server
        // holds for this token.
        val log = waitForServer("testLogs") { it.optLong("userId") == serverState().getJSONObject("tokens").getLong(token) }
        assertEquals(row["ExamTime"], log.getString("ExamTime"))
        assertEquals(listOf(1L, 2L, 1L), listOf("KemuHao", "Score", "WrongAnswerCount").map { log.getLong(it) })
    }

    @Test
    fun resultShowsBestScoreRetakesAndReviewsWrongAnswers() {
        loggedInUser()
        // Questions with ids above 5 are marked, so the smart exam keeps only ids 1 to 5.
        db().execSQL("UPDATE kemuyi SET isError = 1 WHERE ID > 5")
        // Course 1's stored best score is 86; course 4's 98 must not show as the highest.
        db().execSQL("INSERT INTO ExamRecord (KemuHao, Score) VALUES (1, 86), (4, 98)")
        val exam = Robolectric.buildActivity(ExamActivity::class.java).setup().get()
        exam.findViewById<View>(R.id.btn_smart)!!.performClick()
        val test = follow(TestActivity::class.java)
        // the smart exam draws only the questions not yet answered right
        waitUntil(what = "questions") { text(test, R.id.tv_total_size) == "5 /" }
        // Records each page's question id while answering the first two wrong and the other three
        // right, which gives a score of 3.
        val ids = (0 until 5).map { turnTo(test, it); question(page(test)).ID.also { _ -> answer(test, it >= 2) } }
        assertEquals((1..5).toSet(), ids.toSet())
        tapText(app.getString(R.string.hand_in))
        val result = follow(ExamResultActivity::class.java)
        waitUntil(what = "result") { text(result, R.id.tv_score) == "3" }
        assertTrue(text(result, R.id.tv_time).matches(Regex("00分\\d\\d秒")))
        // The highest score shown is the stored 86, not this exam's 3 or course 4's 98.
        assertEquals(app.getString(R.string.highest) + "86" + app.getString(R.string.minute), text(result, R.id.tv_max_score))
        assertEquals(app.getString(R.string.unsatisfactory_results), text(result, R.id.tv_judge))
        result.findViewById<View>(R.id.ll_error_answer)!!.performClick()
        val review = follow(QuestionActivity::class.java)
        waitUntil(what = "wrong answers") { text(review, R.id.tv_total_size) == "2 /" }
        // The review holds exactly the two questions answered wrong, in the order they were asked.
        assertEquals(ids.take(2), review.supportFragmentManager.fragments
            .sortedBy { it.requireArguments().getInt(Constant.INDEX) }.map { question(it).ID })
        // A retake starts a new course-1 exam and finishes the result screen.
        result.findViewById<View>(R.id.ll_reload)!!.performClick()
        assertEquals(1, follow(ExamActivity::class.java).intent.getIntExtra(Constant.TYPE, 0))
        assertTrue(result.isFinishing)
    }

    @Test
    fun settingsStayUsableWhenTheSmartExamFindsNoQuestion() {
        loggedInUser()
        // Every question is marked, so the smart exam draws none; settings must still open and
        // apply on an empty exam.
        db().execSQL("UPDATE kemuyi SET isError = 1")
        val exam = Robolectric.buildActivity(ExamActivity::class.java).setup().get()
        exam.findViewById<View>(R.id.btn_smart)!!.performClick()
        val test = follow(TestActivity::class.java)
        settle(1000)
        test.findViewById<View>(R.id.iv_setting)!!.performClick(); settle()
        windows().last().findViewById<View>(R.id.ll_night).performClick(); settle()
        assertEquals(1, ConfigManager.getInstance().questionBgStyle)
    }

    @Test
    fun scoreHistoryNeedsLoginAndShowsStatisticsAndRanking() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle(500)
        // Without a login, the score history entry leads to login selection.
        course(main).findViewById<View>(R.id.ll_score).performClick()
        follow(LoginSelectActivity::class.java)
        loggedInUser()
        // Four course-1 rows (95, 90, 89, 60) and one course-4 row (100); with blank times and
        // durations the list must still show every course-1 row.
        db().execSQL("INSERT INTO ExamRecord (ExamTime, SpanTime, KemuHao, Score) VALUES " +
            "('2024-05-01 10:00:00', '30分00秒', 1, 95), ('', '', 1, 90), ('', '', 1, 89), ('', '', 1, 60), ('', '', 4, 100)")
        course(main).findViewById<View>(R.id.ll_score).performClick()
        val log = follow(ScoreLogActivity::class.java)
        val mine = log.supportFragmentManager.fragments.filterIsInstance<ScoreLogFragment>().first().requireView()
        waitUntil(what = "statistics") { text(mine, R.id.tv_count_num) == "4" }
        // best, passes (90 and more), rows of course 1 only, average without its fraction (83.5)
        assertEquals(listOf("95", "2", "83"), listOf(R.id.tv_max_score, R.id.tv_pass_count, R.id.tv_average).map { text(mine, it) })
        // The list shows the four course-1 records only.
        assertEquals(4, mine.findViewById<RecyclerView>(R.id.recyclerView).adapter!!.itemCount)
        assertEquals(1, log.findViewById<ViewPager>(R.id.viewPager)!!.currentItem)
        // The ranking page is asked for car type 0 and course 1; the stub server is expected to
        // answer it with 200.
        val rank = Backend.url + "/e/extend/pages/?name=user_rank&cartype=0&kemu=1"
        val web = log.supportFragmentManager.fragments.filterIsInstance<CourseTwoFragment>().first().requireView()
        assertEquals(rank, shadowOf(find(web, WebView::class.java)).lastLoadedUrl)
        assertEquals(200, OkHttpClient().newCall(Request.Builder().url(rank).build()).execute().code())
    }

    @Test
    fun courseFourCountsTwoPointsPassesAt90AndTimeUpLeavesOnlyHandIn() {
        // Type 4 selects course four, which has 50 questions.
        val exam = Robolectric.buildActivity(ExamActivity::class.java,
            Intent(app, ExamActivity::class.java).putExtra(Constant.TYPE, 4)).setup().get()
        assertEquals(app.getString(R.string.question_x, "50"), text(exam, R.id.tv_question_size))
        exam.findViewById<View>(R.id.btn_true)!!.performClick()
        val test = follow(TestActivity::class.java)
        waitUntil(what = "questions") { text(test, R.id.tv_total_size) == "50 /" }
        // two points for each right answer; 90 passes
        repeat(44) { turnTo(test, it); answer(test, true) }
        assertEquals(listOf("6", "0", "88", app.getString(R.string.unsatisfactory_results)), submitPopup(test))
        // Continuing closes the popup and returns to the questions.
        tapText(app.getString(R.string.continue_answer))
        turnTo(test, 44); answer(test, true)
        // One more right answer brings the score to 90 and one wrong answer leaves 4 unanswered.
        turnTo(test, 45); answer(test, false)
        // Advancing the main looper 45 minutes runs the countdown out, so the submit popup opens
        // by itself and is read without tapping submit.
        ShadowLooper.idleMainLooper(45, TimeUnit.MINUTES)
        settle()
        assertEquals(listOf("4", "1", "90", app.getString(R.string.pass_the_exam)), submitPopup(test, open = false))
        // Once time is up, the continue button is hidden and only hand-in remains.
        assertFalse(windows().last().findViewById<View>(R.id.btn_continue).isShown)
        tapText(app.getString(R.string.hand_in))
        val result = follow(ExamResultActivity::class.java)
        waitUntil(what = "verdict") { text(result, R.id.tv_judge) == app.getString(R.string.pass_the_exam) }
        // The record stores the score 90 against 50 questions.
        assertEquals("90/50", db().rawQuery("SELECT Score || '/' || AllAnswerCount FROM ExamRecord", null)
            .use { it.moveToFirst(); it.getString(0) })
    }

    private fun db() = DataBaseOpenHelper.getInstance(app, ConfigManager.getInstance().dbName, 1, ArrayList())

    private fun course(main: MainActivity): View = main.supportFragmentManager.fragments
        .filterIsInstance<HomeFragment>().first().childFragmentManager.fragments
        .filterIsInstance<CourseOneFragment>().first { it.type == 1 }.requireView()

    /**
     * Settles first so the click's start is recorded; the null-safe class check fails with the
     * missing name instead of throwing an NPE.
     */
    private fun <T : Activity> follow(c: Class<T>): T {
        settle(100)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(c.name, intent?.component?.className)
        return Robolectric.buildActivity(c, intent).setup().get()
    }

    private fun text(a: Activity, id: Int) = text(a.window.decorView, id)
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * Finds the TestFragment whose INDEX argument equals the pager's current item.
     */
    private fun page(a: FragmentActivity): TestFragment {
        val current = a.findViewById<ViewPager>(R.id.viewPager)!!.currentItem
        return a.supportFragmentManager.fragments.filterIsInstance<TestFragment>()
            .first { it.requireArguments().getInt(Constant.INDEX) == current }
    }

    private fun question(f: Fragment) = f.requireArguments().getParcelable<QuestionEntity>(Constant.DATA)!!

    private fun turnTo(a: FragmentActivity, index: Int) {
        // Turns without smooth scrolling, so the page is current at once.
        a.findViewById<ViewPager>(R.id.viewPager)!!.setCurrentItem(index, false)
    }

    /** Taps the right options, or one wrong option (plus a right one where two are needed), as a person would. */
    private fun answer(a: FragmentActivity, right: Boolean) {
        val f = page(a)
        val q = question(f)
        // A multiple-choice question is one whose result string holds more than one option.
        val multi = q.result.length > 1
        val options = q.answer.indices
        // A wrong multiple-choice pick is the first wrong option followed by the first right one;
        // with options right, wrong, right it taps index 1, then index 0.
        val picks = if (right) options.filter { q.answer[it].isCorrect }
        else listOf(options.first { !q.answer[it].isCorrect }) + if (multi) listOf(options.first { q.answer[it].isCorrect }) else listOf()
        val rows = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        for (i in picks) {
            // The option row may not be laid out yet, so the test waits for its view holder before
            // clicking.
            waitUntil(what = "option") { rows.findViewHolderForAdapterPosition(i) != null }
            rows.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        }
        // A multiple-choice answer needs an explicit submit; a single choice is taken on the tap.
        if (multi) f.requireView().findViewById<View>(R.id.btn_submit).performClick()
        settle(20)
    }

    /** Unanswered, wrong, score and verdict the submit popup shows. */
    private fun submitPopup(a: Activity, open: Boolean = true): List<String> {
        // Pass open = false when the popup is already showing, as it is when time runs out.
        if (open) { a.findViewById<View>(R.id.ll_submit)!!.performClick(); settle() }
        val p = windows().last()
        return listOf(R.id.tv_answer_num, R.id.tv_error_num, R.id.tv_score, R.id.tv_title).map { text(p, it) }
    }

    private fun serverState() =
        JSONObject(File(System.getProperty("otkal.root") ?: ".", "target/stub-server/state.json").readText())

    private fun waitForServer(list: String, match: (JSONObject) -> Boolean): JSONObject {
        var found: JSONObject? = null
        waitUntil(what = list) {
            val items = serverState().getJSONArray(list)
            // lastOrNull picks the newest matching entry, and the lambda returns true once one is
            // found.
            found = (0 until items.length()).map { items.getJSONObject(it) }.lastOrNull(match)
            found != null
        }
        return found!!
    }

    /**
     * A depth-first search that returns the first view of the class, starting with the view
     * itself, or null.
     */
    private fun <V : View> find(v: View, c: Class<V>): V? {
        if (c.isInstance(v)) return c.cast(v)
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), c)?.let { return it }
        return null
    }
}
