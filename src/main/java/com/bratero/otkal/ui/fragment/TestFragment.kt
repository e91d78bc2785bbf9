/*
 * Shows one exam question: a stem with a type tag, answer options in a RecyclerView, an optional
 * image, the key with its explanation and a difficulty rating. initView builds the adapter and
 * listeners, then initData reads the arguments packed by getInstance and restores any earlier
 * answer. Option taps update mData.selectType, and submitResultOption writes right/wrong counts
 * through TestPresenter into the table chosen by type, then posts mData on EventBus. Audio uses
 * one shared MediaPlayer that is reset before each new source and released by stopSpeaking on
 * pause, when hidden, or when the view is destroyed.
 */
package com.bratero.otkal.ui.fragment

import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.Spannable
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratero.otkal.R
import com.bratero.otkal.adapter.AnswerAdapter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.RoundBackgroundColorSpan
import com.bratero.otkal.contract.TestContract
import com.bratero.otkal.contract.UgConvertContract
import com.bratero.otkal.contract.VoiceContract
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.extension.convertResult
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loadQuestionImg
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.setBgColor
import com.bratero.otkal.extension.setGone
import com.bratero.otkal.extension.setStartImgs
import com.bratero.otkal.extension.setStyleFontColor
import com.bratero.otkal.extension.setStyleSubColor
import com.bratero.otkal.extension.toast
import com.bratero.otkal.extension.visible
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.TestPresenter
import com.bratero.otkal.presenter.UgConvertPresenter
import com.bratero.otkal.presenter.VoicePresenter
import com.bratero.otkal.ui.activity.PreviewImageActivity
import com.bratero.otkal.ui.popup.ReportPopup
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.fragment_question.*
import org.greenrobot.eventbus.EventBus

class TestFragment : Fragment(), BaseQuickAdapter.OnItemClickListener, View.OnClickListener, TestContract.View,
    UgConvertContract.View, BaseQuickAdapter.OnItemChildClickListener, VoiceContract.View {

    companion object {
        /**
         * index is stored as passed; initData adds one before it is shown in the stem.
         */
        fun getInstance(data: QuestionEntity, type: Int, index: Int, title: String): TestFragment {
            val fragment = TestFragment()
            val bundle = Bundle()
            bundle.putParcelable(Constant.DATA, data)
            bundle.putInt(Constant.TYPE, type)
            bundle.putInt(Constant.INDEX, index)
            bundle.putString(Constant.TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Holds the question number shown before the stem, one more than the INDEX argument once
     * initData has run.
     */
    private var index = 0
    /**
     * Picks the table in initData (1 gives TABLE_COURSE_ONE, any other value TABLE_COURSE_FOUR)
     * and is also passed to the report popup and to getVoiceURL.
     */
    private var type = 1
    private var tableName = ""
    private lateinit var mAdapter: AnswerAdapter
    /**
     * Shared by startSpeaking and onVoiceData; it is null after stopSpeaking, so the next playback
     * builds a new player.
     */
    private var mMediaPlayer: MediaPlayer? = null
    private var mReportPopup: ReportPopup? = null
    /**
     * Mutated in place (selectType, answerResult, rightnum, wrongnum, isError) and posted on
     * EventBus after each submission.
     */
    private lateinit var mData: QuestionEntity
    private lateinit var mUgConvertPresenter: UgConvertPresenter
    private lateinit var mTestPresenter: TestPresenter
    private lateinit var mVoicePresenter: VoicePresenter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run first, because initData calls mAdapter.setNewData and mAdapter is a
        // lateinit created in initView.
        initView()
        initData()
    }

    private fun initData() {
        // Bundle.getInt returns 0 for a missing key, so the fallback of 1 applies only when
        // arguments itself is null.
        type = arguments?.getInt(Constant.TYPE) ?: 1
        index = arguments?.getInt(Constant.INDEX) ?: 0
        // An INDEX argument of 0 is shown as "1. " before the question text.
        index += 1
        tableName = if (type == 1) {
            Constant.TABLE_COURSE_ONE
        } else {
            Constant.TABLE_COURSE_FOUR
        }
        // Without a DATA argument an empty QuestionEntity is used, so the later reads do not hit
        // an uninitialized lateinit.
        mData = arguments?.getParcelable<QuestionEntity>(Constant.DATA) ?: QuestionEntity()
        mVoicePresenter = VoicePresenter(this)
        mVoicePresenter.setTag(this)
        mUgConvertPresenter = UgConvertPresenter(this)
        mUgConvertPresenter.setTag(this)
        mTestPresenter = TestPresenter(this)
        mTestPresenter.setTag(this)
        mAdapter.setNewData(mData.answer)
        tv_answer.text = "${getString(R.string.key)}${mData.result.convertResult(activity)}"
        tv_answer_detail.text = mData.remark
        iv_speaking_answer_detail.setGone(mData.remark != getString(R.string.no_resolution_yet))
        if (mData.pic.isNullOrBlank()) {
            iv.gone()
        } else {
            activity?.let {
                iv.loadQuestionImg(it, mData.pic)
            }
            iv.visible()
        }
        //多选题带提交按钮，单选题不带提交按钮
        btn_submit.setGone(mData.result.length > 1)
        //选择过答案
        if (!mData.answerResult.isNullOrBlank()) {
            //单选题
            if (mData.answerResult.length == 1) {
                // A one-character answerResult is read as the position of the single chosen
                // option, for example "2" restores the third row.
                mAdapter.setSingleSelect(mData.selectType, mData.answerResult.toInt())
            } else {//多选题
                // A saved answer such as "0,2" is split into positions 0 and 2; each is selected
                // and submitMultiSelect is called after each one.
                mData.answerResult.split(",").forEach {
                    mAdapter.setMultiSelect(mData.selectType, it.toInt())
                    mAdapter.submitMultiSelect(mData.selectType)
                }
            }
            ll_answer.visible()
        }
        // The version field is parsed as an integer and used as the star count.
        rating_bar.setStar(mData.version.toInt(), true)
        setStyleModel()
        // Besides setting sizes, this rebuilds the stem text that setStyleModel just wrote.
        onSettingTextSize(ConfigManager.getInstance().questionTextSize)
    }

    private fun initView() {
        btn_submit.setOnClickListener(this)
        tv_report.setOnClickListener(this)
        iv.setOnClickListener(this)
        iv_speaking_answer_detail.setOnClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = AnswerAdapter(R.layout.item_answer)
        mAdapter.setOnItemClickListener(this)
        mAdapter.setOnItemChildClickListener(this)
        recyclerView.adapter = mAdapter
        mReportPopup = ReportPopup(activity!!)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_report -> {
                // The popup is rebuilt here if it is null when the report label is tapped.
                if (mReportPopup == null) {
                    mReportPopup = ReportPopup(activity!!)
                }
                mReportPopup?.setData(mData.ID, type)
                mReportPopup?.showPopupWindow()
            }
            R.id.btn_submit -> {
                // A multi-select answer needs two or more chosen options; with fewer, a toast is
                // shown and the submit button stays.
                if (mAdapter.getSelectSize() <= 1) {
                    getString(R.string.please_select_at_least_two_options).toast()
                    return
                }
                this.btn_submit.gone()
                // selectType 1 marks the question as answered, and onItemClick ignores any tap
                // after that.
                mData.selectType = 1
                mAdapter.submitMultiSelect(mData.selectType)
                submitResultOption(false)
            }
            //问题播音
            R.id.iv_speaking, R.id.iv_speaking_answer_detail -> {
                if (::mData.isInitialized) {
                    // Playback stops before startSpeaking resets the player for the new source.
                    mMediaPlayer?.stop()
                    // The "-1" suffix selects the explanation audio; startSpeaking(iv, iconRes) plays
                    // the plain ID.
                    startSpeaking("${mData.ID}-1", iv_speaking_answer_detail, R.mipmap.ic_speaking)
                }
            }
            R.id.iv -> {
                // The preview gets the page title from this fragment's arguments and the image URL
                // from mData.pic.
                startActivity(
                    Intent(activity, PreviewImageActivity::class.java)
                        .putExtra(Constant.TITLE, arguments?.getString(Constant.TITLE))
                        .putExtra(Constant.URL, mData.pic)
                )
                activity?.overridePendingTransition(
                    0,
                    0
                ) // 界面跳转时没有动画
            }
        }
    }

    /**
     * 选项、答案、官方解析、题干播音
     */
    fun startSpeaking(iv: ImageView, iconRes: Int) {
        // Public entry point that can be reached from outside, so it checks that initData has set
        // mData before reading its ID.
        if (::mData.isInitialized) {
            startSpeaking("${mData.ID}", iv, iconRes)
        }
    }

    private fun startSpeaking(voiceId: String, iv: ImageView, iconRes: Int) {
        // The loading animation stays in the icon until the prepared listener puts back iconRes.
        Glide.with(this).load(R.drawable.loading).into(iv)
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
        }
        // The listener is set again on every call so it refers to the current iv and iconRes, and
        // it replaces any listener set earlier on this player.
        mMediaPlayer?.setOnPreparedListener {
            iv.setImageResource(iconRes)
            it.start()
        }
        // With type 1 and question ID 57, this asks ConfigManager for getVoiceURL("1", "57"); the
        // explanation call passes "57-1".
        val voiceURL = ConfigManager.getInstance().getVoiceURL(type.toString(), voiceId)
        // MediaPlayer accepts setDataSource only in its idle state, so reset is needed when the
        // player already holds a source.
        mMediaPlayer?.reset()
        mMediaPlayer?.setDataSource(voiceURL)
        // prepareAsync returns immediately; playback begins in the prepared listener.
        mMediaPlayer?.prepareAsync()
    }

    fun stopSpeaking() {
        // After release the instance cannot be reused, so the field is cleared for the next caller
        // to create a fresh player.
        mMediaPlayer?.let {
            it.stop()
            it.release()
            mMediaPlayer = null
        }
    }

    /**
     * 设置 模式
     */
    fun onSettingClick(v: View) {
        when (v.id) {
            // Any of the three display modes redraws the option rows and re-applies colours; other
            // views are ignored.
            R.id.ll_day, R.id.ll_eye, R.id.ll_night -> {
                mAdapter.notifyDataSetChanged()
                setStyleModel()
            }
            else -> {
            }
        }
    }

    /**
     * 设置 字体大小
     */
    fun onSettingTextSize(num: Int) {
        // Lower levels give larger text in steps of 20, for example 60 sets the stem to 16sp and
        // the report label to 12sp. A value outside these six leaves all sizes unchanged.
        when (num) {
            100 -> {
                tv.textSize = 14f
                tv_answer.textSize = 14f
                tv_report.textSize = 10f
                tv_answer_detail.textSize = 12f
            }
            80 -> {
                tv.textSize = 15f
                tv_answer.textSize = 15f
                tv_report.textSize = 11f
                tv_answer_detail.textSize = 13f
            }
            60 -> {
                tv.textSize = 16f
                tv_answer.textSize = 16f
                tv_report.textSize = 12f
                tv_answer_detail.textSize = 14f
            }
            40 -> {
                tv.textSize = 17f
                tv_answer.textSize = 17f
                tv_report.textSize = 13f
                tv_answer_detail.textSize = 15f
            }
            20 -> {
                tv.textSize = 18f
                tv_answer.textSize = 18f
                tv_report.textSize = 14f
                tv_answer_detail.textSize = 16f
            }
            0 -> {
                tv.textSize = 20f
                tv_answer.textSize = 20f
                tv_report.textSize = 16f
                tv_answer_detail.textSize = 18f
            }
        }
        mAdapter.notifyDataSetChanged()
        // The stem is rebuilt so the type tag span stays at the start and the number and question
        // follow it.
        tv.text = buildTypeTag(mData.result)
        tv.append("${index}. ${mData.question}")
    }

    private fun setStyleModel() {
        tv.text = buildTypeTag(mData.result)
        tv.append("${index}. ${mData.question}")
        tv.setStyleFontColor()
        tv_answer.setStyleFontColor()
        tv_report.setStyleSubColor()
        tv_answer_detail.setStyleFontColor()
        tv_difficult.setStyleSubColor()
        rating_bar.setStartImgs()
        scrollView.setBgColor()
        // A questionBgStyle of 2 uses the eye_sub_yellow resources, 1 uses night_black, and any
        // other value uses the gray and app_bg_color ones.
        when {
            ConfigManager.getInstance().questionBgStyle == 2 -> {
                tv_answer_detail.setBackgroundResource(R.drawable.bg_eye_sub_yellow_5)
                view_span.setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.eye_sub_yellow
                    )
                )
            }
            ConfigManager.getInstance().questionBgStyle == 1 -> {
                tv_answer_detail.setBackgroundResource(R.drawable.bg_night_black_5)
                view_span.setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.night_black
                    )
                )
            }
            else -> {
                tv_answer_detail.setBackgroundResource(R.drawable.bg_gray_f5_5)
                view_span.setBackgroundColor(
                    ContextCompat.getColor(
                        activity!!,
                        R.color.app_bg_color
                    )
                )
            }
        }
    }

    private fun buildTypeTag(result: String): SpannableString {
        // A result longer than one character, such as "AC", gives the multiple-selection tag, "Y"
        // or "N" gives the judge tag, and anything else gives the single-choice tag.
        val tag = when {
            result.length > 1 -> {
                getString(R.string.multiple_selection)
            }
            result == "Y" || result == "N" -> {
                getString(R.string.judge_question)
            }
            else -> {
                getString(R.string.multiple_choice_question)
            }
        }

        val ss = SpannableString(tag)

        val bgColor = ContextCompat.getColor(activity!!, R.color.app_color)
        val textColor = ContextCompat.getColor(activity!!, R.color.white)

        // The rounded background span covers the whole tag, from 0 to tag.length.
        ss.setSpan(RoundBackgroundColorSpan(bgColor, textColor), 0, tag.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return ss
    }

    fun updateTestModel() {
        // Can be called before the view is built, so it does nothing until initView has created
        // the adapter. The safe calls cover synthetic views that may be null.
        if (::mAdapter.isInitialized) {
            mAdapter.notifyDataSetChanged()
            ll_answer?.setGone(mData.selectType == 1)
            btn_submit?.setGone(mData.selectType != 1 && mData.result.length > 1)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // selectType 1 means the answer is final. Multi-select taps set it to 2 and only toggle,
        // while a single-choice tap locks it to 1 and submits at once.
        if (mData.selectType == 1) {
            return
        }
        if (mData.result.length > 1) {
            mData.selectType = 2
            mAdapter.setMultiSelect(mData.selectType, position)
        } else {
            mData.selectType = 1
            mAdapter.setSingleSelect(mData.selectType, position)
            submitResultOption(true)
        }
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        when (view.id) {
            R.id.iv_speaking -> {
                // Releasing the player here means that onVoiceData builds a new one with its
                // hideLoading listener, unless startSpeaking creates one first.
                stopSpeaking()
                // The loading indicator is cleared by hideLoading, either in onVoiceData's
                // prepared listener or in showApiError.
                loading()
                if (::mData.isInitialized && mData.answer.isNotEmpty()) {
                    // The tapped option is sent as "index,content", taken from mData.answer at
                    // that position.
                    mUgConvertPresenter.convertUg("${mData.answer[position].index},${mData.answer[position].content}")
                }
            }
        }
    }

    fun submitResultOption(isSingleSelect: Boolean) {
        // The adapter's current selection is saved first, so initData can restore it if the page
        // is rebuilt.
        mData.answerResult = mAdapter.getSelect()

        val values = ContentValues()

        // isError is stored as 1 for right and 2 for wrong. A wrong answer always sets myerror to
        // 1, while a right one clears it only when autoRemoveError is on.
        if (mAdapter.isCorrect(isSingleSelect)) {//正确
            values.put("isError", 1)
            // The counts are increased in memory and that new total is written, so the row and
            // mData stay equal.
            mData.rightnum += 1
            values.put("rightnum", mData.rightnum)
            mData.isError = 1
            //设置中的【做对后自动移除我的错题】打勾
            if (ConfigManager.getInstance().autoRemoveError) {
                values.put("myerror", 0)
            }
            //设置中的【做对后自动跳到下一题】打勾
            if (ConfigManager.getInstance().autoSkip) {
                // The no-argument Handler uses the calling thread's looper, and the next-question
                // event is posted 500 ms later.
                Handler().postDelayed({
                    EventBus.getDefault().post(Constant.EVENT_BUS_NEXT)
                }, 500)
            }
        } else {//错误
            values.put("isError", 2)
            values.put("myerror", 1)
            mData.wrongnum += 1
            values.put("wrongnum", mData.wrongnum)
            mData.isError = 2
        }

        ll_answer.visible()
        // Only the columns put into values are written, in the row whose ID matches, in the table
        // picked from type.
        mTestPresenter.update(tableName, mData.ID, values)
        // Posting the mutated entity lets other subscribers see the new answer and counts.
        EventBus.getDefault().post(mData)
    }

    override fun onPause() {
        super.onPause()
        stopSpeaking()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Stops audio when the pager hides this page, so two pages do not play at once.
        if (!isVisibleToUser) {
            stopSpeaking()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mReportPopup?.detachView()
        mVoicePresenter.detachView()
        stopSpeaking()
        // These presenters are created in initData, so each is detached only if it was set.
        if (::mUgConvertPresenter.isInitialized) {
            mUgConvertPresenter.detachView()
        }
        if (::mTestPresenter.isInitialized) {
            mTestPresenter.detachView()
        }
    }

    /**
     * No action is taken after a database write.
     */
    override fun onUpdateSuccess() {
    }

    override fun onVoiceData(url: String) {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
            // This listener is attached only when onVoiceData creates the player itself; an
            // existing player keeps the listener it already has.
            mMediaPlayer?.setOnPreparedListener {
                hideLoading()
                it.start()
            }
        }
        mMediaPlayer?.reset()
        mMediaPlayer?.setDataSource(url)
        mMediaPlayer?.prepareAsync()
    }

    override fun onConvertData(str: String) {
    }

    override fun onQuerySuccess(data: List<QuestionEntity>) {
    }

    override fun onInsertSuccess(id: Long) {

    }

    override fun onSubmitSuccess(str: String) {
    }

    override fun showApiError(e: ApiException) {
        // Logs the error and clears the loading indicator shown by an option's speak tap, so it
        // does not stay on screen.
        e.toString().logE("TestFragment")
        hideLoading()
    }
}
