/*
 * Centered result dialog for a finished answer session: setData fills in the counts and score and
 * picks the labels, continue-button visibility and pass or fail artwork. Submit notifies
 * SubmitClickListener before dismissing, while continue only dismisses.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bratero.otkal.R
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.setGone
import com.bratero.otkal.extension.visible
import razerdp.basepopup.BasePopupWindow

class SubmitPopup(context: Context) : BasePopupWindow(context), View.OnClickListener {

    init {
        setPopupGravity(Gravity.CENTER)
        initEvent()
    }

    private lateinit var mTvTitle: TextView
    private lateinit var mIv: ImageView
    private lateinit var mTvAnswerNumName: TextView
    private lateinit var mTvAnswerNum: TextView
    private lateinit var mTvErrorNum: TextView
    private lateinit var mTvScore: TextView
    private lateinit var mBtnContinue: Button
    private lateinit var mBtnSubmit: Button
    var mSubmitClickListener: SubmitClickListener? = null

    private fun initEvent() {
        mTvTitle = findViewById(R.id.tv_title)
        mIv = findViewById(R.id.iv)
        mTvAnswerNumName = findViewById(R.id.tv_answer_num_name)
        mTvAnswerNum = findViewById(R.id.tv_answer_num)
        mTvErrorNum = findViewById(R.id.tv_error_num)
        mTvScore = findViewById(R.id.tv_score)
        mBtnContinue = findViewById(R.id.btn_continue)
        mBtnSubmit = findViewById(R.id.btn_submit)

        mBtnSubmit.setOnClickListener(this)
        mBtnContinue.setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_submit)
    }


    override fun onClick(v: View?) {
        // A null view gives a null id, which matches neither branch, so nothing happens.
        when (v?.id) {
            R.id.btn_continue -> dismiss()
            R.id.btn_submit -> {
                mSubmitClickListener?.onSubmitClick()
                dismiss()
            }
        }

    }

    /**
     * answerType 0 is the exam mode, which shows the continue button and labels the first count as
     * unanswered questions; any other value is practice, which hides continue and labels it as
     * answers.
     */
    fun setData(answerType: Int, answerNum: Int, errNum: Int, score: Int) {
        mTvAnswerNum.text = answerNum.toString()
        mTvErrorNum.text = errNum.toString()
        mTvScore.text = score.toString()

        // 考试
        if (answerType == 0) {
            mBtnContinue.visible()
            mTvAnswerNumName.text = context.getString(R.string.number_of_unanswered_questions)
        } else {//练习
            mBtnContinue.gone()
            mTvAnswerNumName.text = context.getString(R.string.number_of_answers)
        }

        // The pass check is inclusive: with a passScore of 90, a score of 90 shows the pass title
        // and image, while 89 shows the unsatisfactory ones.
        if (score >= ConfigManager.getInstance().passScore) {
            mTvTitle.text = context.getString(R.string.pass_the_exam)
            mIv.setImageResource(R.mipmap.jiakao_pic_mnks_cjhg_tangchuang)
        } else {
            mTvTitle.text = context.getString(R.string.unsatisfactory_results)
            mIv.setImageResource(R.mipmap.jiakao_pic_mnks_cjbhg_tangchuang)
        }
    }

    fun setBtnContinueVisi(isShow: Boolean) {
        // Passes the flag straight to the setGone extension; calling this after setData overrides
        // the visibility that setData chose from answerType.
        mBtnContinue.setGone(isShow)
    }

    interface SubmitClickListener {
        fun onSubmitClick()
    }

}
