/*
 * Logs a user in by one of three routes (a quick loginToken, a sorted map of third-party
 * parameters, or username and password), then loads that user's profile. Each route posts to its
 * own endpoint and, on success, stores the returned access token under Constant.TOKEN before
 * calling getUserInfo. getUserInfo reads that stored token back, saves the profile, broadcasts
 * Constant.EVENT_BUS_LOGIN and tells the view. Every request is tagged with mObject, and any error
 * goes to the view's showApiError.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.LoginContract
import com.bratero.otkal.entity.LoginBean
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.entity.UserInfoBean
import com.bratero.otkal.extension.spGetUserStr
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.utils.Constant
import com.bratero.otkal.utils.UserInfoUtils
import org.greenrobot.eventbus.EventBus
import java.util.SortedMap

class LoginPresenter(view: LoginContract.View) : BasePresenter<LoginContract.View>(view), LoginContract.Presenter<LoginContract.View> {
    /**
     * @see Api.QUICK_LOGIN
     * 用loginToken请求后台服务器登录
     */
    override fun quick(loginToken: String) {
        OkGo.post<ResultDataBean<LoginBean>>(Api.QUICK_LOGIN)
                .params("loginToken", loginToken)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<LoginBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<LoginBean>>) {
                        // If the body has no result or no access_token, an empty string is stored
                        // and getUserInfo still runs with it.
                        val accessToken = response.body().result?.access_token ?: ""
                        spPutUser(Constant.TOKEN, accessToken)
                        // This must come after spPutUser, because getUserInfo takes the token from
                        // storage rather than as an argument.
                        getUserInfo()
                    }

                    override fun onError(e: ApiException) {
                        mView!!.showApiError(e)
                    }
                })
    }

    /**
     * The success flow is the same as in quick; only the endpoint differs, and the whole sorted
     * map is sent as request parameters.
     */
    override fun threadLogin(params: SortedMap<String, String>) {
        OkGo.post<ResultDataBean<LoginBean>>(Api.WECHAT_LOGIN)
                .params(params, true)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<LoginBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<LoginBean>>) {
                        val accessToken = response.body().result?.access_token ?: ""
                        spPutUser(Constant.TOKEN, accessToken)
                        getUserInfo()
                    }

                    override fun onError(e: ApiException) {

                        mView!!.showApiError(e)

                    }
                })
    }

    /**
     * 用户名密码登录
     */
    override fun login(username: String, password: String) {
        OkGo.post<ResultDataBean<LoginBean>>(Api.LOGIN)
                .params("username", username)
                .params("password", password)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<LoginBean>>() {
                    // Here the view is reached with a null-safe call, so if the view is gone the
                    // error is dropped.
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<LoginBean>>) {
                        val accessToken = response.body().result?.access_token ?: ""
                        spPutUser(Constant.TOKEN, accessToken)
                        getUserInfo()
                    }

                })
    }

    /**
     * This is the second step of every login route; it uses whatever token is currently stored.
     */
    fun getUserInfo() {
        OkGo.post<ResultDataBean<UserInfoBean>>(Api.GET_USER_INFO)
                .params("access_token", spGetUserStr(Constant.TOKEN))
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<UserInfoBean>>() {
                    override fun onSuccess(response: Response<ResultDataBean<UserInfoBean>>) {
                        // A missing result becomes an empty UserInfoBean, so saveUserInfo always
                        // gets a non-null object.
                        val userInfo = response.body().result ?: UserInfoBean()
                        UserInfoUtils.saveUserInfo(userInfo)
                        // The event is posted before the view callback, so subscribers still hear
                        // of the login when mView is null.
                        EventBus.getDefault().post(Constant.EVENT_BUS_LOGIN)
                        mView?.onLoginSuccess()
                    }

                    override fun onError(e: ApiException) {
                        // A failure here leaves the token stored but saves no profile and posts no
                        // login event.
                        mView?.showApiError(e)
                    }
                })
    }
}
