/*
 * Checks the tools around the question screen. Each test opens QuestionActivity through open()
 * with SOURCE, TYPE and DATA extras and waits for the total-size label. The current page fragment
 * is found by matching its INDEX argument to the pager position. The tests cover the display
 * settings popup and how ConfigManager keeps them, voice playback checked on the fragment's
 * private MediaPlayer against URLs built from Backend.url, the image preview, a report read back
 * from the stub server's state.json, the slide guide, and the popup for an empty favourites list.
 */
package com.bratero.otkal.question

import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.media.MediaPlayer
import android.os.SystemClock
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.Backend
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.loggedInUser
import com.bratero.otkal.screenTexts
import com.bratero.otkal.settle
import com.bratero.otkal.tapText
import com.bratero.otkal.ui.activity.PreviewImageActivity
import com.bratero.otkal.ui.activity.QuestionActivity
import com.bratero.otkal.ui.activity.TestActivity
import com.bratero.otkal.ui.fragment.QuestionFragment
import com.bratero.otkal.ui.fragment.TestFragment
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.viewWithText
import com.bratero.otkal.waitUntil
import com.bratero.otkal.windows
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** Display settings, read aloud, question image, report, guide and empty list. */
@RunWith(RobolectricTestRunner::class)
class QuestionToolsTest {
    /**
     * The Robolectric application, fetched again on each access.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() = Backend.start()

    @Test
    fun displaySettingsAreStoredAndApplied() {
        val a = open(0)
        // The slide guide that shows on the first open is dismissed first (see the guide test).
        tapText(app.getString(R.string.i_know))
        // Opens the settings popup from iv_setting and returns the newest window; each call opens
        // it again.
        fun popup(): View { a.findViewById<View>(R.id.iv_setting)!!.performClick(); settle(); return windows().last() }
        // Night mode stores style 1 and sets the night colour on both the screen root and the
        // page's scroll view.
        popup().findViewById<View>(R.id.ll_night).performClick(); settle()
        assertEquals(1, ConfigManager.getInstance().questionBgStyle)
        assertEquals(color(R.color.night_bg), bg(a.findViewById(R.id.ll_root)!!))
        assertEquals(color(R.color.night_bg), bg(page<QuestionFragment>(a).requireView().findViewById(R.id.scrollView)))
        val settings = popup()
        // sw turns auto-skip on, as asserted below.
        settings.findViewById<View>(R.id.sw).performClick()
        val bar = settings.findViewById<View>(R.id.seekBar)
        // A down and an up at x 0, the left end of the bar, store text size 0, which shows the
        // question at 20sp.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, 5f, 0))
        }
        // Eye mode replaces night mode as the stored style.
        settings.findViewById<View>(R.id.ll_eye).performClick(); settle()
        assertTrue(ConfigManager.getInstance().autoSkip)
        assertEquals(0, ConfigManager.getInstance().questionTextSize)
        assertEquals(color(R.color.eye_bg), bg(a.findViewById(R.id.ll_root)!!))
        assertEquals(sp(20f), page<QuestionFragment>(a).requireView().findViewById<TextView>(R.id.tv).textSize)
        // auto-skip: a right answer moves on to the next question
        answerRight(page<QuestionFragment>(a))
        // The skip happens after a delay, so the wait gets a 3000 ms limit.
        waitUntil(3000, "next question") { a.findViewById<ViewPager>(R.id.viewPager)!!.currentItem == 1 }
        // a new question screen starts with the stored style and size
        val again = page<QuestionFragment>(open(0)).requireView()
        assertEquals(color(R.color.eye_bg), bg(again.findViewById(R.id.scrollView)))
        assertEquals(sp(20f), again.findViewById<TextView>(R.id.tv).textSize)
    }

    @Test
    fun readAloudPlaysTheVoiceTheBackendServes() {
        // Every media source reports 60 s of audio with no preparation delay, so the players can
        // reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60000, 0) }
        val a = open(0)
        // Voice files sit under /yinpin/<type>/. Here the speaker plays 1.mp3 in answer mode,
        // 1-2.mp3 in recite mode, 1-1.mp3 from the explanation speaker, and 2-2.mp3 after
        // auto-play turns to page 2.
        val voice = Backend.url + "/yinpin/1/"
        a.findViewById<View>(R.id.iv_more)!!.performClick(); settle()
        assertPlaying(voice + "1.mp3", page<QuestionFragment>(a))
        // Fetches the same URL directly to check that the backend serves a body starting with the
        // RIFF header.
        val audio = OkHttpClient().newCall(Request.Builder().url(voice + "1.mp3").build()).execute().body()!!.bytes()
        assertEquals("RIFF", String(audio, 0, 4))
        a.findViewById<View>(R.id.ll_read)!!.performClick()
        a.findViewById<View>(R.id.iv_more)!!.performClick(); settle()
        assertPlaying(voice + "1-2.mp3", page<QuestionFragment>(a))
        page<QuestionFragment>(a).requireView().findViewById<View>(R.id.iv_speaking_answer_detail).performClick(); settle()
        assertPlaying(voice + "1-1.mp3", page<QuestionFragment>(a))
        // auto-play speaks each page the person turns to, until it is switched off
        a.findViewById<View>(R.id.iv_voice)!!.performClick()
        a.findViewById<ViewPager>(R.id.viewPager)!!.currentItem = 1; settle()
        assertPlaying(voice + "2-2.mp3", page<QuestionFragment>(a))
        a.findViewById<View>(R.id.iv_voice)!!.performClick(); settle()
        assertNull(player(page<QuestionFragment>(a)))
        // in a mock exam the speaker reads the question of the course taken
        val test = Robolectric.buildActivity(TestActivity::class.java,
            Intent(app, TestActivity::class.java).putExtra(Constant.TYPE, 4)).setup().get()
        waitUntil(what = "exam questions") { test.supportFragmentManager.fragments.isNotEmpty() }
        test.findViewById<View>(R.id.iv_more)!!.performClick(); settle()
        val exam = page<TestFragment>(test)
        assertPlaying("${Backend.url}/yinpin/4/${question(exam).ID}.mp3", exam)
    }

    @Test
    fun tappingTheQuestionImageShowsTheAssetPicture() {
        // Opens SOURCE 6 with the given DATA value; the search below looks for a question that has
        // a picture.
        val a = open(6, data = "k1s02")
        val pager = a.findViewById<ViewPager>(R.id.viewPager)!!
        // Turns the pages one at a time until a question has a non-blank pic. first throws if none
        // of the first 20 has one.
        val index = (0 until 20).first { i -> pager.currentItem = i; settle(50); question(page<QuestionFragment>(a)).pic.isNotBlank() }
        val pic = question(page<QuestionFragment>(a)).pic
        val own = page<QuestionFragment>(a).requireView().findViewById<ImageView>(R.id.iv)
        waitUntil(what = "picture on its own page") { own.drawable != null }
        own.performClick()
        val started = shadowOf(a).nextStartedActivity
        assertEquals(PreviewImageActivity::class.java.name, started.component!!.className)
        val preview = Robolectric.buildActivity(PreviewImageActivity::class.java, started).setup().get()
        val iv = preview.findViewById<ImageView>(R.id.iv)!!
        waitUntil(what = "picture of question ${index + 1}") { iv.drawable != null }
        // The asset is decoded on its own to compare with the shown bitmap, which may be scaled.
        // Only the aspect ratio, cross-multiplied to stay in integers, and the centre pixel are
        // compared.
        val asset = BitmapFactory.decodeStream(app.assets.open("jiakao/$pic"))
        val shown = (iv.drawable as BitmapDrawable).bitmap
        assertEquals(asset.width * shown.height, asset.height * shown.width)
        assertEquals(asset.getPixel(asset.width / 2, asset.height / 2), shown.getPixel(shown.width / 2, shown.height / 2))
        assertEquals(app.getString(R.string.special_practice), preview.findViewById<TextView>(R.id.tv_title)!!.text)
    }

    @Test
    fun reportingAQuestionReachesTheServer() {
        // loggedInUser returns the token that state.json maps to a user id below.
        val token = loggedInUser()
        val a = open(0, type = 4)
        page<QuestionFragment>(a).requireView().findViewById<View>(R.id.tv_report).performClick(); settle()
        tapRow(app.getString(R.string.wrong_question))
        tapRow(app.getString(R.string.the_picture_is_incorrect))
        tapText(app.getString(R.string.submit))
        waitUntil(what = "toast") { ShadowToast.getTextOfLatestToast() == "举报成功，感谢您的反馈" }
        // The stub server's state is read from target/stub-server/state.json under the otkal.root
        // property, or under the working directory when that property is unset.
        val state = JSONObject(File(System.getProperty("otkal.root") ?: ".", "target/stub-server/state.json").readText())
        val user = state.getJSONObject("tokens").getLong(token)
        val reports = state.getJSONArray("reports")
        // single fails unless exactly one report belongs to this user.
        val report = (0 until reports.length()).map { reports.getJSONObject(it) }.single { it.optLong("userId") == user }
        assertEquals(question(page<QuestionFragment>(a)).ID.toLong(), report.getLong("questionId"))
        // The two rows tapped are stored as the type list "0,2", and the course as "4" from TYPE
        // 4.
        assertEquals("0,2", report.getString("type"))
        assertEquals("4", report.getString("kemu"))
    }

    @Test
    fun guideShowsOnceAndAnEmptySourceCloses() {
        val guide = app.getString(R.string.slide_guide)
        // The guide shows on this first open and is gone after i_know.
        open(0)
        assertTrue(guide in screenTexts())
        tapText(app.getString(R.string.i_know))
        assertFalse(guide in screenTexts())
        // SOURCE 2 opens favourites; with none stored, the empty popup shows instead of the guide,
        // and ok finishes the screen.
        val a = Robolectric.buildActivity(QuestionActivity::class.java,
            Intent(app, QuestionActivity::class.java).putExtra(Constant.SOURCE, 2)).setup().get()
        val none = app.getString(R.string.temporarily_no) + app.getString(R.string.collect)
        waitUntil(what = "empty popup") { none in screenTexts() }
        assertFalse(guide in screenTexts())
        tapText(app.getString(R.string.ok))
        assertTrue(a.isFinishing)
    }

    /**
     * TYPE defaults to 1 and DATA to null. tv_total_size becomes non-empty once the questions are
     * loaded.
     */
    private fun open(source: Int, type: Int = 1, data: String? = null): QuestionActivity {
        val intent = Intent(app, QuestionActivity::class.java)
            .putExtra(Constant.SOURCE, source).putExtra(Constant.TYPE, type).putExtra(Constant.DATA, data)
        val a = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        waitUntil(what = "questions") { a.findViewById<TextView>(R.id.tv_total_size)!!.text.isNotEmpty() }
        return a
    }

    /**
     * Returns the fragment of type F whose INDEX argument equals the pager position. The reified
     * type lets QuestionFragment and TestFragment pages share this lookup.
     */
    private inline fun <reified F : Fragment> page(a: FragmentActivity): F {
        val current = a.findViewById<ViewPager>(R.id.viewPager)!!.currentItem
        return a.supportFragmentManager.fragments.filterIsInstance<F>()
            .first { it.requireArguments().getInt(Constant.INDEX) == current }
    }

    /**
     * The QuestionEntity passed to the fragment as its DATA argument.
     */
    private fun question(f: Fragment) = f.requireArguments().getParcelable<QuestionEntity>(Constant.DATA)!!

    /**
     * Taps every option flagged isCorrect, by adapter position, then presses submit only if it is
     * shown. The view holder lookup needs the row laid out, or !! throws.
     */
    private fun answerRight(f: Fragment) {
        val rows = f.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        question(f).answer.forEachIndexed { i, option ->
            if (option.isCorrect) rows.findViewHolderForAdapterPosition(i)!!.itemView.performClick()
        }
        f.requireView().findViewById<View>(R.id.btn_submit).takeIf { it.isShown }?.performClick()
    }

    /** A tap on a row's text lands on the row that handles it. */
    private fun tapRow(text: String) {
        var v: View = viewWithText(text)!!
        // Climbs the parents until it reaches a view with a click listener, which is the row that
        // handles the tap.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * Reads the fragment's private mMediaPlayer field by reflection; the result is null when no
     * player is held.
     */
    private fun player(f: Fragment) =
        f.javaClass.getDeclaredField("mMediaPlayer").apply { isAccessible = true }.get(f) as MediaPlayer?

    private fun assertPlaying(url: String, f: Fragment) {
        // The player must have [url] as its data source and be in the STARTED state.
        val shadow = shadowOf(player(f))
        assertEquals(DataSource.toDataSource(url), shadow.dataSource)
        assertEquals(ShadowMediaPlayer.State.STARTED, shadow.state)
    }

    private fun color(id: Int) = app.getColor(id)

    /**
     * The cast fails if the background is not a plain colour.
     */
    private fun bg(v: View) = (v.background as ColorDrawable).color

    /**
     * Converts [v] sp to pixels with the test display metrics, the unit that TextView.textSize
     * reports.
     */
    private fun sp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, app.resources.displayMetrics)
}
