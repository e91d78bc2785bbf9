/*
 * Converts text according to the configured language. When language is 0, the text goes straight
 * back to the view with no network call. Otherwise it is posted to the conversion endpoint, and
 * the server's result is passed to the view.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.UgConvertContract
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

/**
 * UgConvertPresenter
 */
class UgConvertPresenter(view:UgConvertContract.View):BasePresenter<UgConvertContract.View>(view),UgConvertContract.Presenter<UgConvertContract.View>{

    override fun convertUg(str: String) {
        if (ConfigManager.getInstance().language == 0){
            mView?.onConvertData(str)
        }else{
            // Sends the text as the "string" form field; a null result reaches onConvertData as an
            // empty string, and failures go to showApiError.
            OkGo.post<ResultDataBean<String>>(Api.UG_CONVERT)
                    .tag(mObject)
                    .params("string",str)
                    .execute(object :JsonCallback<ResultDataBean<String>>(){
                        override fun onError(e: ApiException) {
                            mView?.showApiError(e)
                        }

                        override fun onSuccess(response: Response<ResultDataBean<String>>) {
                            mView?.onConvertData(response.body().result ?:"")
                        }

                    })
        }
    }

}
