/*
 * Sends a generic POST to the given URL with the caller's parameters. On success it passes only
 * the response's info text to the view, or an empty string when info is absent. ApiException
 * failures go to showApiError, and the request is tagged with mObject.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.HttpParams
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.contract.CommonContract
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

/**
 *
 *Description: 公共的业务实现类
 *
 */
class CommonPresenter(view: CommonContract.View) : BasePresenter<CommonContract.View>(view), CommonContract.Presenter<CommonContract.View> {

    /**
     *  基础的请求操作
     */
    override fun option(url: String, params: HttpParams) {
        OkGo.post<ResultDataBean<Any>>(url).params(params).tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<Any>>() {
                    override fun onSuccess(response: Response<ResultDataBean<Any>>) {
                        mView?.onOptionSuccess(response.body().info ?: "")
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
