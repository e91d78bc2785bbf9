/*
 * Runs a timed exam over a list of questions. configData reads the type and status from the intent
 * and asks the presenter for questions. onQuerySuccess then builds one TestFragment per question,
 * gives them to the pager, and starts both the countdown and the elapsed-time clock. After that,
 * pager callbacks, popups and EventBus messages handle navigation, voice playback, styling and
 * answer counts. Submitting sends the same result twice: as ContentValues to insertTest and as
 * HttpParams to submitTest. The local insert's onInsertSuccess opens the result screen and
 * finishes this activity.
 */
package com.bratero.otkal.ui.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.githang.statusbar.StatusBarCompat
import com.lzy.okgo.model.HttpParams
import com.bratero.otkal.R
import com.bratero.otkal.adapter.CommonPageAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.StackTransformer
import com.bratero.otkal.contract.TestContract
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.setBgColor
import com.bratero.otkal.extension.setLineColor
import com.bratero.otkal.extension.setStyleFontColor
import com.bratero.otkal.extension.setStyleGreenColor
import com.bratero.otkal.extension.setStyleSubColor
import com.bratero.otkal.extension.setVisible
import com.bratero.otkal.extension.spGetBoolean
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPut
import com.bratero.otkal.extension.visible
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.TestPresenter
import com.bratero.otkal.ui.fragment.TestFragment
import com.bratero.otkal.ui.popup.QuestionBootPopup
import com.bratero.otkal.ui.popup.QuestionLogPopup
import com.bratero.otkal.ui.popup.SettingPopup
import com.bratero.otkal.ui.popup.SubmitPopup
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.TimeUtils

import java.util.ArrayList
import java.util.Date

import kotlinx.android.synthetic.main.activity_test.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the listener for the pager, the click handlers and the three popups, so every popup
 * callback lands back in this activity.
 */
class TestActivity : BaseActivity(), TestContract.View,
    QuestionLogPopup.QuestionClickListener, View.OnClickListener, ViewPager.OnPageChangeListener,
    SubmitPopup.SubmitClickListener, SettingPopup.OnSettingListener {



    /**
     * Created in configData and detached in onDestroy.
     */
    private lateinit var mTestPresenter: TestPresenter

    override fun getLayoutId(): Int {
        return R.layout.activity_test
    }


    override fun initData() {

    }


    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        // Registration lets onEventBusMessage and onEventBusData receive events; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        ll_question.setOnClickListener(this)
        ll_submit.setOnClickListener(this)
        iv_more.setOnClickListener(this)
        iv_voice.setOnClickListener(this)
        iv_more.setImageResource(R.mipmap.ic_speaking)
        visible(iv_more)
        // The first argument of setPageTransformer is ViewPager's reverse-drawing-order flag, so
        // pages are drawn in reverse order only when the language setting is 0.
        viewPager.setPageTransformer(
            ConfigManager.getInstance().getLanguage() == 0,
            StackTransformer()
        )
        viewPager.addOnPageChangeListener(this)
        // Starts the shadow one pager width to the right, which is what the language-0 branch of
        // onPageScrolled gives at offset 0.
        view_shadow.translationX = viewPager.width.toFloat()
        view_shadow.setBackgroundResource(
            if (ConfigManager.getInstance().getLanguage() == 0) {
                R.mipmap.bg_page_shadow_day
            } else {
                R.mipmap.bg_page_shadow_day_right
            }
        )
        // The log popup calls onQuestionClick to jump the pager; its clear-log control is hidden
        // here, which matches the empty onClearLogClick.
        mQuestionLogPopup = QuestionLogPopup(this).apply {
            setClearLogVis(false)
            mQuestionClickListener = this@TestActivity
        }

        mSubmitPopup = SubmitPopup(this).apply {
            mSubmitClickListener = this@TestActivity
        }
        initSettingPopup()
        setStyleModel()
    }

    /**
     * Also called after every background change, so each style switch replaces the popup with a
     * newly built one.
     */
    fun initSettingPopup() {
        mSettingPopup = SettingPopup(this).apply {
            mOnSettingListener = this@TestActivity
        }
    }

    override fun configData() {
        // Must exist before the query result arrives, because onQuerySuccess appends the pages to
        // it.
        mData = mutableListOf()
        type = intent.getIntExtra(Constant.TYPE, 1)
        status = intent.getIntExtra(Constant.STATUS, 0)
        // Has to come after type is read: initCountDownTimer takes its duration from
        // getTestTime(type).
        mCountDownTimer = initCountDownTimer()
        mTestPresenter = TestPresenter(this)
        mTestPresenter.setTag(this)
        // The result comes back through onQuerySuccess or showApiError, and both of them hide the
        // loading indicator shown on the next line.
        mTestPresenter.query(this, type, status)
        loading()
        // Status 0 picks the full mock exam title; any other value picks the intelligent
        // simulation title. This title text is also passed to each fragment.
        tv_title.text = getString(if (status == 0) R.string.full_mock_exam else R.string.intelligent_simulation_test)
    }

    override fun onClearLogClick() {

    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_setting -> {
                mSettingPopup.showPopupWindow(view_line)
            }
            R.id.ll_question -> {
                mQuestionLogPopup.showPopupWindow(view_line)
            }
            R.id.ll_submit -> {
                showSubmitPopup()
            }
            R.id.iv_more -> {
                startVoice(iv_more, R.mipmap.ic_speaking)
            }
            R.id.iv_voice -> {
                // When auto play turns on, the pause icon shows and the current page starts
                // speaking; onPageSelected then restarts speech on each newly selected page while
                // the flag stays true.
                mIsAutoPlay = !mIsAutoPlay
                if (mIsAutoPlay) {
                    startVoice(iv_voice, R.mipmap.ic_pause)
                } else {
                    iv_voice.setImageResource(R.mipmap.ic_playing)
                    stopVoice()
                }
            }
        }
    }

    /**
     * Toggled only by iv_voice, and read by onPageSelected to decide whether a new page speaks
     * automatically.
     */
    private var mIsAutoPlay = false

    /**
     * Does nothing while mData is unset or empty, or when the current index is past its end. Every
     * element added to mData is a TestFragment, so the cast matches what onQuerySuccess builds.
     */
    private fun startVoice(iv: ImageView, iconRes: Int) {
        if (this::mData.isInitialized && mData.isNotEmpty() && mData.size > viewPager.currentItem) {
            (mData[viewPager.currentItem] as TestFragment).startSpeaking(iv, iconRes)
        }
    }

    /**
     * Uses the same guard as startVoice, so stopping before the questions load is a no-op.
     */
    private fun stopVoice(){

        if (this::mData.isInitialized && mData.isNotEmpty() && mData.size > viewPager.currentItem) {
            (mData[viewPager.currentItem] as TestFragment).stopSpeaking()
        }
    }


    override fun onSettingClick(v: View) {
        // The style codes are 0 for day, 2 for eye care and 1 for night. Each branch saves the
        // code, rebuilds the settings popup and restyles the header. Every click, including ids
        // not listed here, is then forwarded to the fragments.
        when (v.id) {
            R.id.ll_day -> {
                ConfigManager.getInstance().setQuestionBgStyle(0)
                mSettingPopup.dismiss()
                initSettingPopup()
                setStyleModel()
            }
            R.id.ll_eye -> {
                ConfigManager.getInstance().setQuestionBgStyle(2)
                mSettingPopup.dismiss()
                initSettingPopup()
                setStyleModel()
            }
            R.id.ll_night -> {
                ConfigManager.getInstance().setQuestionBgStyle(1)
                mSettingPopup.dismiss()
                initSettingPopup()
                setStyleModel()
            }
        }
        setFragmentSettingClick(v)
    }

    /**
     * Saves the size and then pushes it to the previous, next and current pages. For example, with
     * currentItem 3 and 30 pages, pages 2, 4 and 3 are updated. With mData empty, both index
     * checks fail and getOrNull returns null, so nothing is called.
     */
    override fun onSettingTextSize(num: Int) {
        ConfigManager.getInstance().setQuestionTextSize(num);
        if (viewPager.currentItem - 1 >= 0) {
            (mData[viewPager.currentItem - 1] as TestFragment).onSettingTextSize(num)
        }
        if (viewPager.currentItem + 1 < mData.size) {
            (mData[viewPager.currentItem + 1] as TestFragment).onSettingTextSize(num)
        }
        (mData.getOrNull(viewPager.currentItem) as? TestFragment)?.onSettingTextSize(num)
    }


    /**
     * Shared setters run first, then a branch on the style: 2 is eye care, 1 is night, and
     * anything else is day. The night branch overwrites the colours that setStyleSubColor gave
     * tv_total_size and tv_submit just above.
     */
    private fun setStyleModel() {
        setBgColor(rl_top)
        setBgColor(ll_root)
        setStyleSubColor(tv_total_size)
        setStyleGreenColor(tv_current_index)
        setLineColor(view_top_line)
        setLineColor(view_line)
        setStyleSubColor(tv_submit)
        setStyleFontColor(tv_time)
        if (ConfigManager.getInstance().getQuestionBgStyle() == 2) {
            StatusBarCompat.setStatusBarColor(
                this,
                ContextCompat.getColor(this, R.color.eye_bg)
            )
            iv_question.setImageResource(R.mipmap.ic_subject_eye)
            iv_setting.setImageResource(R.mipmap.ic_setting_eye)
            iv_submit.setImageResource(R.mipmap.ic_submit_eye)
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.font_color))
            iv_back.setImageResource(R.mipmap.ic_back_gray)
            iv_time.setImageResource(R.mipmap.ic_time)
        } else {
            if (ConfigManager.getInstance().getQuestionBgStyle() == 1) {
                StatusBarCompat.setStatusBarColor(
                    this,
                    ContextCompat.getColor(this, R.color.night_bg)
                )
                tv_title.setTextColor(ContextCompat.getColor(this, R.color.white))
                iv_back.setImageResource(R.mipmap.ic_back_white)
                iv_question.setImageResource(R.mipmap.ic_subject_night)
                iv_setting.setImageResource(R.mipmap.ic_setting_night)
                iv_submit.setImageResource(R.mipmap.ic_submit_night)
                iv_time.setImageResource(R.mipmap.ic_time_night)
                tv_total_size.setTextColor(ContextCompat.getColor(this, R.color.night_font_color))
                tv_submit.setTextColor(ContextCompat.getColor(this, R.color.night_font_color))
            } else {
                StatusBarCompat.setStatusBarColor(
                    this,
                    ContextCompat.getColor(this, R.color.white)
                )
                tv_title.setTextColor(ContextCompat.getColor(this, R.color.font_color))
                iv_back.setImageResource(R.mipmap.ic_back_gray)
                iv_question.setImageResource(R.mipmap.ic_subject)
                iv_setting.setImageResource(R.mipmap.ic_setting)
                iv_submit.setImageResource(R.mipmap.ic_submit)
                iv_time.setImageResource(R.mipmap.ic_time)
            }
        }
    }

    /**
     * 把设置点击转发给当前及相邻的 Fragment
     */
    private fun setFragmentSettingClick(v: View) {
        // On the first page, only pages 1 and 0 are notified; on the last page, only the previous
        // page and the current one.
        if (viewPager.currentItem - 1 >= 0) {
            (mData[viewPager.currentItem - 1] as TestFragment).onSettingClick(v)
        }
        if (viewPager.currentItem + 1 < mData.size) {
            (mData[viewPager.currentItem + 1] as TestFragment).onSettingClick(v)
        }
        (mData.getOrNull(viewPager.currentItem) as? TestFragment)?.onSettingClick(v)
    }


    /**
     * Question list
     */
    lateinit var questionData: List<QuestionEntity>

    /**
     * status 0 全真模拟，其他 智能模拟
     */
    private var type: Int = 1
    /**
     * Read only in configData, where it picks the title and is passed to the presenter query.
     */
    private var status: Int = 0

    override fun onSubmitSuccess(str: String) {
    }

    /**
     * Does nothing until questions have loaded, so Back or the timer shows no popup before that.
     * The total comes from ConfigManager, not from questionData.size. Example: type 1, total 100,
     * 80 correct, 10 wrong gives notSelect 10 and setData(0, 10, 10, 80). Another type with total
     * 50, 40 correct, 10 wrong gives notSelect 0 and setData(1, 50, 10, 80), because each correct
     * answer then counts twice.
     */
    private fun showSubmitPopup() {
        if (this::questionData.isInitialized) {
            //总数
            val totalSize = ConfigManager.getInstance().getQuestionSize(type)
            //未选择
            val notSelect = totalSize - mQuestionLogPopup.getErrorCount() - mQuestionLogPopup.getCorrectCount()
            //分数
            val score = if (type == 1) mQuestionLogPopup.getCorrectCount() else mQuestionLogPopup.getCorrectCount() * 2

            if (notSelect > 0) {
                mSubmitPopup.setData(0, notSelect, mQuestionLogPopup.getErrorCount(), score)
            } else {
                mSubmitPopup.setData(1, totalSize, mQuestionLogPopup.getErrorCount(), score)
            }
            mSubmitPopup.showPopupWindow()
        }
    }

    //交卷
    override fun onSubmitClick() {
        val examTime = TimeUtils.milliseconds2String(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss")
        // Elapsed time since onQuerySuccess set startTime, in milliseconds; the local record
        // stores it formatted as mm:ss.
        val intervalTime = TimeUtils.getIntervalByNow(Date(startTime), TimeUtils.TimeUnit.MSEC)
        val formatTime = TimeUtils.formatTime(intervalTime, getString(R.string.mm_ss))
        // Fields for the local insert, which share their values with the server parameters below.
        val contentValues = ContentValues().apply{
            put("ExamTime", examTime)
            put("SpanTime", formatTime)
            put("KemuHao", type)
            put("AllAnswerCount", ConfigManager.getInstance().getQuestionSize(type))
            put("CorrectAnswerCount", mQuestionLogPopup.getCorrectCount())
            put("WrongAnswerCount", mQuestionLogPopup.getErrorCount())
            put(
                "Score", if (type == 1) mQuestionLogPopup.getCorrectCount()
                else mQuestionLogPopup.getCorrectCount() * 2
            )
            put("QuestionCategorys", type)
        }
        val params = HttpParams().apply {
            put("ExamTime", examTime)
            // The server gets the elapsed time as a number in seconds, while the local record gets
            // a formatted string.
            put(
                "SpanTime", TimeUtils.getIntervalByNow(Date(startTime), TimeUtils.TimeUnit.SEC)
            )
            put("KemuHao", type)
            put("AllAnswerCount", ConfigManager.getInstance().getQuestionSize(type))
            put("CorrectAnswerCount", mQuestionLogPopup.getCorrectCount())
            put("WrongAnswerCount", mQuestionLogPopup.getErrorCount())
            put(
                "Score", if (type == 1) mQuestionLogPopup.getCorrectCount()
                else mQuestionLogPopup.getCorrectCount() * 2
            )
            put("QuestionCategorys", type)
            // Extra fields beyond the local record: the server car type and the saved user token.
            put("carttype", ConfigManager.getInstance().convertServerCarType())
            put("access_token", spGetUserStr(Constant.TOKEN))
        }

        // Both calls start at once. Navigation waits only on the local insert's onInsertSuccess,
        // while onSubmitSuccess does nothing.
        mTestPresenter.insertTest(contentValues)
        mTestPresenter.submitTest(params)
        loading()

    }

    override fun onQuestionClick(position: Int) {
        // Jumping to a page this way also goes through onPageSelected, which updates the index,
        // the log and the saved read position.
        viewPager.currentItem = position
    }


    /**
     * The shadow shows only while dragging or settling, not while idle.
     */
    override fun onPageScrollStateChanged(state: Int) {
        view_shadow.setVisible(state != ViewPager.SCROLL_STATE_IDLE)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        // With language 1, the shadow moves left by the scrolled pixels and sits one shadow width
        // to the right at offset 0. Otherwise it trails from the right edge: with a 1080 px pager
        // and a 540 px offset, translationX is 540.
        if (ConfigManager.getInstance().getLanguage() == 1) {
            if (positionOffsetPixels == 0) {
                view_shadow.translationX = -positionOffsetPixels.toFloat() + view_shadow.width
            } else {
                view_shadow.translationX = -positionOffsetPixels.toFloat()
            }
        } else {
            view_shadow.translationX = viewPager.width.toFloat() - positionOffsetPixels
        }
    }

    override fun onPageSelected(position: Int) {
        // The display is 1-based, while the popup and the saved read position both use the 0-based
        // position.
        tv_current_index.text = " ${position + 1}"
        mQuestionLogPopup.updateIndex(position)
        ConfigManager.getInstance().setReadLogIndex(position)

        if(mIsAutoPlay){
            startVoice(iv_voice,R.mipmap.ic_pause)
        }
    }

    /**
     * 题目查询成功
     */
    @SuppressLint("SetTextI18n")
    override fun onQuerySuccess(data: List<QuestionEntity>) {
        hideLoading()
        // The countdown and startTime both begin only once questions arrive, so loading time is
        // not counted in the exam.
        mCountDownTimer.start()
        startTime = System.currentTimeMillis()
        questionData = data

        mQuestionLogPopup.setData(questionData)
        // Each page gets its question, the type, its index and the title, so pager positions match
        // the indexes in questionData.
        data.indices.forEach {
            mData.add(TestFragment.getInstance(data[it], type, it, tv_title.text.toString()))
        }
        mCommonPageAdapter = CommonPageAdapter(supportFragmentManager, mData)
        viewPager.adapter = mCommonPageAdapter
        // Shows the total followed by a slash, and resets the current index to 1 for the first
        // page.
        tv_total_size.text = "${data.size} /"
        tv_current_index.text = "1"
        //首次进入弹出引导界面
        if (!spGetBoolean(Constant.QUESTION_BOOT)) {
            // The flag is saved before the guide is shown, so the guide appears only on the first
            // load.
            spPut(Constant.QUESTION_BOOT, true);
            QuestionBootPopup(this).showPopupWindow()
        }
    }


    override fun showApiError(e: ApiException) {
        // On a failed query or submit, only the loading indicator is cleared; no pages are built
        // and the timer does not start.
        hideLoading()
    }

    override fun onUpdateSuccess() {
    }

    /**
     * id is the inserted row id. It is passed to the result screen together with the wrong
     * questions and the type.
     */
    override fun onInsertSuccess(id: Long) {
        // Passes the wrong questions, the type and the inserted row id to the result screen, then
        // finishes this activity so Back cannot return to the finished exam.
        hideLoading()
        startActivity(
            Intent(this, ExamResultActivity::class.java)
                .putExtra(Constant.DATA, getErrorQuestion())
                .putExtra(Constant.TYPE, type)
                .putExtra(Constant.ID, id)
        )
        finish()
    }

    /**
     * 获取答错的题目
     */
    fun getErrorQuestion(): ArrayList<QuestionEntity> {
        // A question counts as wrong when isError is 2. The list keeps the query order and is
        // empty if nothing was answered wrong.
        val list = ArrayList<QuestionEntity>()
        questionData.forEach {
            if (it.isError == 2) {
                list.add(it)
            }
        }
        return list
    }

    override fun onDestroy() {
        super.onDestroy()
        // Without unregistering, EventBus would keep delivering events to this finished activity.
        // This method also stops the timer and detaches the presenter, which were both created in
        // configData.
        EventBus.getDefault().unregister(this)
        mTestPresenter.detachView()
        mCountDownTimer.cancel()
    }

    /**
     * 弹框
     */
    private lateinit var mSubmitPopup: SubmitPopup

    /**
     * 设置
     */
    private lateinit var mSettingPopup: SettingPopup

    /**
     * 答题日志
     */
    private lateinit var mQuestionLogPopup: QuestionLogPopup

    /**
     * 开始做题时间
     */
    private var startTime: Long = 0


    /**
     * 考试倒计时
     */
    private lateinit var mCountDownTimer: CountDownTimer

    /**
     * Total time is the configured minutes for the type, times 60 times 1000. For example, 45
     * minutes gives 2,700,000 ms, ticking every 1000 ms.
     */
    private fun initCountDownTimer(): CountDownTimer = object : CountDownTimer(
        ConfigManager.getInstance().getTestTime(type) * 60 * 1000L,
        1000
    ) {
        override fun onTick(millisUntilFinished: Long) {
            tv_time.text = TimeUtils.formatTime(millisUntilFinished)
        }

        // The timer starts only in onQuerySuccess, so questionData is set when this runs and the
        // submit popup appears. Its continue button is then hidden, leaving submission as the way
        // forward.
        override fun onFinish() {
            showSubmitPopup()
            mSubmitPopup.setBtnContinueVisi(false)
        }
    }


    override fun onBackPressed() {
        // Back never closes the screen directly; it always goes through the submit popup.
        showSubmitPopup()
    }

    /**
     * 下一题
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        // Sent when moving to the next question: the pager advances one page, and on the last page
        // the submit popup opens instead.
        if (event == Constant.EVENT_BUS_NEXT) {
            if (viewPager.currentItem < mData.size - 1) {
                viewPager.currentItem = viewPager.currentItem + 1
            } else {
                showSubmitPopup()
            }
        }
    }

    /**
     * 答题后更新日志的数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusData(event: QuestionEntity) {
        // After an answer, the log popup's markers and counts are updated from isError. On the
        // last page, the submit popup opens automatically.
        mQuestionLogPopup.updateErrorData(event.isError)
        mQuestionLogPopup.setCount(event.isError)
        if (viewPager.currentItem >= mData.size - 1) {
            showSubmitPopup()
        }
    }


    /**
     * The page list, shared with CommonPageAdapter; positions line up with questionData and with
     * the pager index.
     */
    private lateinit var mData: MutableList<Fragment>

    private lateinit var mCommonPageAdapter: CommonPageAdapter

}
