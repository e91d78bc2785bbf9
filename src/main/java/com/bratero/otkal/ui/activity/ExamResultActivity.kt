/*
 * Shows the outcome of one mock exam. configData reads an exam log id and an exam type from the
 * launching intent, creates ExamResultPresenter and asks it for the result. The presenter reports
 * back through onQueryExamResult, which fills in the score views. The buttons lead on to a new
 * exam, to the wrong answers, or to the score log, and each of them passes the same type along.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.ExamResultContract
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.ExamResultPresenter
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.activity_exam_result.*

/**
 * 考试详细成绩页
 */
class ExamResultActivity : BaseActivity(), ExamResultContract.View, View.OnClickListener {

    private lateinit var mExamResultPresenter: ExamResultPresenter
    private var examLogId: Long = 0L
    private var type: Int = 0    // 考试类型科目1 科目4

    override
    fun getLayoutId(): Int = R.layout.activity_exam_result

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.answer_red))
        rl_top.setBackgroundColor(ContextCompat.getColor(this, R.color.answer_red))
        tv_title.text = getString(R.string.mock_test)
        iv_back.setOnClickListener(this)
        ll_reload.setOnClickListener(this)
        ll_error_answer.setOnClickListener(this)
        ll_exam_result.setOnClickListener(this)
    }

    override fun initData() {

    }

    override
    fun configData() {
        // If the extras are missing, the id is 0 and the type is 1. Both values go to the
        // presenter unchanged.
        examLogId = intent.getLongExtra(Constant.ID, 0)
        type = intent.getIntExtra(Constant.TYPE, 1)
        mExamResultPresenter = ExamResultPresenter(this)
        mExamResultPresenter.queryExamResult(examLogId, type)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_reload -> {
                // Opens a fresh exam of the same type and finishes this page, so this page is no
                // longer in the back stack behind the new exam.
                startActivity(Intent(this, ExamActivity::class.java).putExtra(Constant.TYPE, type))
                finish()
            }
            R.id.ll_error_answer -> {
                // Reuses the current intent so the exam log id is passed along
                startActivity(intent.setClass(this, QuestionActivity::class.java)
                        .putExtra(Constant.SOURCE, 1).putExtra(Constant.TYPE, type))
            }
            R.id.ll_exam_result -> {
                startActivity(Intent(this, ScoreLogActivity::class.java).putExtra(Constant.TYPE, type))
            }
            R.id.iv_back -> {
                finish()
            }
        }
    }

    override
    fun onQueryExamResult(data: Map<String, Any>) {
        tv_score.text = data["score"].toString()
        tv_time.text = data["spanTime"].toString()
        // With maxScore 98 this builds the highest string, then "98", then the minute string.
        tv_max_score.text = getString(R.string.highest) + "${data["maxScore"]}" + getString(R.string.minute)
        // Only a passing score changes the colours. For example, with passScore 90 a score of 92
        // shows the pass text and turns the background and status bar to app_color. A score of 85
        // leaves the red set in configView.
        if (data["score"].toString().toInt() >= ConfigManager.getInstance().passScore) {
            tv_judge.text = getString(R.string.pass_the_exam)
            ll_bg.setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
            StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_color))
        }
    }

    override
    fun showApiError(e: ApiException) {

    }

    override
    fun onDestroy() {
        super.onDestroy()
        // The presenter is lateinit and is created in configData, so this call expects configData
        // to have run first.
        mExamResultPresenter.detachView()
    }
}
