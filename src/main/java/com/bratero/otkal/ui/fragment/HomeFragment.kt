/*
 * Hosts the home screen's course tabs: a ViewPager of course fragments with a MagicIndicator tab
 * strip, whose tabs depend on ConfigManager.carType. initView must fill the tab lists first,
 * because the adapter and indicator are built from them. Tab taps and swipes pass through the same
 * check. In the car layout it turns pages 1 and 2 back to currentIndex and shows HintAlertPopup
 * unless the user is logged in and VIP. The chosen page is stored in ConfigManager.courseType and
 * reapplied on resume, and the popup's confirm button leads to login or the VIP event.
 */
package com.bratero.otkal.ui.fragment

import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.bratero.otkal.R
import com.bratero.otkal.adapter.MagicIndicatorAdapter
import com.bratero.otkal.adapter.ViewPagerAdapter
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.pushLogin
import com.bratero.otkal.extension.spGetUserBoolean
import com.bratero.otkal.http.Api
import com.bratero.otkal.ui.popup.HintAlertPopup
import com.bratero.otkal.ui.view.SuperViewPager
import com.bratero.otkal.utils.Constant
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus

class HomeFragment : BaseFragment(), MagicIndicatorAdapter.MagicIndicatorClick,
    ViewPager.OnPageChangeListener, HintAlertPopup.HintClickListener {

    private lateinit var mMagicIndicatorAdapter: MagicIndicatorAdapter
    private lateinit var tabName: ArrayList<String>
    private lateinit var tabFragments: ArrayList<Fragment>
    private lateinit var mAdapter: ViewPagerAdapter
    /**
     * One popup serves both the login and the VIP prompt, and its content is replaced before each
     * show.
     */
    private lateinit var mHintAlertPopup: HintAlertPopup

    /**
     * 当前页面position
     */
    private var currentIndex = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initView(convertView: View) {
        mHintAlertPopup = HintAlertPopup(activity!!)
        // onHintClick acts only on tv_done clicks.
        mHintAlertPopup.setShowCancel(false)
        mHintAlertPopup.setClickListener(this)
        // Must run before the adapter and indicator setup below, which read tabFragments and
        // tabName; in the single-tab case it also hides the indicator.
        initViewPagerData()
        mAdapter = ViewPagerAdapter(childFragmentManager, tabFragments)
        val viewPager = requireView().findViewById<SuperViewPager>(R.id.viewPager)
        viewPager.adapter = mAdapter
        //初始化指示器
        val commonNavigator = CommonNavigator(activity)
        commonNavigator.adjustMode = true
        mMagicIndicatorAdapter = MagicIndicatorAdapter(activity!!, tabName, viewPager)
        mMagicIndicatorAdapter.mMagicIndicatorClickListener = this
        commonNavigator.adapter = mMagicIndicatorAdapter
        requireView().findViewById<MagicIndicator>(R.id.magicIndicator).navigator = commonNavigator
        ViewPagerHelper.bind(
            requireView().findViewById(R.id.magicIndicator),
            requireView().findViewById(R.id.viewPager)
        )
        // With at most four tabs, a limit of 4 keeps every tab page alive once built, instead of
        // destroying it when swiped away.
        requireView().findViewById<SuperViewPager>(R.id.viewPager).offscreenPageLimit = 4
        requireView().findViewById<SuperViewPager>(R.id.viewPager).addOnPageChangeListener(this)
        // The stored courseType may come from a layout with more tabs. For example, 3 saved under
        // the car layout with a two-tab motorcycle layout now resets to 0 before use.
        if (ConfigManager.getInstance().courseType >= tabFragments.size) {
            ConfigManager.getInstance().courseType = 0
        }
        requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem =
            ConfigManager.getInstance().courseType
    }

    /**
     * 初始化tab数据源
     */
    private fun initViewPagerData() {
        //汽车
        if (ConfigManager.getInstance().carType == 0) {
            // carType 0 gives the four-tab car layout. Courses two and three are web pages, and
            // the others are CourseOneFragment pages keyed 1 and 4.
            tabName =
                arrayListOf<String>(
                    getString(R.string.course_one),
                    getString(R.string.course_two),
                    getString(R.string.course_three),
                    getString(R.string.course_four)
                )
            tabFragments = arrayListOf(
                CourseOneFragment.getInstance(1),
                CourseTwoFragment.getInstance(Api.COURSE_TWO),
                CourseTwoFragment.getInstance(Api.COURSE_THREE),//科目三
                CourseOneFragment.getInstance(4)
            )
        } else {
            // carType 9 or above gets a single tab and a hidden indicator. Any other nonzero
            // value, negatives included, falls to the two-tab branch.
            if (ConfigManager.getInstance().carType >= 9) {
                //其他
                tabName = arrayListOf(
                    getString(R.string.course_one)
                )
                tabFragments = arrayListOf(
                    CourseOneFragment.getInstance(1) //科目一
                )
                requireView().findViewById<MagicIndicator>(R.id.magicIndicator).gone()
            } else {
                //摩托车
                tabName =
                    arrayListOf<String>(
                        getString(R.string.course_one),
                        getString(R.string.course_four)
                    )
                tabFragments = arrayListOf(
                    CourseOneFragment.getInstance(1), //科目一
                    CourseOneFragment.getInstance(4)
                )
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // Reapplies the stored courseType on every resume, so a value written while the fragment
        // was paused takes effect here.
        requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem =
            ConfigManager.getInstance().courseType
    }

    override fun initData() {

    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        //监听fragment是否用户可见
        if (isVisibleToUser) { //说明该fragment用户可见了。
            // view may still be null when this hint arrives, hence the safe calls; a logged-out
            // user is sent back to the first tab.
            if (!App.app.isLogin()) {
                view?.findViewById<SuperViewPager>(R.id.viewPager)?.currentItem = 0
            }
        }
    }

    override fun onHintClick(v: View) {
        // Opens login when logged out, otherwise sends the VIP request when not VIP. In every case
        // the pager then stays on currentIndex.
        if (v.id == R.id.tv_done) {
            if (!App.app.isLogin()) {
                pushLogin()
            } else if (!spGetUserBoolean(Constant.IS_VIP)) {
                // Non-VIP users get the VIP request as an EventBus post rather than a direct call.
                EventBus.getDefault().post(Constant.EVENT_BUS_PUSH_VIP)
            }
            requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = currentIndex
        }
    }


    override fun onMagicIndicatorClick(index: Int) {

        //设置当前显示哪个页面
        if (index == 1 || index == 2) {
            if (ConfigManager.getInstance().carType == 0) {
                if (!App.app.isLogin()) {
                    mHintAlertPopup.setContent(getString(R.string.please_login))
                    mHintAlertPopup.showPopupWindow()
                    // Returning without touching the pager leaves the current tab shown.
                    return
                }
                if (!spGetUserBoolean(Constant.IS_VIP)) {
                    mHintAlertPopup.setContent(getString(R.string.please_buy_vip))
                    mHintAlertPopup.showPopupWindow()
                    return
                }
                requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = index
                return
            }
        }
        requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = index
    }

    /**
     * Required by OnPageChangeListener; scroll progress is not used.
     */
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Written before the check, so a rejected page is stored for a moment. Moving back to
        // currentIndex selects that page again, and this method then stores it in turn.
        ConfigManager.getInstance().courseType = position
        //设置当前显示哪个页面 切换到科目二课目三判断是否是VIP
        if (position == 1 || position == 2) {
            if (ConfigManager.getInstance().carType == 0) {
                if (!App.app.isLogin()) {
                    // Undoes the swipe by going back to the last accepted page before the prompt
                    // appears.
                    requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = currentIndex
                    mHintAlertPopup.setContent(getString(R.string.please_login))
                    mHintAlertPopup.showPopupWindow()
                    return
                }
                if (!spGetUserBoolean(Constant.IS_VIP)) {
                    requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = currentIndex
                    mHintAlertPopup.setContent(getString(R.string.please_buy_vip))
                    mHintAlertPopup.showPopupWindow()
                    return
                }
                // Accepted car-layout page: it is kept shown and recorded as the fallback for
                // later rejections.
                requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = position
                currentIndex = position
                return
            }
        }
        // Pages outside the check, such as index 0 or any motorcycle tab, are accepted as they are
        // and become the new currentIndex.
        requireView().findViewById<SuperViewPager>(R.id.viewPager).currentItem = position
        currentIndex = position

    }
}
