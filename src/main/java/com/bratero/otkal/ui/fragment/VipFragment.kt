/*
 * Shows a VIP membership page: a selectable list of packages with current and struck-through old
 * prices, question-and-answer and privilege lists, and buttons that open web pages to buy the
 * chosen package or view user info. initView wires the click handlers, the three adapters and the
 * presenter. initData runs on every resume and whenever the fragment becomes visible with a view;
 * it refreshes the user-id row and asks the presenter for data. The presenter answers through
 * onVipData, onCacheVipData or showApiError, which switch between the content, the purchase bar
 * and the network-error bar. The isCache flag records that cached data was shown, and showApiError
 * uses it to decide how the content area is set.
 */
package com.bratero.otkal.ui.fragment

import android.content.Intent
import android.graphics.Paint
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratero.otkal.R
import com.bratero.otkal.adapter.VipAdapter
import com.bratero.otkal.adapter.VipPrivilegeAdapter
import com.bratero.otkal.adapter.VipQAAdapter
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.common.GlideRoundTransform
import com.bratero.otkal.contract.VipContract
import com.bratero.otkal.entity.VipEntity
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.hideLoading
import com.bratero.otkal.extension.isLogin
import com.bratero.otkal.extension.loading
import com.bratero.otkal.extension.setGone
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.visible
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.VipPresenter
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.fragment_vip.*

class VipFragment : BaseFragment(), View.OnClickListener, VipContract.View {
    private lateinit var mAdapter: VipAdapter
    private lateinit var mQaAdapter: VipQAAdapter
    private lateinit var mPrivilegeAdapter: VipPrivilegeAdapter
    private lateinit var mVipPresenter: VipPresenter

    override fun initView(convertView: View) {
        iv_back.setOnClickListener(this)
        ll_buy.setOnClickListener(this)
        tv_reload.setOnClickListener(this)
        tv_find_vip.setOnClickListener(this)
        //设置价格中画线
        val paint = tv_old_price.paint
        paint.flags = Paint.STRIKE_THRU_TEXT_FLAG
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // Nested scrolling is turned off so this list does not run its own nested scroll inside
        // the page; the other two lists do the same.
        recyclerView.isNestedScrollingEnabled = false
        mAdapter = VipAdapter(R.layout.item_vip)
        recyclerView.adapter = mAdapter
        mAdapter.setOnItemClickListener { adapter, view, position ->
            mAdapter.selectIndex = position
            mAdapter.notifyDataSetChanged()
            tv_price.text = "${mAdapter.data[position].price}￥"
            tv_old_price.text = "${mAdapter.data[position].mprice}￥"
        }

        rv_qa.layoutManager = LinearLayoutManager(activity)
        rv_qa.isNestedScrollingEnabled = false
        mQaAdapter = VipQAAdapter(R.layout.item_vip_qa)
        rv_qa.adapter = mQaAdapter

        rv_privilege.layoutManager = LinearLayoutManager(activity)
        rv_privilege.isNestedScrollingEnabled = false
        mPrivilegeAdapter = VipPrivilegeAdapter(R.layout.item_vip_privilege)
        rv_privilege.adapter = mPrivilegeAdapter


        Glide.with(this).load(R.mipmap.ic_vip_banner).apply(RequestOptions().centerCrop().transform(GlideRoundTransform(8))).into(iv)

        // isShowBack is read only here, so setShowBack must be called before the view is created
        // to take effect.
        iv_back.setGone(isShowBack)
        mVipPresenter = VipPresenter(this)
        mVipPresenter.setTag(this)
    }

    override fun initData() {
        ll_users_id.setGone(!spGetUserStr(Constant.USER_ID).isNullOrBlank())
        tv_users_id.text = getString(R.string.users_id, spGetUserStr(Constant.USER_ID))
        // initData runs only once initView has created the presenter.
        if (::mVipPresenter.isInitialized)
            mVipPresenter.getVipData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // initData touches views, and this hint can arrive before the view exists, so the call
        // waits until a view is present.
        if (isVisibleToUser && view != null) {
            initData()
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    // Stays false unless setShowBack is called.
    private var isShowBack = false
    fun setShowBack() {
        isShowBack = true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_vip
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                activity?.finish()
            }
            R.id.tv_reload -> {
                // The loading indicator is cleared by hideLoading in onVipData or showApiError.
                loading()
                mVipPresenter.getVipData()
            }
            R.id.ll_buy -> {
                if (isLogin()) {
                    // selectIndex indexes into the package list, so nothing is opened until
                    // packages have arrived.
                    if (mAdapter.data.isNotEmpty()) {
                        // Appends the selected package's price and the converted car type as query
                        // parameters. For example, a price of 30 adds "&package=30" to the URL.
                        startActivity(Intent(activity, WebActivity::class.java).putExtra(Constant.URL, Api.BUY_VIP + "&package=${mAdapter.data[mAdapter.selectIndex].price}&carttype=${ConfigManager.getInstance().convertServerCarType()}").putExtra(Constant.TITLE, getString(R.string.buy_vip)))
                    }
                }
            }
            R.id.tv_find_vip -> {
                if (isLogin()) {
                    startActivity(Intent(activity, WebActivity::class.java).putExtra(Constant.URL, Api.USER_INFO_PAGE).putExtra(Constant.TITLE, getString(R.string.user_info)))
                }
            }
        }
    }

    // Set to true by cached data and never reset in this class.
    private var isCache = false

    override fun onVipData(data: VipEntity) {
        hideLoading()
        ll_content.visible()
        recyclerView.visible()
        ll_network_error.gone()
        mAdapter.setNewData(data.packageX)
        mQaAdapter.setNewData(data.questions)
        mPrivilegeAdapter.setNewData(data.privilege)
        ll_buy_option.visible()
        // Selection returns to the first package on each load. With an empty list, the price
        // labels keep their earlier text.
        if (data.packageX.isNotEmpty()) {
            mAdapter.selectIndex = 0
            tv_price.text = "${mAdapter.data[0].price}￥"
            tv_old_price.text = "${mAdapter.data[0].mprice}￥"
        }
    }

    // Cached data fills only the Q&A and privilege lists. The packages and buy bar stay hidden,
    // and the error bar with its reload button is shown.
    override fun onCacheVipData(data: VipEntity) {
        isCache = true
        ll_network_error.visible()
        ll_content.visible()
        ll_buy_option.gone()
        recyclerView.gone()
        mQaAdapter.setNewData(data.questions)
        mPrivilegeAdapter.setNewData(data.privilege)
    }

    override fun showApiError(e: ApiException) {
        hideLoading()
        e.printStackTrace()
        ll_network_error.visible()
        // Whether the content area is shown after an error depends on whether cached content was
        // loaded earlier.
        ll_content.setGone(isCache)
    }

}
