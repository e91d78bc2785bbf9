/*
 * Lists the chapters of collected questions for one type and lets the user practise them or clear
 * them all. configData reads the type and creates the presenter, initData asks it for chapters,
 * and onQueryChapter fills the total counter and the list. The counter text set there is read back
 * by the question button. Every QuestionActivity launch uses request code 0, so onActivityResult
 * can reload the chapters when the user returns.
 */
package com.bratero.otkal.ui.activity

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.SpecialAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.contract.CollectContract
import com.bratero.otkal.entity.SpecialChapterEntity
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.CollectPresenter
import com.bratero.otkal.utils.Constant

class CollectActivity : BaseActivity(), CollectContract.View, View.OnClickListener, BaseQuickAdapter.OnItemClickListener {

    private lateinit var mCollectPresenter: CollectPresenter
    private lateinit var mAdapter: SpecialAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_collect
    }

    /**
     * Defaults to 1 when the intent carries no type. In onQueryChapter, 1 selects the kemuyi list
     * and any other value selects kemusi. The same value goes to the presenter and to
     * QuestionActivity.
     */
    private var type = 1

    override fun configView() {
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.blue))
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.collect)
        findViewById<RelativeLayout>(R.id.rl_top).setBackgroundColor(ContextCompat.getColor(this, R.color.blue))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(this)
        findViewById<Button>(R.id.btn_question).setOnClickListener(this)
        findViewById<Button>(R.id.btn_clear).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        mAdapter = SpecialAdapter(R.layout.item_special)
        mAdapter.onItemClickListener = this
        findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
    }

    /**
     * The presenter is created here, so initData, the click handlers and onDestroy all rely on
     * this having run first. The loading indicator stays up until onQueryChapter or showApiError
     * hides it.
     */
    override fun configData() {
        type = intent.getIntExtra(Constant.TYPE, 1)
        mCollectPresenter = CollectPresenter(this)
        loading()
    }

    override fun initData() {
        mCollectPresenter.queryChapter(type)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                finish()
            }

            R.id.btn_question -> {
                // The total is parsed from the counter text written by onQueryChapter, so it
                // reflects the last load. A counter of 0 gives the toast; 12 opens the full set
                // with source 2.
                val count = findViewById<TextView>(R.id.tv_collect).text.toString().toInt()
                if (count > 0) {
                    startActivityForResult(Intent(this@CollectActivity, QuestionActivity::class.java)
                            .putExtra(Constant.SOURCE, 2)
                            .putExtra(Constant.TYPE, type), 0)
                } else {
                    toast(getString(R.string.no_questions))
                }
            }

            R.id.btn_clear -> {
                loading()
                // If the clear succeeds, onClearSuccess closes the screen; if it fails,
                // showApiError only hides the indicator.
                mCollectPresenter.clearCollect(type)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // Each row has its own num. A chapter with num 0 shows a toast, and any other opens
        // QuestionActivity with source 5 and that chapter's category.
        if (mAdapter.data[position].num > 0) {
            startActivityForResult(Intent(this@CollectActivity, QuestionActivity::class.java)
                    .putExtra(Constant.SOURCE, 5)
                    .putExtra(Constant.TYPE, type)
                    .putExtra(Constant.DATA, mAdapter.data[position].category), 0)
        } else {
            toast(getString(R.string.there_are_no_questions_in_this_chapter))
        }
    }


    override fun onQueryChapter(data: SpecialChapterEntity) {
        hideLoading()
        findViewById<TextView>(R.id.tv_collect).text = data.countNum.toString()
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
     * No error text is shown; the loading indicator is dismissed and the list keeps whatever it
     * last held.
     */
    override fun showApiError(e: ApiException) {
        hideLoading()
    }

    override fun onDestroy() {
        super.onDestroy()
        mCollectPresenter.detachView()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Reload the chapters after returning from the question screen
        if (requestCode == 0) {
            // Both launches use request code 0, so any return re-queries the chapters and the
            // counter. The result code and data are ignored.
            initData()
        }
    }
}
