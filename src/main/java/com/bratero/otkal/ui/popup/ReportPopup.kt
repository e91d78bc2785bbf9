/*
 * Lets the user pick a reason for reporting a question and submits it to Api.REPORT through
 * CommonPresenter, with this popup acting as the presenter's view. The owner first calls setData
 * with the question id and subject, and the adapter holds the chosen option. Submitting shows
 * loading and dismisses the popup. onOptionSuccess then toasts the returned text and showApiError
 * logs the code and message, and both clear the loading state.
 */
package com.bratero.otkal.ui.popup

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.animation.Animation
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.lzy.okgo.model.HttpParams
import com.bratero.otkal.R
import com.bratero.otkal.adapter.ReportAdapter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.CommonContract
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.CommonPresenter
import com.bratero.otkal.utils.Constant

import razerdp.basepopup.BasePopupWindow

//错题上报
class ReportPopup(context: Context) : BasePopupWindow(context), View.OnClickListener,
    BaseQuickAdapter.OnItemClickListener,
    CommonContract.View {
    private lateinit var mBtnSubmit: Button
    private lateinit var mTvCancel: TextView
    private lateinit var mAdapter: ReportAdapter
    private lateinit var mCommonPresenter: CommonPresenter
    private lateinit var mRecyclerView: RecyclerView//选项
    /**
     * These defaults, 0 and 1, are what get sent if setData was never called.
     */
    private var qId = 0//题目id
    private var course = 1//科目
    init {
        popupGravity = Gravity.CENTER
        initEvent()
    }

    private fun initEvent() {
        mBtnSubmit = findViewById(R.id.btn_submit)
        mTvCancel = findViewById(R.id.tv_cancel)
        mBtnSubmit.setOnClickListener(this)
        mTvCancel.setOnClickListener(this)
        mRecyclerView = findViewById(R.id.recyclerView)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mAdapter = ReportAdapter(context, R.layout.item_report_list)
        mAdapter.setOnItemClickListener(this)
        mRecyclerView.adapter = mAdapter
        // The popup registers itself as the presenter's view, so results come back through
        // onOptionSuccess and showApiError.
        mCommonPresenter = CommonPresenter(this)
        mCommonPresenter.setTag(this)
    }

    override fun onCreateContentView(): View {
        return createPopupById(R.layout.popup_report)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_submit -> {
                val params = HttpParams()
                params.put("id", qId)
                // This is the adapter's current selection, which onItemClick sets.
                params.put("type", mAdapter.getSelect())
                params.put(
                    "carttype",
                    ConfigManager.getInstance().convertServerCarType()
                )
                params.put("kemu", course)
                params.put("access_token", spGetUserStr(Constant.TOKEN))
                params.put(
                    "elang",
                    if (ConfigManager.getInstance().language == 0) "zh-cn" else "zh-ug"
                )
                // The popup closes right after the request is handed over, so the result callbacks
                // below must clear the loading shown here.
                mCommonPresenter.option(Api.REPORT, params)
                loading()
                dismiss()
            }
            R.id.tv_cancel -> dismiss()
        }
    }

    fun setData(id: Int, course: Int) {
        qId = id
        this.course = course
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        // This only records the choice, and nothing is sent until submit.
        mAdapter.setSelect(position)
    }

    override fun onCreateShowAnimation(): Animation {
        return getDefaultAlphaAnimation(true)
    }

    override fun onCreateDismissAnimation(): Animation {
        return getDefaultAlphaAnimation(false)
    }

    override fun onOptionSuccess(data: String) {
        hideLoading()
        toast(data)
    }

    override fun showApiError(e: ApiException) {
        // The error is only logged and is not shown to the user.
        hideLoading()
        "${e.code}--${e.msg}".logE("ReportPopup")
    }

    /**
     * Forwards to the presenter so the owner can detach this popup as its view.
     */
    fun detachView() {
        mCommonPresenter.detachView()
    }
}
