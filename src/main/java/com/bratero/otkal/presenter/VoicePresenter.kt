/*
 * Posts a voice request built from the course, id, type and content and passes the view a full
 * file address made from the reply. The request is tagged with mObject from the base presenter.
 * Success goes to onVoiceData and failure to showApiError, and each is skipped while mView is
 * null.
 */
package com.bratero.otkal.presenter

import com.lzy.okgo.OkGo
import com.lzy.okgo.model.Response
import com.bratero.otkal.base.BasePresenter
import com.bratero.otkal.common.ConfigManager
import com.bratero.otkal.contract.VoiceContract
import com.bratero.otkal.entity.ResultDataBean
import com.bratero.otkal.http.Api
import com.bratero.otkal.http.ApiException
import com.bratero.otkal.http.JsonCallback

class VoicePresenter(view: VoiceContract.View) : BasePresenter<VoiceContract.View>(view), VoiceContract.Presenter<VoiceContract.View> {
    override fun getVoice(course: Int, id: Int, type: String, content: String) {
        // The course gets a k prefix and the id is joined to the type by a dot, so course 1, id 12
        // and type "x" send "k1" and "12.x".
        OkGo.post<ResultDataBean<String>>(Api.GET_VOICE)
                .params("cartype", ConfigManager.getInstance().convertServerCarType())
                .params("course", "k$course")
                .params("id", "$id.$type")
                .params("content", content)
                .tag(mObject)
                .execute(object : JsonCallback<ResultDataBean<String>>() {
                    override fun onSuccess(response: Response<ResultDataBean<String>>) {
                        // The returned data string is appended to VOICE_FILE_URL, so the view
                        // receives the full address, not the bare value.
                        mView?.onVoiceData(Api.VOICE_FILE_URL + response.body().data)
                    }

                    override fun onError(e: ApiException) {
                        mView?.showApiError(e)
                    }
                })
    }
}
