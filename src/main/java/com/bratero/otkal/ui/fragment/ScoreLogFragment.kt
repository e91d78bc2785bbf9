/*
 * Shows one type's score statistics and its list of score records. getInstance stores the type in
 * the arguments. initView builds the list and the wave view, and initData reads the type, creates
 * the presenter and starts the query. The presenter answers through onQuerySuccess, which fills
 * the summary texts, the wave and the adapter, so initView must have run before a result arrives.
 * onDestroyView detaches the presenter when the view goes away.
 */
package com.bratero.otkal.ui.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bratero.otkal.R
import com.bratero.otkal.adapter.ScoreLogAdapter
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.contract.ScoreLogContract
import com.bratero.otkal.entity.ScoreLogEntity
import com.bratero.otkal.extension.logD
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.ScoreLogPresenter
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.Convert
import kotlinx.android.synthetic.main.fragment_score_log.*

/**
 * 说明：分数记录
 */
class ScoreLogFragment : BaseFragment(),
        ScoreLogContract.View {

    private var type: Int = 0

    companion object {
        /**
         * The type travels in the arguments, so initData reads it back instead of receiving it
         * through a constructor.
         */
        fun getInstance(type: Int): ScoreLogFragment {
            val fragment = ScoreLogFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.TYPE, type)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_score_log

    private lateinit var mScoreLogPresenter: ScoreLogPresenter

    private lateinit var mAdapter: ScoreLogAdapter

    override fun initView(convertView: View) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Nested scrolling is turned off so the list does not handle nested scroll events itself.
        recyclerView.isNestedScrollingEnabled = false
        mAdapter = ScoreLogAdapter(R.layout.item_score_log)
        recyclerView.adapter = mAdapter
        waveLoadingView.setAnimDuration(2300);
    }

    override fun initData() {
        // Falls back to 1 when there are no arguments or no stored type.
        type = arguments?.getInt(Constant.TYPE, 1)?: 1
        mScoreLogPresenter = ScoreLogPresenter(this)
        mScoreLogPresenter.query(type)
    }

    override fun showApiError(e: ApiException) {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is created in initData for each view, so it may be uninitialized if the
        // view is destroyed earlier.
        if(::mScoreLogPresenter.isInitialized) {
            mScoreLogPresenter.detachView()
        }
    }

    override fun onQuerySuccess(data: ScoreLogEntity) {
        logD(Convert.toJson(data), "ScoreLogActivity")
        tv_max_score.text = data.data.maxScore.toString()
        tv_pass_count.text = data.data.passCount.toString()
        tv_count_num.text = data.data.countNum.toString()
        // Drops the fraction, so an average of 87.9 shows as 87.
        tv_average.text = data.data.average.toInt().toString()
        waveLoadingView.progressValue = data.data.maxScore
        mAdapter.setNewData(data.result)
    }
}
