/*
 * Registers an account by posting the phone number, password and verification code to the register
 * endpoint with OkGo. On success it stores the returned access token in preferences under
 * Constant.TOKEN and passes it to the view. Failures reach the view as ApiException through
 * JsonCallback.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.RegisterContract
import com.bratero.otkal.entity.LoginBean
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.extension.spPutUser
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback
import com.bratero.otkal.utils.Constant

class RegisterPresenter(view: RegisterContract.View) : BasePresenter<RegisterContract.View>(view), RegisterContract.Presenter<RegisterContract.View> {
    override fun register(phone: String, password: String, code: String) {
        OkGo.post<ResultDataBean<LoginBean?>>(Api.REGISTER)
                .params("username", phone)
                .params("password", password)
                .params("code", code)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<LoginBean?>>() {
                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }

                    override fun onSuccess(response: Response<ResultDataBean<LoginBean?>>) {
                        // A missing result or token becomes an empty string, which is still stored
                        // and reported as a successful registration.
                        val token = response.body().result?.access_token ?: ""
                        spPutUser(Constant.TOKEN, token)
                        mView?.onRegisterSuccess(token)
                    }
                })
    }
}
