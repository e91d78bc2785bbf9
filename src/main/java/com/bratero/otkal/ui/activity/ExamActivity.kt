/*
 * Shows the mock-test details for one type and starts TestActivity in one of two modes. configData
 * reads the type and fills the course title, car type title, question count, time limit and pass
 * score from ConfigManager. The two buttons launch TestActivity with status 0 or 1 and the same
 * type. The question icon opens a hint popup.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.extension.gone
import com.bratero.otkal.ui.popup.ExamHintPopup
import com.bratero.otkal.utils.Constant

class ExamActivity : BaseActivity(), View.OnClickListener {
    /**
     * Built once in configView and reused for every tap on the question icon.
     */
    private lateinit var mExamHintPopup: ExamHintPopup
    override fun getLayoutId(): Int {
        return R.layout.activity_exam
    }

    private var type = 1

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.app_color))
        findViewById<RelativeLayout>(R.id.rl_top).setBackgroundColor(ContextCompat.getColor(this, R.color.app_color))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.mock_test)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_true).setOnClickListener(this)
        findViewById<Button>(R.id.btn_smart).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_question).setOnClickListener(this)
        mExamHintPopup = ExamHintPopup(this)
    }

    override fun configData() {
        type = intent.getIntExtra(Constant.TYPE, 1)
        // Type 1 picks course_one_test, and any other value, such as 4, picks course_four_test.
        findViewById<TextView>(R.id.tv_course).text = getString(if (type == 1) {
            R.string.course_one_test
        } else {
            R.string.course_four_test
        })
        findViewById<TextView>(R.id.tv_question_type).text = ConfigManager.getInstance().getCarTypeTitle(this)
        // The question count and time limit depend on the type. The pass score is read without it.
        findViewById<TextView>(R.id.tv_question_size).text = getString(R.string.question_x, ConfigManager.getInstance().getQuestionSize(type).toString())
        findViewById<TextView>(R.id.tv_time).text = getString(R.string.minutes_x, ConfigManager.getInstance().getTestTime(type).toString())
        findViewById<TextView>(R.id.tv_eligibility_criteria).text = getString(R.string.pass_score, ConfigManager.getInstance().getPassScore().toString())
        // Any car type of 9 or more hides the course row, so 9 hides it and 8 keeps it.
        if (ConfigManager.getInstance().getCarType() >= 9) {
            findViewById<LinearLayout>(R.id.ll_course).gone()
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.btn_true -> {
                // Started without a request code, so nothing on this screen is refreshed on
                // return.
                startActivity(Intent(this, TestActivity::class.java)
                        .putExtra(Constant.STATUS, 0)
                        .putExtra(Constant.TYPE, type))
            }

            R.id.btn_smart -> {
                startActivity(Intent(this, TestActivity::class.java)
                        .putExtra(Constant.STATUS, 1)
                        .putExtra(Constant.TYPE, type))
            }

            R.id.iv_question -> {
                mExamHintPopup.showPopupWindow()
            }
        }
    }

    /**
     * Empty because every value shown is read from ConfigManager in configData.
     */
    override fun initData() {
    }
}
