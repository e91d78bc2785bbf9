/*
 * Shows a six-column grid of answered questions with correct and error tallies, anchored to the
 * top and aligned to the bottom of its background. The owner fills it with setData, moves the
 * highlight with updateIndex, marks the highlighted item through updateErrorData and keeps the
 * tallies with either setCount form. Tapping a cell or the clear-log label dismisses the popup
 * first and then calls the owner's QuestionClickListener.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratero.otkal.R
import com.bratero.otkal.adapter.QuestionLogAdapter
import com.bratero.otkal.entity.QuestionEntity
import com.bratero.otkal.extension.setGone

import razerdp.basepopup.BasePopupWindow

//答题日志
class QuestionLogPopup(context: Context) : BasePopupWindow(context),
    View.OnClickListener, BaseQuickAdapter.OnItemClickListener {
    private lateinit var mTvCorrectCount: TextView
    private lateinit var mTvErrorCount: TextView
    private lateinit var mTvClearLog: TextView
    private lateinit var mAdapter: QuestionLogAdapter
    private lateinit var mRecyclerView: RecyclerView

    /**
     * Counters are kept here as well as in the labels, so the single-argument setCount can count
     * on from the last value.
     */
    private var correctCount = 0//正确数
    private var errorCount = 0//错误数
    fun getCorrectCount() = correctCount
    fun getErrorCount() = errorCount
    var mQuestionClickListener: QuestionClickListener? = null

    init {
        popupGravity = Gravity.TOP
        isAlignBackground = true
        alignBackgroundGravity = Gravity.BOTTOM
        // Views are looked up by id, so this relies on the content view from onCreateContentView
        // already being in place.
        initEvent()
    }

    private fun initEvent() {
        mRecyclerView = findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = GridLayoutManager(context, 6)
        mAdapter = QuestionLogAdapter(R.layout.item_answer_log)
        mAdapter.setOnItemClickListener(this)
        mRecyclerView.adapter = mAdapter
        mTvErrorCount = findViewById(R.id.tv_error_count)
        mTvCorrectCount = findViewById(R.id.tv_correct_count)
        mTvClearLog = findViewById(R.id.tv_clear_log)
        mTvClearLog.setOnClickListener(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_question_log)
    }

    override fun onCreateShowAnimation(): Animation {
        // Slides vertically from offset fraction 1 to 0 over 260 ms; the dismiss animation runs
        // the same path in reverse.
        return getTranslateVerticalAnimation(1f, 0f, 260)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getTranslateVerticalAnimation(0f, 1f, 260)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_clear_log -> {
                dismiss()
                mQuestionClickListener?.onClearLogClick()
            }
        }
    }

    fun setClearLogVis(vis: Boolean) {
        mTvClearLog.setGone(vis)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        dismiss()
        mQuestionClickListener?.onQuestionClick(position)
    }

    fun setData(data: List<QuestionEntity>) {
        mAdapter.setNewData(data)
    }

    fun updateErrorData(isError: Int) {
        // Acts on whichever row is currently highlighted, so selectIndex must already point inside
        // the data.
        val entity = mAdapter.data[mAdapter.selectIndex]
        entity.setIsError(isError)
        mAdapter.notifyItemChanged(mAdapter.selectIndex)
    }

    fun updateIndex(index: Int) {
        // Only the upper bound is checked, and indexes at or past the end are ignored. Both rows
        // are redrawn so the old one loses its highlight: with selectIndex 2, updateIndex(5)
        // refreshes rows 5 and 2.
        if (index < mAdapter.data.size) {
            val oldIndex = mAdapter.selectIndex
            mAdapter.selectIndex = index
            mAdapter.notifyItemChanged(index)
            mAdapter.notifyItemChanged(oldIndex)
        }
    }

    /**
     * Overwrites both tallies and their labels; the single-argument form then counts on from these
     * values.
     */
    fun setCount(correctCount: Int, errorCount: Int) {
        this.correctCount = correctCount
        this.errorCount = errorCount
        mTvCorrectCount.text = correctCount.toString()
        mTvErrorCount.text = errorCount.toString()
    }

    fun setCount(isError: Int) {
        // Any value other than 1 counts as an error: with tallies 3 and 1, setCount(1) shows 4
        // correct, setCount(0) shows 2 errors.
        if (isError == 1) {//正确
            mTvCorrectCount.text = (++correctCount).toString()
        } else {
            mTvErrorCount.text = (++errorCount).toString()
        }
    }

    interface QuestionClickListener {
        fun onQuestionClick(position: Int)
        fun onClearLogClick()
    }
}
