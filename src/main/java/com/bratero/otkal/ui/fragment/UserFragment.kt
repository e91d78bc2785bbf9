/*
 * Shows the signed-in user's profile, a summary of the saved language, city and car-type settings,
 * and practice statistics for one of two courses, and sends taps to the settings screen, web
 * pages, logout or an update check. initView registers the fragment with EventBus, wires every
 * click target and creates the presenter, so it must run before initData, onClick or the visible
 * branch of setUserVisibleHint, which all use the lateinit presenter. Requests go out through
 * UserInfoPresenter, whose replies come back through onUserInfo, onQuestionData and showApiError.
 * The type field carries the chosen course between the toggle clicks and later refreshes.
 */
package com.bratero.otkal.ui.fragment

import android.content.Intent
import android.view.View
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bratero.otkal.R
import com.bratero.otkal.app.App
import com.bratero.otkal.base.BaseFragment
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.UserInfoContract
import com.bratero.otkal.entity.CourseNumEntity
import com.bratero.otkal.entity.UserInfoBean
import com.bratero.otkal.extension.gone
import com.bratero.otkal.extension.isLogin
import com.bratero.otkal.extension.logE
import com.bratero.otkal.extension.setGone
import com.bratero.otkal.extension.setVisible
import com.bratero.otkal.extension.visible
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.presenter.UserInfoPresenter
import com.bratero.otkal.ui.activity.SelectConfigActivity
import com.bratero.otkal.ui.activity.WebActivity
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.UserInfoUtils
import kotlinx.android.synthetic.main.fragment_user.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserFragment : BaseFragment(), View.OnClickListener, UserInfoContract.View {
    /**
     * Course number for the statistics request: the toggles set it to 1 or 4, and the default of 1
     * matches tv_course_one being the starting choice.
     */
    private var type = 1

    private lateinit var mUserInfoPresenter: UserInfoPresenter
    override fun getLayoutId(): Int {
        return R.layout.fragment_user
    }

    override fun initView(convertView: View) {
        // Paired with the unregister in onDestroyView; without it onEventBusMessage receives
        // nothing.
        EventBus.getDefault().register(this)
        iv_user_img.setBorderOverlay(true)

        // The logout button starts visible only when already logged in; onUserInfo shows it once
        // profile data arrives.
        tv_logout.setVisible(App.app.isLogin)

        ll_select_config.setOnClickListener(this)
        iv_user_img.setOnClickListener(this)
        tv_user_name.setOnClickListener(this)
        iv_vip.setOnClickListener(this)
        ll_message.setOnClickListener(this)
        ll_cooperate.setOnClickListener(this)
        ll_feedback.setOnClickListener(this)
        ll_about.setOnClickListener(this)
        tv_logout.setOnClickListener(this)
        tv_course_one.setOnClickListener(this)
        tv_course_four.setOnClickListener(this)
        ll_update.setOnClickListener(this)
        ll_share.setOnClickListener(this)

        mUserInfoPresenter = UserInfoPresenter(this)
        mUserInfoPresenter.setTag(this)
    }

    /**
     * Runs from onResume as well, so the profile and the settings summary are reloaded on every
     * resume, picking up changes made in SelectConfigActivity.
     */
    override fun initData() {
        mUserInfoPresenter.getUserInfo()
        // A language value of 0 picks R.string.cn_zh, and any other value picks R.string.cn_ug.
        val language =
            if (ConfigManager.getInstance().language == 0) getString(R.string.cn_zh) else getString(
                R.string.cn_ug
            )
        val city = ConfigManager.getInstance().selectCity
        val carType = ConfigManager.getInstance().getCarTypeModel(activity)
        // The separator after the city is added only when the city is not blank, so a blank city
        // gives "language，carType" and city X gives "language，X，carType", using full-width commas.
        tv_config.text =
            "$language，$city${if (city.isBlank()) "" else "，"}$carType"
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_select_config -> {
                startActivity(
                    Intent(activity, SelectConfigActivity::class.java).putExtra(
                        Constant.TYPE,
                        1
                    )
                )
            }
            R.id.iv_vip, R.id.iv_user_img, R.id.tv_user_name -> {
                // The profile page opens only when isLogin() returns true.
                if (!isLogin()) return
                startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(Constant.URL, Api.USER_INFO_PAGE)
                        .putExtra(Constant.TITLE, getString(R.string.user_info))
                )
            }
            R.id.ll_message -> {
                startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(Constant.URL, Api.MESSAGE)
                        .putExtra(Constant.TITLE, getString(R.string.message))
                )
            }
            R.id.ll_cooperate -> {
                startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(Constant.URL, Api.COOPERATION)
                        .putExtra(Constant.TITLE, getString(R.string.cooperate))
                )
            }
            R.id.ll_feedback -> {
                startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(Constant.URL, Api.FEEDBACK)
                        .putExtra(Constant.TITLE, getString(R.string.feedback))
                )
            }
            R.id.ll_about -> {
                startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(Constant.URL, Api.ABOUT_ME)
                        .putExtra(Constant.TITLE, getString(R.string.about_me))
                )
            }
            // The views are reset and the session fields cleared right away, without waiting for
            // the logout request to finish.
            R.id.tv_logout -> {
                tv_logout.gone()
                mUserInfoPresenter.logout()
                iv_user_img.setImageResource(R.mipmap.ic_user_img)
                tv_user_name.text = ""
                tv_vip.text = "-"
                iv_vip.gone()
                UserInfoUtils.clearUserInfo()
                App.app.isLogin = false
                App.app.token = ""
            }
            R.id.tv_course_one -> {
                type = 1
                mUserInfoPresenter.getQuestionData(type)
                tv_course_one.setBackgroundResource(R.drawable.bg_left_main_18)
                tv_course_four.setBackgroundResource(R.drawable.bg_right_white_main_border_18)
                // activity!! throws if the fragment is detached when the tap is handled.
                tv_course_one.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
                tv_course_four.setTextColor(ContextCompat.getColor(activity!!, R.color.app_color))
            }
            R.id.tv_course_four -> {
                type = 4
                mUserInfoPresenter.getQuestionData(type)
                // The two courses mirror each other: the selected side gets the filled background
                // and white text, the other gets the border background and app_color text.
                tv_course_one.setBackgroundResource(R.drawable.bg_left_white_main_border_18)
                tv_course_four.setBackgroundResource(R.drawable.bg_right_main_18)
                tv_course_one.setTextColor(ContextCompat.getColor(activity!!, R.color.app_color))
                tv_course_four.setTextColor(ContextCompat.getColor(activity!!, R.color.white))
            }
            // Unlike the other web pages, no title extra is passed here.
            R.id.ll_share -> {
                startActivity(
                    Intent(
                        activity,
                        WebActivity::class.java
                    ).putExtra(Constant.URL, Api.HOME_WX_LINK)
                )
            }
            R.id.ll_update -> {
                // Nothing is handled locally; any subscriber to this string event performs the
                // check.
                EventBus.getDefault().post(Constant.EVENT_BUS_CHECK_UPDATE)
            }
        }
    }

    override fun onUserInfo(data: UserInfoBean) {
        tv_logout.visible()
        tv_user_name.text = data.username
        // The VIP icon's visibility is driven by data.isIsvip through setGone.
        iv_vip.setGone(data.isIsvip)
        tv_vip.text = data.indate
        // The avatar is loaded center-cropped into the bordered image set up in initView.
        Glide.with(activity!!).load(data.avatar).apply(
            RequestOptions().centerCrop()
        ).into(iv_user_img)
    }

    override fun onQuestionData(data: CourseNumEntity) {
        // The maximum score is what fills tv_avg_score.
        tv_avg_score.text = data.maxScore.toString()
        tv_question_size.text = "${data.practiseNum}"
    }

    override fun showApiError(e: ApiException) {
        e.toString().logE("UserFragment")
        // Only this exact message string resets the screen; it clears the same views and session
        // fields as the logout tap, without calling presenter.logout, while other errors are only
        // logged.
        if (e.msg == "未登录") {
            iv_user_img.setImageResource(R.mipmap.ic_user_img)
            tv_user_name.text = ""
            tv_vip.text = "-"
            iv_vip.gone()
            tv_logout.gone()
            UserInfoUtils.clearUserInfo()
            App.app.isLogin = false
            App.app.token = ""
        }
    }

    /**
     * Each time the tab becomes visible, the statistics for the current type and the profile are
     * both requested again.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            mUserInfoPresenter.getQuestionData(type)
            mUserInfoPresenter.getUserInfo()
        }
    }

    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The presenter is detached before the views go away, so late replies are not delivered to
        // destroyed views.
        mUserInfoPresenter.detachView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode lets the handler touch views; only EVENT_BUS_REFRESH_USER_INFO is acted on,
     * and any other string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventBusMessage(event: String) {
        when (event) {
            Constant.EVENT_BUS_REFRESH_USER_INFO -> {
                mUserInfoPresenter.getUserInfo()
            }
        }
    }
}
