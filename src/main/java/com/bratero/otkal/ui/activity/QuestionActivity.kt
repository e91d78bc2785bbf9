/*
 * Runs a question-practice screen. configData reads a source code and a table type from the
 * intent, builds an SQL clause and asks QuestionPresenter for rows, and onQuerySuccess turns each
 * returned QuestionEntity into a QuestionFragment page of the ViewPager. Display style, text size,
 * test or read mode and the last read index live in the shared ConfigManager, and changes to them
 * are pushed only to the current page and its two neighbours. Favourite toggles, log clearing and
 * result counts go through the presenter, which answers through the QuestionContract.View
 * callbacks. EventBus messages from pages advance to the next question or refresh the counts, so
 * the register in configView must be matched by the unregister in onDestroy.
 */
package com.bratero.otkal.ui.activity

import android.annotation.SuppressLint
import android.content.ContentValues
import android.view.View
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.CommonPageAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.StackTransformer
import com.bratero.otkal.contract.QuestionContract
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.entity.QuestionResultCountEntity
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.invisible
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.setBgColor
import com.bratero.otkal.extension.setCollectImg
import com.bratero.otkal.extension.setLineColor
import com.bratero.otkal.extension.setStyleColor
import com.bratero.otkal.extension.setStyleGreenColor
import com.bratero.otkal.extension.setStyleSubColor
import com.bratero.otkal.extension.setVisible
import com.bratero.otkal.extension.showBuyVipPopup
import com.bratero.otkal.extension.spGetBoolean
import com.bratero.otkal.extension.spPut
import com.bratero.otkal.extension.toast
import com.bratero.otkal.extension.visible
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.QuestionPresenter
import com.bratero.otkal.ui.fragment.EmptyFragment
import com.bratero.otkal.ui.fragment.QuestionFragment
import com.bratero.otkal.ui.popup.HintAlertPopup
import com.bratero.otkal.ui.popup.QuestionBootPopup
import com.bratero.otkal.ui.popup.QuestionLogPopup
import com.bratero.otkal.ui.popup.SettingPopup
import com.bratero.otkal.utils.Constant

import kotlinx.android.synthetic.main.activity_question.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class QuestionActivity : BaseActivity(), ViewPager.OnPageChangeListener, QuestionContract.View, View.OnClickListener, QuestionLogPopup.QuestionClickListener, SettingPopup.OnSettingListener {
    /**
     * Query mode from the intent: 0 to 9 pick a practice set, and -1 is the trial, which also gets
     * a trailing EmptyFragment page.
     */
    private var source = 0
    /**
     * 1 selects TABLE_COURSE_ONE; any other value selects TABLE_COURSE_FOUR.
     */
    private var type = 1
    private var tableName = ""
    private lateinit var mQuestionPresenter: QuestionPresenter
    /**
     * Rows behind the pages, so index i here matches page i in mData; it is only assigned when a
     * query returns at least one row.
     */
    private lateinit var questionData: List<QuestionEntity>
    private lateinit var mQuestionLogPopup: QuestionLogPopup
    private lateinit var mSettingPopup: SettingPopup
    /**
     * One QuestionFragment per question, plus an EmptyFragment at the end when source is -1.
     */
    private lateinit var mData: MutableList<Fragment>
    private lateinit var mCommonPageAdapter: CommonPageAdapter
    /**
     * While true, each newly selected page starts reading its question aloud.
     */
    private var mIsAutoPlay = false
    /**
     * Kept after configData so later result-count queries reuse the same filter as the question
     * query.
     */
    private var sqlWhere = ""
    /**
     * Set while the buy popup from the trial's last page is open, so the page change it causes
     * does not start speech.
     */
    private var mIsShowPopup = false
    override fun getLayoutId(): Int {
        return R.layout.activity_question
    }

    override fun initData() {
    }

    override fun configView() {
        EventBus.getDefault().register(this)
        iv_back.setOnClickListener(this)
        ll_test.setOnClickListener(this)
        ll_read.setOnClickListener(this)
        iv_setting.setOnClickListener(this)
        ll_question.setOnClickListener(this)
        iv_collect.setOnClickListener(this)
        iv_more.setOnClickListener(this)
        iv_voice.setOnClickListener(this)
        iv_more.setImageResource(R.mipmap.ic_speaking)
        iv_more.visible()
        // With language 0 the transformer draws pages in reverse order; the shadow image below is
        // also chosen by language.
        viewPager.setPageTransformer(ConfigManager.getInstance().language == 0, StackTransformer())
        viewPager.addOnPageChangeListener(this)
        // Starts the shadow at the pager's width, the same place the non-language-1 branch of
        // onPageScrolled puts it at offset 0.
        view_shadow.translationX = viewPager.width.toFloat()
        view_shadow.setBackgroundResource(if (ConfigManager.getInstance().language == 0) {
            R.mipmap.bg_page_shadow_day
        } else {
            R.mipmap.bg_page_shadow_day_right
        })
        mQuestionLogPopup = QuestionLogPopup(this)
        mQuestionLogPopup.mQuestionClickListener = this
        initSettingPopup()
        setStyleModel()
    }

    /**
     * Called again after each style change in onSettingClick, so the popup is always a new
     * instance created after questionBgStyle was set.
     */
    fun initSettingPopup() {
        mSettingPopup = SettingPopup(this)
        mSettingPopup.mOnSettingListener = this
    }


    @SuppressLint("SetTextI18n")
    override fun configData() {
        source = intent.getIntExtra(Constant.SOURCE, 0)
        type = intent.getIntExtra(Constant.TYPE, 1)
        tableName = if (type == 1) {
            Constant.TABLE_COURSE_ONE
        } else {
            Constant.TABLE_COURSE_FOUR
        }
        mData = ArrayList()
        mQuestionPresenter = QuestionPresenter(this, this)
        // The loading indicator is hidden again in onQuerySuccess or showApiError.
        loading()
        when (source) {
            0 -> {
                // 按顺序练习
                sqlWhere = ""
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.sequential_practice)
            }
            1 -> {
                // 错题再来
                ll_test_model.gone()
                // Retry mode takes its rows from the intent instead of the database; a missing
                // list becomes empty, which leads to the no-data popup. Clearing the log is hidden
                // here.
                onQuerySuccess(intent.getParcelableArrayListExtra(Constant.DATA)?: arrayListOf())
                mQuestionLogPopup.setClearLogVis(false)
                tv_title.text = getString(R.string.wrong_question_set)
            }
            2 -> {
                // 收藏题目
                sqlWhere = "WHERE isFava is 1"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.collect)
            }
            3 -> {
                // 错题集
                sqlWhere = "WHERE myerror is 1"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.wrong_question_set)
            }
            4 -> {
                // 错题集专项练习
                sqlWhere = "WHERE myerror is 1 AND Category LIKE '%" + intent.getStringExtra(Constant.DATA)?.replace("'", "''") + "%'"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.wrong_question_set)
            }
            5 -> {
                // 收藏的专项练习
                sqlWhere = "WHERE isFava is 1 AND Category LIKE '%" + intent.getStringExtra(Constant.DATA)?.replace("'", "''") + "%'"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.collect)
            }
            6 -> {
                // 专项练习
                sqlWhere = "WHERE Category LIKE '%" + intent.getStringExtra(Constant.DATA)?.replace("'", "''") + "%'"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.special_practice)
            }
            7 -> {
                // 50道随机题目
                sqlWhere = "ORDER BY RANDOM() LIMIT 50"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.practice_50_questions)
            }
            8 -> {
                // 关于速度答题
                sqlWhere = "WHERE isfast > 0"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.quick_question)
            }
            9 -> {
                sqlWhere = "WHERE Version is 5"
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.exam_before_exam)
            }
            -1 -> {
                // 免费体验
                sqlWhere = " LIMIT 5 "
                mQuestionPresenter.query(this, tableName, sqlWhere, source)
                tv_title.text = getString(R.string.experience)
            }
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> finish()
            R.id.ll_test -> {
                // The mode is stored in the shared ConfigManager; onDestroy sets it back to true.
                ConfigManager.getInstance().testModel = true
                view_test.visible()
                view_read.invisible()
                updateTestModel(true)
                setTestModelText()
            }
            R.id.ll_read -> {
                ConfigManager.getInstance().testModel = false
                view_test.invisible()
                view_read.visible()
                updateTestModel(false)
                setTestModelText()
            }
            R.id.iv_setting -> {
                //设置
                mSettingPopup.showPopupWindow(view_line)
            }
            R.id.ll_question -> {
                // 题号列表
                mQuestionLogPopup.showPopupWindow(view_line)
            }
            R.id.iv_collect -> {
                // 添加收藏
                if (this::questionData.isInitialized) {
                    val values = ContentValues()
                    // The entity is flipped in memory before the update is sent, and
                    // onUpdateSuccess reads this flipped value to redraw the icon and decide on
                    // the toast.
                    questionData[viewPager.currentItem].isFava = if (questionData[viewPager.currentItem].isFava == 1) 0 else 1
                    values.put("isFava", questionData[viewPager.currentItem].isFava)
                    mQuestionPresenter.update(tableName, questionData[viewPager.currentItem].ID, values)
                }
            }
            R.id.iv_more -> {
                startVoice(iv_more, R.mipmap.ic_speaking)
            }
            R.id.iv_voice -> {
                // Turning auto-play off stops the current page; turning it on reads the current
                // page now and each later selected page in onPageSelected.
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

    private fun startVoice(iv: ImageView, iconRes: Int) {
        // Skips the call before pages exist or when the current index is past the end of the list.
        if (this::mData.isInitialized && mData.isNotEmpty() && mData.size > viewPager.currentItem) {
            (mData[viewPager.currentItem] as QuestionFragment).startSpeaking(iv, iconRes)
        }
    }

    private fun stopVoice() {
        if (this::mData.isInitialized && mData.isNotEmpty() && mData.size > viewPager.currentItem) {
            (mData[viewPager.currentItem] as QuestionFragment).stopSpeaking()
        }
    }

    override fun onSettingClick(v: View) {
        when (v.id) {
            R.id.ll_day -> {
                ConfigManager.getInstance().questionBgStyle = 0
                mSettingPopup.dismiss()
                // After questionBgStyle changes, the open popup is dismissed and replaced so the
                // next one is created under the new style.
                initSettingPopup()
                setStyleModel()
                iv_collect.setCollectImg(questionData[viewPager.currentItem].isFava)
            }
            R.id.ll_night -> {
                ConfigManager.getInstance().questionBgStyle = 1
                mSettingPopup.dismiss()
                initSettingPopup()
                setStyleModel()
                iv_collect.setCollectImg(questionData[viewPager.currentItem].isFava)
            }
            R.id.ll_eye -> {
                //护眼模式
                ConfigManager.getInstance().questionBgStyle = 2
                mSettingPopup.dismiss()
                initSettingPopup()
                setStyleModel()
            }
        }
        // Every setting click, not only the three style ids, is also forwarded to the live pages.
        setFragmentSettingClick(v)
    }

    override fun onSettingTextSize(num: Int) {
        ConfigManager.getInstance().questionTextSize = num
        // The size is stored first, then only the previous, current and next pages are told.
        if (viewPager.currentItem - 1 >= 0) {
            (mData[viewPager.currentItem - 1] as QuestionFragment).onSettingTextSize(num)
        }
        if (viewPager.currentItem + 1 < mData.size) {
            (mData[viewPager.currentItem + 1] as? QuestionFragment)?.onSettingTextSize(num)
        }
        (mData.getOrNull(viewPager.currentItem) as? QuestionFragment)?.onSettingTextSize(num)
    }

    /**
     * 设置模式
     */
    private fun setStyleModel() {
        // Recolours the shared views from the stored style, then the branches below set the icons
        // and colours that differ per style.
        rl_top.setBgColor()
        ll_root.setBgColor()
        tv_total_size.setStyleSubColor()
        tv_current_index.setStyleGreenColor()
        view_top_line.setLineColor()
        view_line.setLineColor()
        if (this::questionData.isInitialized) {
            iv_collect.setCollectImg(questionData[viewPager.currentItem].isFava)
        } else {
            iv_collect.setCollectImg(0)
        }
        setTestModelText()
        // questionBgStyle 2 is the eye-care style set by ll_eye, 1 is the night style set by
        // ll_night, and any other value is the day style.
        if (ConfigManager.getInstance().questionBgStyle == 2) {
            // 护眼模式
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.eye_bg))
            iv_question.setImageResource(R.mipmap.ic_subject_eye)
            iv_setting.setImageResource(R.mipmap.ic_setting_eye)
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.font_color))
            iv_back.setImageResource(R.mipmap.ic_back_gray)
        } else if (ConfigManager.getInstance().questionBgStyle == 1) {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.night_bg))
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.white))
            iv_back.setImageResource(R.mipmap.ic_back_white)
            iv_question.setImageResource(R.mipmap.ic_subject_night)
            iv_setting.setImageResource(R.mipmap.ic_setting_night)
            // Only the night branch overrides the total-size colour set by setStyleSubColor above.
            tv_total_size.setTextColor(ContextCompat.getColor(this, R.color.night_font_color))
        } else {
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
            tv_title.setTextColor(ContextCompat.getColor(this, R.color.font_color))
            iv_back.setImageResource(R.mipmap.ic_back_gray)
            iv_question.setImageResource(R.mipmap.ic_subject)
            iv_setting.setImageResource(R.mipmap.ic_setting)
        }
    }

    private fun setTestModelText() {
        if (ConfigManager.getInstance().questionBgStyle == 1) {
            view_test.setBackgroundColor(ContextCompat.getColor(this, R.color.night_green))
            view_read.setBackgroundColor(ContextCompat.getColor(this, R.color.night_green))
        } else {
            view_test.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
            view_read.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
        }
        // Exactly one of the two labels is highlighted, following testModel.
        tv_test.setStyleColor(ConfigManager.getInstance().testModel)
        tv_read.setStyleColor(!ConfigManager.getInstance().testModel)
    }

    private fun setFragmentSettingClick(v: View) {
        // Only the previous, current and next pages receive the click.
        if (viewPager.currentItem - 1 >= 0) {
            (mData[viewPager.currentItem - 1] as QuestionFragment).onSettingClick(v)
        }
        if (viewPager.currentItem + 1 < mData.size) {
            (mData[viewPager.currentItem + 1] as? QuestionFragment)?.onSettingClick(v)
        }
        (mData.getOrNull(viewPager.currentItem) as? QuestionFragment)?.onSettingClick(v)
    }


    /**
     * 答题模式切换
     */
    private fun updateTestModel(isTest: Boolean) {
        // Same three-page reach: the previous, current and next pages switch mode.
        if (viewPager.currentItem - 1 >= 0) {
            (mData[viewPager.currentItem - 1] as QuestionFragment).updateTestModel(isTest)
        }
        if (viewPager.currentItem + 1 < mData.size) {
            (mData[viewPager.currentItem + 1] as? QuestionFragment)?.updateTestModel(isTest)
        }
        (mData.getOrNull(viewPager.currentItem) as? QuestionFragment)?.updateTestModel(isTest)
    }

    /**
     * 重置页面
     */
    fun resetStatus() {
        // Applies resetStatus to the previous, current and next pages only.
        if (viewPager.currentItem - 1 >= 0) {
            (mData[viewPager.currentItem - 1] as QuestionFragment).resetStatus()
        }
        if (viewPager.currentItem + 1 < mData.size) {
            (mData[viewPager.currentItem + 1] as? QuestionFragment)?.resetStatus()
        }
        (mData.getOrNull(viewPager.currentItem) as? QuestionFragment)?.resetStatus()
    }

    /**
     * 题目列表点击
     */
    override fun onQuestionClick(position: Int) {
        // Changing the page here runs onPageSelected, which updates the counter, the saved index
        // and the favourite icon.
        viewPager.currentItem = position
    }

    /**
     * 清除日志
     */
    override fun onClearLogClick() {
        // The database log is cleared through the presenter and onClearLogSuccess then zeroes the
        // counts; the in-memory rows are reset in step so pages show no answers without a reload.
        mQuestionPresenter.clearLog(tableName)
        questionData.forEach {
            it.isError = 0
            it.answerResult = ""
            it.selectType = 0
            it.answer.forEach { answer ->
                answer.select = false
            }
        }
        mQuestionLogPopup.setData(questionData)
        // Re-applying the current mode makes the three live pages redraw from the reset rows.
        updateTestModel(ConfigManager.getInstance().testModel)
        // Resetting the saved index makes the next sequential session open at the first question.
        ConfigManager.getInstance().readLogIndex = 0
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Mode switches are disabled while a page is moving, and the page shadow shows only then.
        ll_read.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
        ll_test.isEnabled = state == ViewPager.SCROLL_STATE_IDLE
        view_shadow.setVisible(state != ViewPager.SCROLL_STATE_IDLE)
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (ConfigManager.getInstance().language == 1) {
            // For language 1, an offset of 0 moves the shadow right by its own width; otherwise it
            // moves left by the offset, so 300 px gives -300.
            if (positionOffsetPixels == 0) {
                view_shadow.translationX = -positionOffsetPixels.toFloat() + view_shadow.width
            } else {
                view_shadow.translationX = -positionOffsetPixels.toFloat()
            }
        } else {
            // positionOffsetPixels is the scroll offset. With a 1080 px pager and a 300 px offset, the
            // shadow sits at 780, following the edge of the incoming page.
            view_shadow.translationX = viewPager.width - positionOffsetPixels.toFloat()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onPageSelected(position: Int) {
        // In trial mode the last page is the EmptyFragment, so reaching it jumps back to the last
        // question and shows the buy popup. With five questions there are six pages, and selecting
        // index 5 returns to index 4. That jump runs onPageSelected again, while mIsShowPopup
        // blocks auto-play.
        if (source == -1 && position == mData.size - 1) {
            // 最后一页
            mIsShowPopup = true
            viewPager.setCurrentItem(mData.size - 2)
            showBuyVipPopup {
                mIsShowPopup = false
            }
            return
        }
        // The counter is one-based, so page 0 shows 1.
        tv_current_index.text = " ${position + 1}"
        mQuestionLogPopup.updateIndex(position)
        // Saved for every source, but only source 0 restores it in onQuerySuccess.
        ConfigManager.getInstance().readLogIndex = position
        iv_collect.setCollectImg(questionData[position].isFava)
        if (mIsAutoPlay && !mIsShowPopup) {
            startVoice(iv_voice, R.mipmap.ic_pause)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onQuerySuccess(data: List<QuestionEntity>) {
        hideLoading()
        if (data.isNotEmpty()) {
            questionData = data
            mQuestionLogPopup.setData(questionData)
            for (i in data.indices) {
                // Each page gets its row, the table type, its position and the current title text.
                mData.add(QuestionFragment.getInstance(questionData[i], type, i, tv_title.text.toString()))
            }
            if(source == -1) {
                mData.add(EmptyFragment())
            }
            mCommonPageAdapter = CommonPageAdapter(supportFragmentManager, mData)
            viewPager.adapter = mCommonPageAdapter
            // The total counts questions only, so the trial's extra empty page is left out.
            tv_total_size.text = "${data.size} /"
            tv_current_index.text = "1"
            iv_collect.setCollectImg(questionData[0].isFava)
            if (source == 0) {
                // Sequential practice resumes at the saved index without a scroll animation.
                viewPager.setCurrentItem(ConfigManager.getInstance().readLogIndex, false)
            }
        } else {
            // With no rows the popup has only a done button, which closes the screen with no
            // transition animation.
            HintAlertPopup(this).setShowCancel(false)
                    .setClickListener(object : HintAlertPopup.HintClickListener {
                        override fun onHintClick(v: View) {
                            if (v.id == R.id.tv_done) {
                                finish()
                                overridePendingTransition(0, 0)
                            }
                        }
                    }).setContent(getString(R.string.temporarily_no) + tv_title.text).showPopupWindow()
        }
        // Result counts are queried for these sources only, leaving out 1, 3 and 4; this runs even
        // when the query returned no rows.
        when (source) {
            0, 2,
            5, 6,
            7, 8,
            9,
            -1 -> {
                mQuestionPresenter.queryQuestionResultCount(tableName, sqlWhere)
            }
        }
        // The guide popup is shown only until the QUESTION_BOOT flag has been stored in
        // preferences.
        if(!spGetBoolean(Constant.QUESTION_BOOT)) {
            spPut(Constant.QUESTION_BOOT, true)
            QuestionBootPopup(this).showPopupWindow()
        }
    }

    override fun onQuestionResultCount(data: QuestionResultCountEntity) {
        mQuestionLogPopup.setCount(data.correctCount, data.errorCount)
    }

    override fun onClearLogSuccess() {
        mQuestionLogPopup.setCount(0, 0)
    }

    /**
     * 收藏成功
     */
    @SuppressLint("SetTextI18n")
    override fun onUpdateSuccess() {
        iv_collect.setCollectImg(questionData[viewPager.currentItem].isFava)
        // The toast appears only when the question was added to favourites, not when it was
        // removed.
        if(questionData[viewPager.currentItem].isFava == 1) {
            (getString(R.string.collection_successful)).toast()
        }
    }

    /**
     * An error only hides the loading indicator, so no pages are built.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        mQuestionPresenter.detachView()
        // ConfigManager is shared, so the mode is set back to test for the next question screen.
        ConfigManager.getInstance().testModel = true
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        // Moves one page forward on the next-question event, stopping at the last page; in trial
        // mode that last page is the empty one, so stepping on from the fifth question shows the
        // buy popup.
        if (event == Constant.EVENT_BUS_NEXT && viewPager.currentItem < mData.size - 1) {
            viewPager.setCurrentItem(viewPager.currentItem + 1)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusData(event: QuestionEntity) {
        // A page sends its updated entity; the log popup takes its error state and the correct and
        // error totals are recounted with the same filter as the question query.
        mQuestionLogPopup.updateErrorData(event.isError)
        mQuestionPresenter.queryQuestionResultCount(tableName, sqlWhere)
    }
}
