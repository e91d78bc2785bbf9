/*
 * Shows one quiz question from a QuestionEntity passed in the fragment arguments, lets the user
 * pick options in an AnswerAdapter, scores the pick and writes the new counters to a course table
 * through QuestionPresenter. onViewCreated runs initView, which builds the adapter and listeners,
 * and then initData, which reads the arguments, creates the presenters and fills the views. Option
 * clicks go through onItemClick or the submit button to submitResultOption; after the database
 * update, onUpdateSuccess broadcasts the changed mData on EventBus. mData, mAdapter and one shared
 * MediaPlayer are the state used by every path. The player is released by stopSpeaking on pause,
 * on hide and when the view is destroyed.
 */
package com.bratero.otkal.ui.fragment

import android.content.ContentValues
import android.content.Intent
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.text.SpannableString
import android.text.Spanned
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
import com.bratero.otkal.contract.QuestionContract
import com.bratero.otkal.contract.UgConvertContract
import com.bratero.otkal.contract.VoiceContract
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.entity.QuestionResultCountEntity
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.loadQuestionImg
import com.bratero.otkal.extension.convertResult
import com.bratero.otkal.extension.setStyleFontColor
import com.bratero.otkal.extension.setStyleSubColor
import com.bratero.otkal.extension.setStartImgs
import com.bratero.otkal.extension.setBgColor
import com.bratero.otkal.extension.setGone
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.visible
import com.bratero.otkal.extension.toast
import com.bratero.otkal.extension.logE
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.QuestionPresenter
import com.bratero.otkal.presenter.UgConvertPresenter
import com.bratero.otkal.presenter.VoicePresenter
import com.bratero.otkal.ui.activity.PreviewImageActivity
import com.bratero.otkal.ui.popup.ReportPopup
import com.bratero.otkal.utils.Constant

import kotlinx.android.synthetic.main.fragment_question.*

import org.greenrobot.eventbus.EventBus

/**
 * The fragment that shows one question to the user.
 */
class QuestionFragment : Fragment(), BaseQuickAdapter.OnItemClickListener, QuestionContract.View,
    View.OnClickListener, UgConvertContract.View, BaseQuickAdapter.OnItemChildClickListener,
    VoiceContract.View {

    /**
     * Factory that packs the question, course type, zero-based list position and title into the
     * arguments. initData and the image preview read them back with the same Constant keys.
     */
    companion object {
        fun getInstance(
            data: QuestionEntity,
            type: Int,
            index: Int,
            title: String,
        ): QuestionFragment {
            val fragment = QuestionFragment()
            val bundle = Bundle()
            bundle.putParcelable(Constant.DATA, data)
            bundle.putInt(Constant.TYPE, type)
            bundle.putInt(Constant.INDEX, index)
            bundle.putString(Constant.TITLE, title)
            fragment.arguments = bundle
            return fragment
        }
    }

    // Position in the list
    private var index = 0

    // The question held in memory
    lateinit var mData: QuestionEntity

    // The presenter that updates the question's row in the database
    lateinit var mQuestionPresenter: QuestionPresenter

    /**
     * Receives the option text from onItemChildClick and is detached in onDestroyView only if
     * initData created it.
     */
    lateinit var mUgConvertPresenter: UgConvertPresenter

    // The popup opened to report an error
    private var mReportPopup: ReportPopup? = null

    // Whether the question is in test mode
    private var isTestModel = true

    // The course type; it decides the table used
    private var type = 1

    // The table name in the database
    private var tableName = ""

    /**
     * Shared by startSpeaking and onVoiceData. It is null until first use and is set back to null
     * by stopSpeaking, so the next caller builds a fresh player.
     */
    private var mMediaPlayer: MediaPlayer? = null

    /**
     * Created in initData and detached in onDestroyView.
     */
    private lateinit var mVoicePresenter: VoicePresenter

    /**
     * Created in initView. updateTestModel checks isInitialized because it can be called before
     * the view exists.
     */
    lateinit var mAdapter: AnswerAdapter

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(
            R.layout.fragment_question,
            container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must come first: initData calls setNewData and the selection methods on the
        // adapter that initView creates.
        initView()
        initData()
    }

    private fun initData() {
        type = arguments?.getInt(Constant.TYPE, 1) ?: 1
        index = arguments?.getInt(Constant.INDEX, 0) ?: 0
        // The position is shifted to one-based for display, so list position 0 shows as "1.
        // question".
        index += 1

        // Type 1 selects the course-one table, and any other type selects the course-four table.
        // submitResultOption writes to this table.
        tableName =
            if (type == 1) Constant.TABLE_COURSE_ONE else Constant.TABLE_COURSE_FOUR

        mVoicePresenter = VoicePresenter(this).apply {
            setTag(this@QuestionFragment)
        }

        mUgConvertPresenter = UgConvertPresenter(this).apply {
            setTag(this@QuestionFragment)
        }

        // activity!! is valid here because onViewCreated only runs while the fragment is attached.
        mQuestionPresenter = QuestionPresenter(this, activity!!).apply {
            setTag(this@QuestionFragment)
        }
        isTestModel = ConfigManager.getInstance().testModel
        // Missing data falls back to an empty QuestionEntity, so later code never finds mData
        // uninitialized after this point.
        mData = arguments?.getParcelable(Constant.DATA) ?: QuestionEntity()

        // The question's options and answer fields are filled in.
        mAdapter.setNewData(mData.answer)
        // The stored answer key is passed through convertResult before it is shown after the key
        // label.
        tv_answer.text = getString(R.string.key) + mData.result.convertResult(activity)
        tv_answer_detail.text = mData.remark
        // The answer-detail speaker depends on whether the remark is a real explanation rather
        // than the no-resolution placeholder string.
        iv_speaking_answer_detail.setGone(mData.remark != getString(R.string.no_resolution_yet))

        // If the question has a picture, its view is shown.
        if (mData.pic.isNullOrBlank()) {
            iv.gone()
        } else {
            activity?.let {
                iv.loadQuestionImg(it, mData.pic)
            }
            iv.visible()
        }

        // The submit button only matters in test mode for unanswered questions with more than one
        // correct option.
        btn_submit.setGone(mData.selectType != 1 && mData.result.length > 1 && isTestModel)
        // The answer panel depends on the mode. Outside test mode the adapter is switched out of
        // test mode and redrawn so it can show the answer.
        ll_answer.setGone(!isTestModel)
        if (!isTestModel) {
            mAdapter.isTestModel = isTestModel
            mAdapter.notifyDataSetChanged()
        }
        // Restores an earlier answer. A single value such as "2" becomes
        // setSingleSelect(selectType, 2). A list such as "0,2" is split and each index is
        // re-picked with setMultiSelect. Any non-numeric part would make toInt throw.
        if (isTestModel && !mData.answerResult.isNullOrBlank()) {
            if (mData.answerResult.length == 1) {
                mAdapter.setSingleSelect(mData.selectType, mData.answerResult.toInt())
            } else {
                // The options may still hold the picks, which setMultiSelect would toggle off.
                mAdapter.setSingleSelect(mData.selectType, -1)
                mData.answerResult.split(",").forEach {
                    mAdapter.setMultiSelect(
                        mData.selectType,
                        it.toInt()
                    )
                    // Runs inside the loop, so the multi-select is submitted again after each
                    // restored pick, not once at the end.
                    mAdapter.submitMultiSelect(mData.selectType)
                }
            }
            ll_answer.visible()
        }
        // The difficulty stars come from mData.version converted to an integer.
        rating_bar.setStar(mData.version.toInt(), true)
        setCount()
        setStyleModel()
        // This also rebuilds the question text with its type tag, so it must run after index and
        // mData are set.
        onSettingTextSize(ConfigManager.getInstance().questionTextSize)
    }

    private fun initView() {
        // One handler, onClick, serves all four clickable views; the option rows report through
        // the adapter listeners below.
        btn_submit.setOnClickListener(this)
        tv_report.setOnClickListener(this)
        iv.setOnClickListener(this)
        iv_speaking_answer_detail.setOnClickListener(this)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = AnswerAdapter(R.layout.item_answer)
        mAdapter.onItemClickListener = this
        mAdapter.onItemChildClickListener = this
        recyclerView.adapter = mAdapter

        tv_count.visible()
    }

    /**
     * Routes the view clicks by id. Any other id falls through and does nothing.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                // A multi-answer submission needs at least two picks. Zero or one pick only shows
                // a toast and leaves the state unchanged.
                if (mAdapter.getSelectSize() <= 1) {
                    getString(R.string.please_select_at_least_two_options).toast()
                    return
                }
                btn_submit.gone()
                // selectType 1 marks the question as answered. onItemClick then ignores further
                // option taps, and updateTestModel and resetStatus keep the submit button hidden.
                mData.selectType = 1
                mAdapter.submitMultiSelect(mData.selectType)
                submitResultOption(false)
            }
            R.id.iv -> {
                startActivity(
                    Intent(
                        activity,
                        PreviewImageActivity::class.java
                    )
                        .putExtra(Constant.TITLE, arguments?.getString(Constant.TITLE))
                        .putExtra(Constant.URL, mData.pic)
                )
                // Zero animation resources make the preview open with no transition.
                activity?.overridePendingTransition(0, 0)
            }
            R.id.tv_report -> {
                // The popup is built once and reused; setData refreshes its question id and course
                // type on each open.
                if (mReportPopup == null) {
                    mReportPopup = ReportPopup(activity!!)
                }
                mReportPopup?.setData(mData.id, type)
                mReportPopup?.showPopupWindow()
            }
            R.id.iv_speaking_answer_detail -> {
                // The answer detail uses the voice id "<id>-1". Playback already in progress is
                // stopped before the new clip loads into the same player.
                if (::mData.isInitialized) {
                    mMediaPlayer?.stop()
                    startSpeaking(
                        "${mData.id}-1", iv_speaking_answer_detail, R.mipmap.ic_speaking
                    )
                }
            }
        }
    }

    /**
     * Stops and releases the player and clears the field, so a released player is never reused.
     */
    fun stopSpeaking() {
        mMediaPlayer?.apply {
            stop()
            release()
            mMediaPlayer = null
        }
    }

    /**
     * Reads the test mode from ConfigManager, not from isTestModel. Test mode plays the plain id;
     * otherwise it plays "<id>-2".
     */
    fun startSpeaking(iv: ImageView, iconRes: Int) {
        if (::mData.isInitialized) {
            val voiceId = if (ConfigManager.getInstance().testModel)
                mData.id.toString() else mData.id.toString() + "-2"
            startSpeaking(
                voiceId, iv, iconRes
            )
        }
    }

    /**
     * Shows the loading animation in the given ImageView until playback is ready. The prepared
     * listener is set again on each call, so the icon swaps back to the latest caller's iconRes.
     * The reset, setDataSource and prepareAsync order follows the MediaPlayer state machine:
     * setDataSource is only valid in the Idle state that reset returns to.
     */
    private fun startSpeaking(voiceId: String, iv: ImageView, iconRes: Int) {
        Glide.with(this).load(R.drawable.loading).into(iv)
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
        }
        mMediaPlayer?.apply {
            setOnPreparedListener {
                iv.setImageResource(iconRes)
                it.start()
            }
        }
        // The URL is built from the course type and the voice id, so the same id in another course
        // gives a different clip.
        val url = ConfigManager.getInstance()
            .getVoiceURL(type.toString(), voiceId)
        mMediaPlayer?.reset()
        mMediaPlayer?.setDataSource(url)
        mMediaPlayer?.prepareAsync()
    }

    /**
     * With rightnum 3 and wrongnum 2, this reads total 5, then correct 3, then wrong 2. Each count
     * is followed by the bout string, and the parts are joined with full-width commas.
     */
    private fun setCount() {
        tv_count.text = getString(R.string.question_done_count) +
                (mData.rightnum + mData.wrongnum) +
                getString(R.string.bout) + "，" + getString(R.string.answer_correct) +
                mData.rightnum +
                getString(R.string.bout) + "，" + getString(R.string.answer_wrong) +
                mData.wrongnum + getString(R.string.bout)
    }

    /**
     * Wraps the whole tag in a RoundBackgroundColorSpan. Background style 1 picks the night
     * colours; every other style picks the app colour on white.
     */
    private fun buildTypeTag(result: String): SpannableString {
        val tag = getTagStr(result)
        val ss = SpannableString(tag)
        ss.setSpan(
            RoundBackgroundColorSpan(
                ContextCompat.getColor(
                    activity!!, if (ConfigManager.getInstance().questionBgStyle ==
                        1
                    )
                        R.color.night_green
                    else
                        R.color.app_color
                ),
                ContextCompat.getColor(
                    activity!!, if (ConfigManager.getInstance().questionBgStyle ==
                        1
                    )
                        R.color.night_bg
                    else
                        R.color.white
                )
            ), 0, tag.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return ss
    }

    /**
     * A result longer than one character, such as "AB", is tagged as multiple selection. "Y" or
     * "N" is tagged as a judgement question. Any other single value gets the
     * multiple_choice_question string.
     */
    private fun getTagStr(result: String): String {
        return if (result.length > 1)
            getString(R.string.multiple_selection)
        else
            when (result) {
                "Y", "N" -> getString(R.string.judge_question)
                else -> getString(R.string.multiple_choice_question)
            }
    }

    fun onSettingClick(v: View) {
        when (v.id) {
            // Each of the three theme buttons triggers the same redraw; the current style is read
            // from ConfigManager inside setStyleModel.
            R.id.ll_day, R.id.ll_eye, R.id.ll_night -> {
                mAdapter.notifyDataSetChanged()
                setStyleModel()
            }
        }
    }

    /**
     * Maps slider values 0 to 100 in steps of 20 to text sizes, where a larger value gives smaller
     * text. For example, 40 sets the question to 17sp and the count to 14sp. Any other value
     * leaves the sizes as they are but still redraws.
     */
    fun onSettingTextSize(num: Int) {
        when (num) {
            0 -> {
                tv.textSize = 20f
                tv_answer.textSize = 20f
                tv_count.textSize = 17f
                tv_report.textSize = 16f
                tv_answer_detail.textSize = 18f
            }
            20 -> {
                tv.textSize = 18f
                tv_answer.textSize = 18f
                tv_count.textSize = 15f
                tv_report.textSize = 14f
                tv_answer_detail.textSize = 16f
            }
            40 -> {
                tv.textSize = 17f
                tv_answer.textSize = 17f
                tv_count.textSize = 14f
                tv_report.textSize = 13f
                tv_answer_detail.textSize = 15f

            }
            60 -> {
                tv.textSize = 16f
                tv_answer.textSize = 16f
                tv_count.textSize = 13f
                tv_report.textSize = 12f
                tv_answer_detail.textSize = 14f

            }
            80 -> {
                tv.textSize = 15f
                tv_answer.textSize = 15f
                tv_count.textSize = 12f
                tv_report.textSize = 11f
                tv_answer_detail.textSize = 13f

            }
            100 -> {
                tv.textSize = 14f
                tv_answer.textSize = 14f
                tv_count.textSize = 11f
                tv_report.textSize = 10f
                tv_answer_detail.textSize = 12f

            }
        }
        mAdapter.notifyDataSetChanged()
        // The question text is rebuilt so the type tag span is drawn again next to the resized
        // text.
        tv.text = buildTypeTag(mData.result)
        tv.append(index.toString() + ". " + mData.question)
    }

    /**
     * Applies the colour theme. Background style 2 and style 1 get their own answer-detail
     * drawable and divider colour, and any other style uses the default grey set.
     */
    private fun setStyleModel() {
        tv.text = buildTypeTag(mData.result)
        tv.append(index.toString() + ". " + mData.question)
        tv.setStyleFontColor()
        tv_answer.setStyleFontColor()
        tv_count.setStyleFontColor()
        tv_report.setStyleSubColor()
        tv_answer_detail.setStyleFontColor()
        tv_difficult.setStyleSubColor()
        rating_bar.setStartImgs()
        scrollView.setBgColor()

        if (ConfigManager.getInstance().questionBgStyle == 2) {
            tv_answer_detail.setBackgroundResource(R.drawable.bg_eye_sub_yellow_5)
            view_span.setBackgroundColor(
                ContextCompat.getColor(activity!!, R.color.eye_sub_yellow)
            )
        } else if (ConfigManager.getInstance().questionBgStyle == 1) {
            tv_answer_detail.setBackgroundResource(R.drawable.bg_night_black_5)
            view_span.setBackgroundColor(
                ContextCompat.getColor(activity!!, R.color.night_black)
            )
        } else {
            tv_answer_detail.setBackgroundResource(R.drawable.bg_gray_f5_5)
            view_span.setBackgroundColor(
                ContextCompat.getColor(activity!!, R.color.app_bg_color)
            )
        }
    }

    /**
     * Can be called before the view exists. The new mode is then only stored and is applied later
     * when initData runs.
     */
    fun updateTestModel(isTest: Boolean) {
        isTestModel = isTest
        // Once the view is ready
        if (::mAdapter.isInitialized) {
            mAdapter.isTestModel = isTestModel
            mAdapter.selectType = mData.selectType
            mAdapter.notifyDataSetChanged()
            // Safe calls are used because the synthetic view references are null when there is no
            // view. In test mode the answer panel depends on selectType == 1; outside test mode
            // the argument is always true.
            ll_answer?.setGone(if (isTestModel) mData.selectType == 1 else true)
            btn_submit?.setGone(
                if (isTestModel)
                    mData.selectType != 1 && mData.result.length > 1 else false
            )
        }
    }

    /**
     * Clears the answer panel and redraws the options with the question's current selectType. This
     * needs mAdapter to already exist.
     */
    fun resetStatus() {
        btn_submit?.setGone(
            if (isTestModel) mData.selectType != 1 &&
                    mData.result.length > 1 else false
        )
        ll_answer?.gone()
        mAdapter.selectType = mData.selectType
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Acts only in test mode on a question not yet answered. For a multi-answer result it toggles
     * the tapped option and sets selectType 2, meaning in progress. For a single answer it marks
     * the question answered and scores it at once.
     */
    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        if (mData.selectType != 1 && isTestModel) {
            if (mData.result.length > 1) {
                mData.selectType = 2
                mAdapter.setMultiSelect(mData.selectType, position)
            } else {
                mData.selectType = 1
                mAdapter.setSingleSelect(mData.selectType, position)
                submitResultOption(true)
            }
        }
    }

    /**
     * Stops current audio so that onVoiceData finds a null player, then shows loading and sends
     * "index,content" of the tapped option. The loading is hidden when playback is prepared or in
     * showApiError.
     */
    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>?, view: View, position: Int) {
        when (view.id) {
            R.id.iv_speaking -> {
                stopSpeaking()
                loading()
                if (::mData.isInitialized && mData.answer.isNotEmpty()) {
                    mUgConvertPresenter.convertUg("${mData.answer[position].index},${mData.answer[position].content}")
                }
            }
        }
    }

    /**
     * Stores the adapter's picks in answerResult and builds the row update. A correct pick sets
     * isError 1 and increments rightnum; a wrong pick sets isError 2, sets myerror 1 and
     * increments wrongnum. The pre-increment changes mData and the value put in the row in one
     * step, for example rightnum 3 becomes 4 in both.
     */
    fun submitResultOption(isSingleSelect: Boolean) {
        mData.answerResult = mAdapter.getSelect()
        val values = ContentValues()
        if (mAdapter.isCorrect(isSingleSelect)) {
            // If the choice is right
            values.put("isError", 1)
            values.put("rightnum", ++mData.rightnum)
            mData.isError = 1

            if (ConfigManager.getInstance().autoRemoveError) {
                // Removed from my wrong answers
                values.put("myerror", 0)
            }

            // If the auto-skip option is on
            if (ConfigManager.getInstance().autoSkip) {
                // After 500 ms the next-question event is posted. The Handler is bound to the
                // calling thread's looper, which is the main thread for these click paths.
                Handler().postDelayed({ EventBus.getDefault().post(Constant.EVENT_BUS_NEXT) }, 500)
            }
        } else {
            values.put("isError", 2)
            values.put("myerror", 1)
            values.put("wrongnum", ++mData.wrongnum)
            mData.isError = 2
        }
        ll_answer.visible()
        // This presenter call starts the database update; onUpdateSuccess is its success callback.
        mQuestionPresenter.update(
            tableName,
            mData.id,
            values
        );
        setCount()
    }

    /**
     * Broadcasts the updated question so other screens can refresh their counts.
     */
    override fun onUpdateSuccess() {
        EventBus.getDefault().post(mData)
    }

    /**
     * The prepared listener that hides the loading is set only when a new player is created.
     * onItemChildClick calls stopSpeaking first, so that branch runs.
     */
    override fun onVoiceData(url: String) {
        if (mMediaPlayer == null) {
            mMediaPlayer = MediaPlayer()
            mMediaPlayer?.apply {
                setOnPreparedListener {
                    hideLoading()
                    it.start()
                }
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

    override fun onClearLogSuccess() {
    }

    override fun onQuestionResultCount(data: QuestionResultCountEntity) {}

    /**
     * On failure the error is logged and the loading started by onItemChildClick is dismissed.
     */
    override fun showApiError(e: ApiException) {
        e.toString().logE("QuestionFragment")
        hideLoading()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the screen releases the player, so audio never keeps playing in the background.
        stopSpeaking()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // For pager-style hosts that use visibility hints, playback also stops when this page is
        // swiped away.
        if (!isVisibleToUser) {
            stopSpeaking()
        }
    }

    /**
     * Detaches every presenter and popup so no callback reaches a fragment without a view. The
     * question and conversion presenters are checked first because initData may not have created
     * them.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mReportPopup?.detachView()
        mVoicePresenter.detachView()
        stopSpeaking()
        if (::mUgConvertPresenter.isInitialized) {
            mUgConvertPresenter.detachView()
        }
        if (::mQuestionPresenter.isInitialized) {
            mQuestionPresenter.detachView()
        }
    }

}
