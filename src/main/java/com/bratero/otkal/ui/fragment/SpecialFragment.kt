/*
 * Lists the special-practice chapters of one type and opens QuestionActivity for a chosen chapter.
 * getInstance stores the type and a status in the arguments. initData reads them, creates the
 * presenter and queries the chapters only when status is 1, so any other status leaves the list
 * empty. The presenter hands the chapters back through onQueryChapter into the adapter, and a tap
 * on a row starts a question session for that chapter's category.
 */
package com.bratero.otkal.ui.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratero.otkal.R
import com.bratero.otkal.adapter.SpecialAdapter
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.contract.SpecialContract
import com.bratero.otkal.entity.SpecialChapterEntity
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.SpecialPresenter
import com.bratero.otkal.ui.activity.QuestionActivity
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.fragment_special.*

/**
 * 说明：专项练习
 */
class SpecialFragment : BaseFragment(),
        SpecialContract.View,
        BaseQuickAdapter.OnItemClickListener {
    private var type: Int = 1
    private var status: Int = 0

    companion object {
        fun getInstance(type: Int, status: Int): SpecialFragment {
            val fragment = SpecialFragment()
            val bundle = Bundle()
            bundle.putInt(Constant.TYPE, type)
            bundle.putInt(Constant.STATUS, status)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_special

    private lateinit var mSpecialPresenter: SpecialPresenter

    private lateinit var mAdapter: SpecialAdapter

    override fun initView(convertView: View) {
        recyclerView.layoutManager = LinearLayoutManager(activity)
        mAdapter = SpecialAdapter(R.layout.item_special)
        mAdapter.onItemClickListener = this
        recyclerView.adapter = mAdapter
    }

    override fun initData() {
        // getInt without a default returns 0 for a missing key, so the fallback 1 applies only
        // when there are no arguments at all.
        type = arguments?.getInt(Constant.TYPE) ?: 1
        status = arguments?.getInt(Constant.STATUS) ?: 0
        mSpecialPresenter = SpecialPresenter(this)
        when (status) {
            1 -> mSpecialPresenter.queryChapter(type)
        }
    }

    override fun showApiError(e: ApiException) {
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A chapter whose num is 0 or less has no questions, so it gets a toast instead of opening
        // QuestionActivity.
        if (mAdapter.data[position].num > 0) {
            // Passes source 6, this fragment's type and the tapped row's category, with request
            // code 0.
            startActivityForResult(Intent(activity, QuestionActivity::class.java)
                    .putExtra(Constant.SOURCE, 6)
                    .putExtra(Constant.TYPE, type)
                    .putExtra(Constant.DATA, mAdapter.data[position].category)
                    , 0)
        } else {
            getString(R.string.there_are_no_questions_in_this_chapter).toast()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if(::mSpecialPresenter.isInitialized) {
            mSpecialPresenter.detachView()
        }
    }

    override fun onQueryChapter(data: List<SpecialChapterEntity.KemuBean>) {
        mAdapter.setNewData(data)
    }
}
