/*
 * Asks the server to send an SMS code to a phone number, then passes the server's info text or the
 * error to the view.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.SendMsgCodeContract
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

class SendMsgCodePresenter(view: SendMsgCodeContract.View) : BasePresenter<SendMsgCodeContract.View>(view), SendMsgCodeContract.Presenter<SendMsgCodeContract.View> {

    override fun sendCode(phone: String, type: String) {

        val params = HttpParams()
        params.put("phone", phone)
        params.put("type", type)

        // Posts phone and type as parameters to Api.GET_SMS_CODE, tagged with mObject; a null info
        // becomes an empty string, and the view is called only while attached.
        OkGo.post<ResultDataBean<Any>>(Api.GET_SMS_CODE).params(params).tag(mObject).execute(object : JsonCallback<ResultDataBean<Any>>() {

            override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                mView?.onSendSuccess(response.body().info ?: "")
            }

            override fun onError(e: ApiException) {
                mView?.showApiError(e)
            }
        })
    }
}
