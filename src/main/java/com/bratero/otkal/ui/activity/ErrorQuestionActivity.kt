/*
 * Lists the chapters of wrongly answered questions for one type, lets the user practise or clear
 * them, and holds a switch for the stored autoRemoveError setting. configData reads the type and
 * creates the presenter, initData requests chapters, and onQueryChapter writes the total counter
 * and fills the list. The question button later parses that counter. Launches to QuestionActivity
 * use request code 0, so returning reloads the chapters. The switch writes straight through to
 * ConfigManager on every click.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.SpecialAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.ErrorQuestionContract
import com.bratero.otkal.entity.SpecialChapterEntity
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.ErrorQuestionPresenter
import com.bratero.otkal.utils.Constant

class ErrorQuestionActivity : BaseActivity(), ErrorQuestionContract.View, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private lateinit var mErrorQuestionPresenter: ErrorQuestionPresenter
    private lateinit var mAdapter: SpecialAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_error_question
    }

    /**
     * Defaults to 1. In onQueryChapter, 1 shows the kemuyi chapters and any other value shows
     * kemusi. The value is also passed to the presenter and to every QuestionActivity launch.
     */
    private var type = 1

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue))
        findViewById<RelativeLayout>(R.id.rl_top).setBackgroundColor(ContextCompat.getColor(this, R.color.blue))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.wrong_question_set)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_question).setOnClickListener(this)
        findViewById<Button>(R.id.btn_clear).setOnClickListener(this)
        findViewById<Switch>(R.id.sw).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        mAdapter = SpecialAdapter(R.layout.item_special)
        mAdapter.onItemClickListener = this
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        // The switch starts from the stored setting. Only the sw branch of onClick changes that
        // setting afterwards.
        findViewById<Switch>(R.id.sw).isChecked = ConfigManager.getInstance().autoRemoveError
    }

    /**
     * Creating the presenter here is a precondition for initData, the clear button and onDestroy.
     * The loading indicator shown here is hidden by onQueryChapter or showApiError.
     */
    override fun configData() {
        type = intent.getIntExtra(Constant.TYPE, 1)
        mErrorQuestionPresenter = ErrorQuestionPresenter(this)
        loading()
    }

    override fun initData() {
        mErrorQuestionPresenter.queryChapter(type)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.btn_question -> {
                // Uses the number last written into tv_error_num. For example, "0" gives the
                // no-questions toast, while "5" opens the whole set with source 3.
                val count = findViewById<TextView>(R.id.tv_error_num).text.toString().toInt()
                if (count > 0) {
                    startActivityForResult(Intent(this@ErrorQuestionActivity, QuestionActivity::class.java)
                            .putExtra(Constant.SOURCE, 3)
                            .putExtra(Constant.TYPE, type), 0)
                } else {
                    toast(getString(R.string.no_questions))
                }
            }

            R.id.sw -> {
                // A Switch toggles itself before its click listener runs, so isChecked already
                // holds the new state when it is saved.
                ConfigManager.getInstance().autoRemoveError = findViewById<Switch>(R.id.sw).isChecked
            }

            R.id.btn_clear -> {
                loading()
                // A successful clear ends in onClearSuccess, which finishes the screen. A failure
                // only hides the indicator through showApiError.
                mErrorQuestionPresenter.clearError(type)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // The chapter's own num decides. A chapter with num 0 gives a toast, and any other opens
        // QuestionActivity with source 4 and the chapter's category as data.
        if (mAdapter.data[position].num > 0) {
            startActivityForResult(Intent(this@ErrorQuestionActivity, QuestionActivity::class.java)
                    .putExtra(Constant.SOURCE, 4)
                    .putExtra(Constant.TYPE, type)
                    .putExtra(Constant.DATA, mAdapter.data[position].category), 0)
        } else {
            toast(getString(R.string.there_are_no_questions_in_this_chapter))
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        mErrorQuestionPresenter.detachView()
    }


    override fun onQueryChapter(data: SpecialChapterEntity) {
        hideLoading()
        findViewById<TextView>(R.id.tv_error_num).text = data.countNum.toString()
        if (type == 1) {
            mAdapter.setNewData(data.kemuyi)
        } else {
            mAdapter.setNewData(data.kemusi)
        }
    }

    override fun onClearSuccess() {
        hideLoading()
        toast(getString(R.string.clean_up_successfully))
        finish()
    }

    /**
     * Only the indicator is dismissed; no message is shown and the list is left as it was.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the chapters after returning from the question screen
        if (requestCode == 0) {
            initData()
        }
    }
}
