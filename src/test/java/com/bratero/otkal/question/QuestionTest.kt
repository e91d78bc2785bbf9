/*
 * Exercises answering in QuestionActivity and what it stores. Each test opens the practice list
 * through questions(), finds the page fragment for a question ID, and taps option rows or submit.
 * It then reads isError, myerror, rightnum and wrongnum from kemuyi to see the stored result. Page
 * views are looked up again on every call because the pager rebuilds pages as it moves. Recite
 * mode, the question grid with its counts, colours, jump and clear, and the home screen's practice
 * and wrong counts are checked the same way. Controllers are recorded in opened and destroyed in
 * reverse order after each test.
 */
package com.bratero.otkal.question

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.*
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.ui.activity.ErrorQuestionActivity
import com.bratero.otkal.ui.activity.MainActivity
import com.bratero.otkal.ui.activity.QuestionActivity
import com.bratero.otkal.ui.fragment.CourseOneFragment
import com.bratero.otkal.ui.fragment.HomeFragment
import com.bratero.otkal.ui.fragment.QuestionFragment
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
import org.robolectric.shadows.ShadowToast

/** Answering (grading, stored result, auto-skip), recite mode, the question grid; home counts after it. */
@RunWith(RobolectricTestRunner::class)
class QuestionTest {
    private val opened = ArrayList<ActivityController<*>>()
    /**
     * The question screen from the latest questions() call; the page helpers below all read from
     * it.
     */
    private lateinit var q: QuestionActivity

    @Before fun start() = Backend.start()

    @After fun close() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * Records the controller before setup so close always tears it down. Returns the controller so
     * a test can drive its lifecycle.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent? = null) =
        Robolectric.buildActivity(c, i).also { opened += it }.setup()

    /**
     * Defaults to the practice list, SOURCE 0. It waits for the pager adapter because questions
     * load after setup.
     */
    private fun questions(intent: Intent = Intent(App.app, QuestionActivity::class.java).putExtra(Constant.SOURCE, 0)) {
        q = open(QuestionActivity::class.java, intent).get()
        waitUntil(what = "questions") { pager().adapter != null }
    }

    private fun pager() = q.findViewById<ViewPager>(R.id.viewPager)
    /**
     * Moves without animation, so the target page is current once settle returns. Position n shows
     * question n+1; for example, go(17) brings up question 18.
     */
    private fun go(index: Int) { pager().setCurrentItem(index, false); settle() }
    /**
     * Finds the view of the attached page for question [id]. first throws if the pager does not
     * currently hold that page.
     */
    private fun page(id: Int) = q.supportFragmentManager.fragments.filterIsInstance<QuestionFragment>()
        .first { it.isAdded && it.mData.ID == id }.requireView()
    private fun options(id: Int) = page(id).findViewById<RecyclerView>(R.id.recyclerView)
    /**
     * Taps each listed option of question [id] in turn, with a short settle after each so every
     * tap is handled before the next.
     */
    private fun tap(id: Int, vararg options: Int) = options.forEach { options(id).getChildAt(it).performClick(); settle(100) }
    private fun submit(id: Int) { page(id).findViewById<View>(R.id.btn_submit).performClick(); settle() }
    /**
     * An option counts as marked when its iv_index icon is visible. Right and wrong picks both
     * show it, and so does the right option after a wrong answer.
     */
    private fun marked(id: Int, option: Int) = options(id).getChildAt(option).findViewById<View>(R.id.iv_index).visibility == View.VISIBLE
    private fun key(id: Int) = page(id).findViewById<TextView>(R.id.tv_answer).text.toString()
    private fun answerShown(id: Int) = page(id).findViewById<View>(R.id.ll_answer).isShown

    private fun db() = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
    /**
     * Returns the first column of the only row, as a COUNT query gives.
     */
    private fun count(sql: String) = db().rawQuery(sql, null).use { it.moveToFirst(); it.getInt(0) }
    /** isError, myerror, rightnum, wrongnum of question [id]. */
    private fun row(id: Int) = db().rawQuery("SELECT isError, myerror, rightnum, wrongnum FROM kemuyi WHERE ID = $id", null)
        .use { it.moveToFirst(); listOf(it.getInt(0), it.getInt(1), it.getInt(2), it.getInt(3)) }

    @Test
    fun answersAreGradedShownAndStored() {
        // Set before the screen opens, so the first right answer already skips.
        ConfigManager.getInstance().autoSkip = true
        questions()
        // Single choice (key D), right: stored, key and explanation shown, then the next page.
        tap(1, 3)
        // A right answer stores isError 1, myerror 0, rightnum 1, wrongnum 0.
        assertEquals(listOf(1, 0, 1, 0), row(1))
        assertTrue(answerShown(1))
        assertEquals("答案：D", key(1))
        // Waits past the skip delay; the pager has moved from position 0 to 1.
        settle(700)
        assertEquals(1, pager().currentItem)
        // Single choice (key C), wrong: into the wrong book, the right option marked, no skip, no second try.
        tap(2, 0)
        // A wrong answer stores isError 2, myerror 1, wrongnum 1.
        assertEquals(listOf(2, 1, 0, 1), row(2))
        assertTrue(marked(2, 0) && marked(2, 2) && !marked(2, 1))
        assertEquals("答案：C", key(2))
        assertTrue(page(2).findViewById<View>(R.id.tv_answer_detail).isShown)
        // Tapping the right option after grading changes nothing: the row is unchanged and the
        // pager stays on position 1.
        tap(2, 2)
        settle(700)
        assertEquals(listOf(2, 1, 0, 1), row(2))
        assertEquals(1, pager().currentItem)
        // Multiple choice (key AD): one option is not enough; then right.
        go(17)
        tap(18, 0)
        // One pick on a multiple-choice question is refused with a toast, and the row stays all
        // zero.
        submit(18)
        assertEquals(App.app.getString(R.string.please_select_at_least_two_options), ShadowToast.getTextOfLatestToast())
        assertEquals(listOf(0, 0, 0, 0), row(18))
        tap(18, 3)
        submit(18)
        assertEquals(listOf(1, 0, 1, 0), row(18))
        // Multiple choice wrong: a missing option (key ACD) and an extra one (key BCD).
        go(18)
        // A and C against the key ACD is one option short, so it is graded wrong.
        tap(19, 0, 2)
        submit(19)
        assertEquals(listOf(2, 1, 0, 1), row(19))
        go(20)
        // All four options against the key BCD is one option too many, so it is also wrong.
        tap(21, 0, 1, 2, 3)
        submit(21)
        assertEquals(listOf(2, 1, 0, 1), row(21))
        // Keeps the icon drawable state of wrong pick A, to compare once the page has been
        // rebuilt.
        val wrongPick = options(21).getChildAt(0).findViewById<ImageView>(R.id.iv_index).drawable.constantState
        go(23); go(20) // the page is built anew and shows the stored picks again
        assertTrue(answerShown(21) && (0..3).all { marked(21, it) })
        assertFalse(page(21).findViewById<View>(R.id.btn_submit).isShown)
        assertEquals(wrongPick, options(21).getChildAt(0).findViewById<ImageView>(R.id.iv_index).drawable.constantState)
        // Judge: key Y answered "right", key N answered "right".
        go(21)
        // Option 0 is the "right" choice; with key Y it is graded right.
        tap(22, 0)
        assertEquals(listOf(1, 0, 1, 0), row(22))
        assertEquals("答案：正确", key(22))
        go(22)
        tap(23, 0)
        assertEquals(listOf(2, 1, 0, 1), row(23))
        assertEquals("答案：错误", key(23))
    }

    @Test
    fun reciteModeShowsTheKeyWithoutAnswering() {
        questions()
        // ll_read turns on recite mode, which shows the key and marks the right option with
        // nothing answered.
        q.findViewById<View>(R.id.ll_read).performClick()
        settle()
        assertTrue(answerShown(1))
        assertEquals("答案：D", key(1))
        assertTrue(marked(1, 3) && !marked(1, 0))
        // Taps in recite mode are not graded, so the row stays zero.
        tap(1, 0)
        assertEquals(listOf(0, 0, 0, 0), row(1))
        // ll_test returns to answer mode and hides the key and mark. The next tap is graded wrong,
        // giving isError 2.
        q.findViewById<View>(R.id.ll_test).performClick()
        settle()
        assertFalse(answerShown(1))
        assertFalse(marked(1, 3))
        tap(1, 0)
        assertEquals(2, row(1)[0])
    }

    @Test
    fun gridShowsColoursCountsJumpsAndClears() {
        questions()
        // Question 1 right and question 2 wrong leave grid cells 0, 1 and 2 as right, wrong and
        // unanswered.
        tap(1, 3)
        go(1)
        tap(2, 0)
        // Opens the grid popup from ll_question and returns the newest window, which is the popup.
        fun grid(): View {
            q.findViewById<View>(R.id.ll_question).performClick(); settle()
            return windows().last()
        }
        fun colour(grid: View, i: Int) = grid.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(i)
            .findViewById<TextView>(R.id.tv_content).currentTextColor
        // Resolves a colour resource against the question screen, for comparing with the cell text
        // colours.
        fun colour(res: Int) = ContextCompat.getColor(q, res)
        var grid = grid()
        assertEquals("1", grid.findViewById<TextView>(R.id.tv_correct_count).text.toString())
        assertEquals("1", grid.findViewById<TextView>(R.id.tv_error_count).text.toString())
        assertEquals(listOf(colour(R.color.app_color), colour(R.color.answer_red), colour(R.color.font_color)),
            (0..2).map { colour(grid, it) })
        // Cell 9 closes the grid and jumps to pager position 9, which the index label shows as 10.
        grid.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(9).performClick()
        settle()
        assertFalse(grid.isShown)
        assertEquals(9, pager().currentItem)
        assertEquals("10", q.findViewById<TextView>(R.id.tv_current_index).text.toString().trim())
        grid = grid()
        // tv_clear_log resets every answered row, so no row keeps isError above 0.
        grid.findViewById<View>(R.id.tv_clear_log).performClick()
        settle()
        assertEquals(0, count("SELECT COUNT(*) FROM kemuyi WHERE isError > 0"))
        assertFalse(answerShown(10)) // the page now shown stays unanswered
        grid = grid()
        // After clearing, both grid counts read 0 and cell 0 goes back to the unanswered colour.
        assertEquals("0" to "0", grid.findViewById<TextView>(R.id.tv_correct_count).text.toString() to
            grid.findViewById<TextView>(R.id.tv_error_count).text.toString())
        assertEquals(colour(R.color.font_color), colour(grid, 0))
    }

    @Test
    fun homeCountsFollowTheAnswers() {
        // A user is logged in before home opens; the wait below holds until the profile's user id
        // is stored.
        loggedInUser()
        val home = open(MainActivity::class.java)
        waitUntil(what = "profile") { Constant.USER_ID.spGetUserStr().isNotBlank() }
        settle(500)
        spPutUser(Constant.IS_VIP, true) // test code alone makes the user VIP
        // Gets the type-1 CourseOneFragment from HomeFragment's child fragments; its view holds
        // the practice and wrong-question counts.
        val course = home.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().first()
            .childFragmentManager.fragments.filterIsInstance<CourseOneFragment>().first { it.type == 1 }.requireView()
        // Returns a label's text, or "-" when the label is hidden, so a hidden count differs from
        // an empty one.
        fun shown(id: Int) = course.findViewById<TextView>(id).let { if (it.isShown) it.text.toString() else "-" }
        // The practice label reads answered/total, where total is the kemuyi row count.
        val total = count("SELECT COUNT(*) FROM kemuyi")
        waitUntil(what = "counts") { shown(R.id.tv_practise) == "0/$total" }
        assertEquals("-", shown(R.id.tv_error_num))
        // With no wrong questions, the wrong entry shows a toast and starts no screen.
        course.findViewById<View>(R.id.ll_error).performClick()
        assertEquals(App.app.getString(R.string.no_wrong_set_of_questions), ShadowToast.getTextOfLatestToast())

        course.findViewById<View>(R.id.ll_practise).performClick()
        val practise = shadowOf(home.get()).nextStartedActivity
        // Home is paused and stopped while the practice screen runs, as it would be under a screen
        // opened over it.
        home.pause().stop()
        questions(practise)
        // Question 1 with option 0 (key D) is wrong, and question 2 with option 2 (key C) is
        // right: 2 answered, 1 wrong.
        tap(1, 0)
        go(1)
        tap(2, 2)
        // Takes the practice controller out of opened and destroys it now, so close does not
        // destroy it a second time.
        opened.removeAt(opened.size - 1).pause().stop().destroy()
        // Bringing home back makes it recount, so 0/total becomes 2/total and the wrong count 1.
        home.restart().start().resume()
        waitUntil(what = "new counts") { shown(R.id.tv_practise) == "2/$total" }
        assertEquals("1", shown(R.id.tv_error_num))
        settle(500)
        spPutUser(Constant.IS_VIP, true) // the resumed user tab fetched the (non-VIP) profile again
        course.findViewById<View>(R.id.ll_error).performClick()
        // With one wrong question stored, the entry now starts ErrorQuestionActivity.
        assertEquals(ErrorQuestionActivity::class.java.name, shadowOf(home.get()).nextStartedActivity.component!!.className)
    }
}
