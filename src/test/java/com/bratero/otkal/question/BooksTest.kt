/*
 * Tests the favourites book and the wrong-question book against the kemuyi table. Questions are
 * starred or answered in QuestionActivity, and the table is read back by ID to check the isFava,
 * isError and myerror columns. CollectActivity or ErrorQuestionActivity is then opened with TYPE 1
 * to check per-chapter counts, the intents the chapter rows and the all-questions button start,
 * and the clear button. Every activity built is recorded in opened, and close tears them down in
 * reverse order after each test.
 */
package com.bratero.otkal.question

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.*
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.DataBaseOpenHelper
import com.bratero.otkal.ui.activity.CollectActivity
import com.bratero.otkal.ui.activity.ErrorQuestionActivity
import com.bratero.otkal.ui.activity.QuestionActivity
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

/** Favourites (iv_collect, CollectActivity) and the wrong-question book with its auto-remove switch. */
@RunWith(RobolectricTestRunner::class)
class BooksTest {
    /**
     * Controllers of the activities this test built, in build order. close walks the list
     * backwards so later screens are destroyed before the ones that started them.
     */
    private val opened = ArrayList<ActivityController<*>>()

    @Before fun start() = Backend.start()

    /**
     * runCatching keeps a teardown that throws from skipping the controllers after it.
     */
    @After fun close() = opened.reversed().forEach { runCatching { it.pause().stop().destroy() } }

    /**
     * The controller joins opened before setup runs, so it is still torn down if setup fails.
     */
    private fun <T : Activity> open(c: Class<T>, i: Intent) = Robolectric.buildActivity(c, i).also { opened += it }.setup().get()
    /**
     * Opens a book screen with TYPE 1 and no other extras.
     */
    private fun <T : Activity> book(c: Class<T>) = open(c, Intent(App.app, c).putExtra(Constant.TYPE, 1))

    /** The question screen [intent] starts, once its pages are loaded. */
    private fun questions(intent: Intent): QuestionActivity = open(QuestionActivity::class.java, intent).also { q ->
        waitUntil(what = "questions") { q.findViewById<ViewPager>(R.id.viewPager).adapter != null }
    }
    /**
     * The pager's page count; the adapter is non-null once questions() has returned.
     */
    private fun pages(q: QuestionActivity) = q.findViewById<ViewPager>(R.id.viewPager).adapter!!.count
    private fun title(q: QuestionActivity) = q.findViewById<TextView>(R.id.tv_title).text.toString()
    /**
     * Taps option row [option] (0-based) on the page of question [id]. Only fragments currently
     * attached to the activity are searched, so the page must be one the pager holds.
     */
    private fun answer(q: QuestionActivity, id: Int, option: Int) {
        q.supportFragmentManager.fragments.filterIsInstance<QuestionFragment>().first { it.isAdded && it.mData.ID == id }
            .requireView().findViewById<RecyclerView>(R.id.recyclerView).getChildAt(option).performClick()
        settle()
    }

    /** Taps the book's chapter row named [name] and returns the started intent. */
    private fun chapter(book: Activity, name: String): Intent {
        // Climbs from the matching text view to the RecyclerView's direct child, which is the row
        // that takes the click.
        var row: View = viewWithText(name)!!
        while (row.parent !is RecyclerView) row = row.parent as View
        row.performClick()
        return shadowOf(book).nextStartedActivity
    }
    private fun tap(book: Activity, id: Int): Intent? { book.findViewById<View>(id).performClick(); settle(); return shadowOf(book).nextStartedActivity }
    /**
     * Reads tv_num of each row currently laid out, in child order; rows not laid out are not
     * counted.
     */
    private fun counts(book: Activity) = (0 until book.findViewById<RecyclerView>(R.id.recyclerView).childCount).map {
        book.findViewById<RecyclerView>(R.id.recyclerView).getChildAt(it).findViewById<TextView>(R.id.tv_num).text.toString()
    }

    private fun db() = DataBaseOpenHelper.getInstance(App.app, ConfigManager.getInstance().dbName, 1, ArrayList())
    /**
     * [sql] is pasted in as the WHERE condition. IDs come back sorted, and the list is empty when
     * nothing matches.
     */
    private fun ids(sql: String) = db().rawQuery("SELECT ID FROM kemuyi WHERE $sql ORDER BY ID", null)
        .use { c -> generateSequence { if (c.moveToNext()) c.getInt(0) else null }.toList() }

    @Test
    fun favouritesAndTheirBook() {
        // SOURCE 0 is the full practice list. Pager position n shows question ID n+1, so positions
        // 0 and 55 map to IDs 1 and 56 below.
        val q = questions(Intent(App.app, QuestionActivity::class.java).putExtra(Constant.SOURCE, 0))
        val pager = q.findViewById<ViewPager>(R.id.viewPager)
        val star = q.findViewById<View>(R.id.iv_collect)
        star.performClick(); settle()
        assertEquals(App.app.getString(R.string.collection_successful), ShadowToast.getTextOfLatestToast())
        // Position 1 is ID 2; it is starred and then unstarred, so it is missing from the final
        // list.
        pager.currentItem = 1; settle()
        star.performClick(); settle()
        star.performClick(); settle() // a second tap takes it back out
        pager.currentItem = 55; settle()
        star.performClick(); settle()
        assertEquals(listOf(1, 56), ids("isFava = 1"))

        val book = book(CollectActivity::class.java)
        waitUntil(what = "favourites") { book.findViewById<TextView>(R.id.tv_collect).text.toString() == "2" }
        assertEquals(listOf("1", "1", "0"), counts(book)) // the last chapter, without favourites, is left out
        val one = questions(chapter(book, "道路交通信号"))
        // Title and page count are compared as a pair, so a failure reports both.
        assertEquals(App.app.getString(R.string.collect) to 1, title(one) to pages(one))
        val all = questions(tap(book, R.id.btn_question)!!)
        assertEquals(2, pages(all))
        // btn_clear removes every favourite, shows a toast and finishes the book.
        tap(book, R.id.btn_clear)
        assertEquals(emptyList<Int>(), ids("isFava = 1"))
        assertEquals(App.app.getString(R.string.clean_up_successfully), ShadowToast.getTextOfLatestToast())
        assertTrue(book.isFinishing)
    }

    @Test
    fun wrongBookRemovesRightAnswersOnlyWithTheSwitchOn() {
        // Seeds IDs 2 and 57 as wrong questions with isError 2 and myerror 1, the values a wrong
        // answer stores in QuestionTest.
        db().execSQL("UPDATE kemuyi SET isError = 2, myerror = 1 WHERE ID IN (2, 57)")
        val book = book(ErrorQuestionActivity::class.java)
        waitUntil(what = "wrong questions") { book.findViewById<TextView>(R.id.tv_error_num).text.toString() == "2" }
        assertEquals(listOf("1", "1", "0"), counts(book))
        val sw = book.findViewById<Switch>(R.id.sw)
        // The auto-remove switch starts off.
        assertFalse(sw.isChecked)

        // Switch off: a right answer (key A) leaves the question in the book.
        val request = chapter(book, "道路交通信号")
        val one = questions(request)
        assertEquals(App.app.getString(R.string.wrong_question_set) to 1, title(one) to pages(one))
        // Option 0 is key A for ID 57. The right answer lowers isError to 1, but with the switch
        // off myerror stays 1.
        answer(one, 57, 0)
        assertEquals(listOf(2, 57), ids("myerror = 1"))
        assertEquals(listOf(57), ids("isError = 1"))

        // Switch on: a right answer (key C) takes it out; the list reloads on return.
        sw.performClick()
        // The switch writes to ConfigManager at once, before any question screen reads it.
        assertTrue(ConfigManager.getInstance().autoRemoveError)
        val all = questions(tap(book, R.id.btn_question)!!)
        assertEquals(2, pages(all))
        // Option 2 is key C for ID 2. With the switch on, the right answer clears myerror, leaving
        // only 57.
        answer(all, 2, 2)
        assertEquals(listOf(57), ids("myerror = 1"))
        // Returns a cancelled result for the chapter request. This makes the book reload, and its
        // count drops from 2 to 1.
        shadowOf(book).receiveResult(request, Activity.RESULT_CANCELED, null)
        waitUntil(what = "reload") { book.findViewById<TextView>(R.id.tv_error_num).text.toString() == "1" }

        tap(book, R.id.btn_clear)
        // Clearing empties myerror for every row and finishes the book.
        assertEquals(emptyList<Int>(), ids("myerror = 1"))
        assertTrue(book.isFinishing)
    }
}
