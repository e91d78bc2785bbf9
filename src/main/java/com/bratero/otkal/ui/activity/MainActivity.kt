/*
 * Hosts the three-tab main screen, a ViewPager of home, VIP and user fragments. switchFragment
 * redraws the tab bar and status bar colour whether the page changes by swipe, tab tap or EventBus
 * event. Through UpdateDBPresenter it checks for an app update at start and refreshes resources on
 * every resume, with results arriving in onUpdateAPP and showApiError. EventBus subscriptions,
 * registered in configView and removed in onDestroy, let other screens switch tabs, refresh the
 * adapter or request an update check.
 */
package com.bratero.otkal.ui.activity

import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.githang.statusbar.StatusBarCompat
import com.bratero.otkal.R
import com.bratero.otkal.adapter.ViewPagerAdapter
import com.bratero.otkal.base.BaseActivity
import com.bratero.otkal.contract.UpdateDBContract
import com.bratero.otkal.entity.AppUpdateEntity
import com.bratero.otkal.entity.EventBusData
import com.bratero.otkal.extension.spGetStr
import com.bratero.otkal.extension.spGetUserBoolean
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPut
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.toast
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.UpdateDBPresenter
import com.bratero.otkal.ui.fragment.HomeFragment
import com.bratero.otkal.ui.fragment.UserFragment
import com.bratero.otkal.ui.fragment.VipFragment
import com.bratero.otkal.ui.popup.UpdatePopup
import com.bratero.otkal.utils.Constant
import kotlinx.android.synthetic.main.activity_main.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MainActivity : BaseActivity(), View.OnClickListener, UpdateDBContract.View {

    /**
     * Time of the last back press that only showed the exit hint. It stays 0 until then, so the
     * first press always shows the hint.
     */
    private var lastTime: Long = 0
    private lateinit var mAdapter: ViewPagerAdapter
    private lateinit var mUpdateDBPresenter: UpdateDBPresenter

    override fun getLayoutId() = R.layout.activity_main

    override fun configView() {
        EventBus.getDefault().register(this)
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white))
        ll_tab_home.setOnClickListener(this)
        ll_tab_second.setOnClickListener(this)
        ll_tab_user.setOnClickListener(this)
    }

    override fun configData() {
        val fragments = ArrayList<Fragment>()
        fragments.add(HomeFragment())
        fragments.add(VipFragment())
        fragments.add(UserFragment())

        mAdapter = ViewPagerAdapter(supportFragmentManager, fragments)
        viewPager.adapter = mAdapter                 //给ViewPager设置适配器
        // The limit is above the three pages, so every fragment stays alive once created.
        viewPager.offscreenPageLimit = 4               // 缓存界面数量
        pagerChange()
        // initData and onResume both use this presenter, so configData must run before them.
        mUpdateDBPresenter = UpdateDBPresenter(this, this)
        mUpdateDBPresenter.setTag(this)
    }

    private fun pagerChange() {
        viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Swipes and tab taps both go through switchFragment, so the tab bar and status bar
                // follow either kind of change.
                switchFragment(position)
            }
        })
    }

    override fun initData() {
        // Passes false so a startup check that finds no new version stays silent; only the
        // EVENT_BUS_CHECK_UPDATE path passes true.
        mUpdateDBPresenter.updateAPP(false)
    }

    override fun onResume() {
        super.onResume()
        mUpdateDBPresenter.updateDB(true)//更新资源文件
        showVipPopup()
    }


    /**
     * A tab tap runs this twice: directly, then again through onPageSelected once the page
     * changes. The nested setCurrentItem targets the page that is already current, so no further
     * event fires.
     */
    private fun switchFragment(position: Int) {
        viewPager.setCurrentItem(position, false) // 切换界面点击翻页 设置false 去除翻页动画
        // Every tab is first drawn with its unselected icon and grey text, then the case below
        // highlights only the chosen one.
        resetTabState()
        when (position) {
            0 -> {
                StatusBarCompat.setStatusBarColor(
                    this,
                    ContextCompat.getColor(this, R.color.white)
                )
                iv_tab_home.setImageResource(R.mipmap.ic_tab_home)
                tv_tab_home.setTextColor(resources.getColor(R.color.app_color))
                showVipPopup()
            }
            1 -> {
                StatusBarCompat.setStatusBarColor(
                    this,
                    ContextCompat.getColor(this, R.color.vip_black)
                )
                iv_tab_second.setImageResource(R.mipmap.ic_tab_vip)
                tv_tab_second.setTextColor(resources.getColor(R.color.app_color))
            }
            2 -> {
                StatusBarCompat.setStatusBarColor(
                    this,
                    ContextCompat.getColor(this, R.color.app_color)
                )
                iv_tab_user.setImageResource(R.mipmap.ic_tab_user)
                tv_tab_user.setTextColor(resources.getColor(R.color.app_color))
            }
        }

    }

    private fun resetTabState() {
        iv_tab_home.setImageResource(R.mipmap.ic_tab_home_s)
        tv_tab_home.setTextColor(resources.getColor(R.color.font_sub_gray))

        iv_tab_second.setImageResource(R.mipmap.ic_tab_vip_s)
        tv_tab_second.setTextColor(resources.getColor(R.color.font_sub_gray))

        iv_tab_user.setImageResource(R.mipmap.ic_tab_user_s)
        tv_tab_user.setTextColor(resources.getColor(R.color.font_sub_gray))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_tab_home -> switchFragment(0)
            R.id.ll_tab_second -> switchFragment(1)
            R.id.ll_tab_user -> switchFragment(2)
        }
    }

    override fun onBackPressed() {
        // Exits only when this press comes within 2000 ms of the hinted one. With a hint at 10000
        // ms, a press at 11500 ms exits, while a press at 12500 ms shows the hint again and
        // restarts the window.
        if (System.currentTimeMillis() - lastTime < 2000) {
            super.onBackPressed()
        } else {
            getString(R.string.again_according_to_the_exit).toast()
            lastTime = System.currentTimeMillis()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the VIP expiry toast at most once per VIP date. It returns when the saved
     * SHOW_VIP_DATA equals the user's VIP_DATE. For a VIP user it saves that date before toasting
     * INDATE, so later calls return early until VIP_DATE changes. Non-VIP users see nothing and
     * nothing is saved.
     */
    fun showVipPopup() {
        if (Constant.SHOW_VIP_DATA.spGetStr() == Constant.VIP_DATE.spGetUserStr()) {
            return
        }
        if (Constant.IS_VIP.spGetUserBoolean()) {
            spPut(Constant.SHOW_VIP_DATA, Constant.VIP_DATE.spGetUserStr())
            getString(R.string.vip_date_hint, Constant.INDATE.spGetUserStr()).toast()
        }
    }

    /**
     * Runs on the main thread, so it may touch the ViewPager and adapter directly; setting
     * currentItem goes through onPageSelected, which redraws the tabs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        if (event == Constant.EVENT_BUS_PUSH_VIP) {//购买VIP
            viewPager.currentItem = 1
        } else if (event == Constant.EVENT_BUS_REFRESH_HOME_TAB) {//刷新页面
            mAdapter.notifyDataSetChanged()
        } else if (event == Constant.EVENT_BUS_CHECK_UPDATE) {//检查更新
            mUpdateDBPresenter.updateAPP(true)
        }else if (event == Constant.EVENT_BUS_LOGIN){
            if (!Constant.IS_VIP.spGetUserBoolean()){//判断是否是非VIP用户，登录后则跳转到VIP页面
                viewPager.currentItem = 1
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusViewPagerIndex(event : EventBusData){
        // The value in any is parsed as text, so "2" opens the user tab. Text that is not an
        // integer throws NumberFormatException, which is caught and printed, leaving the page
        // unchanged.
        try {
            if (event.type == Constant.EVENT_BUS_HOME_INDEX){//更改页面index
                viewPager.currentItem = event.any.toString().toInt()
            }

        }catch (e:Exception){
            e.printStackTrace()
        }

    }


    override fun onUpdateAPP(data: AppUpdateEntity, isShowMsg: Boolean) {
        // Any version string other than "0.0.11" opens UpdatePopup. Otherwise the no-update toast
        // shows only when isShowMsg is true.
        if (data.version != "0.0.11") {//应用版本有变更
            UpdatePopup(this).setData(data).showPopupWindow()
        } else {
            if (isShowMsg) {
                getString(R.string.no_update).toast()
            }
        }
    }

    override fun showApiError(e: ApiException) {
        // Errors on this screen are only logged, never shown to the user.
        e.msg.logE("MainActivity")
    }


}
